/*
 * Pairs an integer level with an optional untyped payload that callers may replace.
 */
package com.tortarel.juhuotong.speed.model.transfer

data class TransferDetailChangeModel(
	val level: Int,
	var data: Any? = null
)
