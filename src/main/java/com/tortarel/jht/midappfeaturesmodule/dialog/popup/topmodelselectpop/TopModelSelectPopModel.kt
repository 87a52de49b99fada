/*
 * Tree node for a selection popup: each item has an id, a display name and child nodes in
 * nextNode, which starts as an empty list.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop

data class TopModelSelectPopModel(val id:String,
                                  val name:String,
                                  val isDefault:Boolean = false,//是否是默认
                                  val nextNode:ArrayList<TopModelSelectPopModel> = arrayListOf(),
                                  val isSingleJump:Boolean = false)//是否单跳
