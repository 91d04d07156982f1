/* Stand-in for the platform's paging request: 1-based start position, page size, sort. */
package com.welrarix.core.ibatis.vo;

public class PageQuery {
    private int startPos = 1;
    private int pageSize = 20;
    private String sort;
    private String dir;

    public int getStartPos() { return startPos; }
    public void setStartPos(int startPos) { this.startPos = startPos; }
    public int getPageSize() { return pageSize; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    public int getCurPageNum() { return (startPos - 1) / pageSize + 1; }
    public String getSort() { return sort; }
    public void setSort(String sort) { this.sort = sort; }
    public String getDir() { return dir; }
    public void setDir(String dir) { this.dir = dir; }
}
