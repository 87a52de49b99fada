/*
 * Display item with a nesting level that starts at 1, an optional parent id and an optional nested
 * list; every field has a default, so it can be built with no arguments.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop

data class TopModelSelectPopShowModel(val id: String = "",
                                      val name: String = "",
                                      val level: Int = 1,
                                      val isDefault:Boolean = false,
                                      val parentNodeId: String? = null,
                                      val fourShowList:ArrayList<TopModelSelectPopShowModel>? = null,)
