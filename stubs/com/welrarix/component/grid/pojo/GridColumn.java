/* Stand-in for the platform's grid column. */
package com.welrarix.component.grid.pojo;

public class GridColumn {
    private String id;
    private String dataIndex;
    private String header;
    private String tooltip;
    private String renderer;
    private int colIndex;
    private int width;
    private boolean menuDisabled;
    private boolean sortable = true;
    private boolean hidden;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDataIndex() { return dataIndex; }
    public void setDataIndex(String dataIndex) { this.dataIndex = dataIndex; }
    public String getHeader() { return header; }
    public void setHeader(String header) { this.header = header; }
    public String getTooltip() { return tooltip; }
    public void setTooltip(String tooltip) { this.tooltip = tooltip; }
    public String getRenderer() { return renderer; }
    public void setRenderer(String renderer) { this.renderer = renderer; }
    public int getColIndex() { return colIndex; }
    public void setColIndex(int colIndex) { this.colIndex = colIndex; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public boolean isMenuDisabled() { return menuDisabled; }
    public void setMenuDisabled(boolean menuDisabled) { this.menuDisabled = menuDisabled; }
    public boolean isSortable() { return sortable; }
    public void setSortable(boolean sortable) { this.sortable = sortable; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
}
