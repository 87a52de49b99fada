/*
 * Paging metadata with two next-page checks: one by the size of the returned list, one by the
 * total page count.
 */
package com.tortarel.jht.basemodule.model

data class PageModel(val count: Int, val current: Int, val index: Int, val pageSize: Int, val pages: Int) {

    /**
     * 判断接口是否有下一页
     * @param responsePageSize 接口返回的本页数据列表
     */
    fun hasNextPages(responsePageSize: List<*>?): Boolean {
        if (responsePageSize.isNullOrEmpty()) {
            return false
        }
        // A full list counts as having more: 20 items with pageSize 20 gives true, while 19 gives
        // false.
        if (responsePageSize.size < pageSize) {
            return false
        }
        return true
    }

    /**
     * 判断接口是否有下一页
     * @param currentPage 当前页码
     */
    fun hasNextPages(currentPage: Int): Boolean {
        return pages > currentPage
    }
}
