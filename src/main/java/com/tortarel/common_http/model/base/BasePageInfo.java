/*
 * Plain public fields describing where one page sits within a paged list.
 */
package com.tortarel.common_http.model.base;

/**
 * 分页信息：当前页、每页条数、总条数、总页数
 */
public class BasePageInfo {
    public int currentPage;
    public int pageSize;
    public int count;
    public int pages;
}
