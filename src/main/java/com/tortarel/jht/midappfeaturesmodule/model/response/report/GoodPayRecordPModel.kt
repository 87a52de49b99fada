/*
 * Groups GoodPayRecordCModel lines under one date, and items defaults to an empty list.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.report

data class GoodPayRecordPModel(val date: String? = "", val items: List<GoodPayRecordCModel>? = ArrayList())
