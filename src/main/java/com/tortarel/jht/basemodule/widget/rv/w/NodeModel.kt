/*
 * Expandable tree node holding its children, an expanded flag, a payload, a depth level and an
 * optional background.
 */
package com.tortarel.jht.basemodule.widget.rv.w

import android.graphics.drawable.Drawable

data class NodeModel (
    var nextNode:  ArrayList<NodeModel>? = null,
    var isExpand: Boolean = false,
    var data: Any,
    var level: Int = 1,
    var bg: Drawable? = null
){
    fun isHasNextNode(): Boolean {
        if (nextNode != null) {
            // A null child list and an empty one both count as having no next node.
            if (nextNode?.size!! > 0) {
                return true
            }
        }
        return false
    }
}
