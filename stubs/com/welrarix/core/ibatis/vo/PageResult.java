/* Stand-in for the platform's page of grid rows. */
package com.welrarix.core.ibatis.vo;

import java.util.List;

public class PageResult<T> {
    private final List<T> elements;
    private final int totalNum;
    private final int curPageNum;
    private final int pageSize;

    public PageResult(List<T> elements, int totalNum, int curPageNum, int pageSize) {
        this.elements = elements;
        this.totalNum = totalNum;
        this.curPageNum = curPageNum;
        this.pageSize = pageSize;
    }

    public List<T> getElements() { return elements; }
    public int getTotalNum() { return totalNum; }
    public int getCurPageNum() { return curPageNum; }
    public int getPageSize() { return pageSize; }
}
