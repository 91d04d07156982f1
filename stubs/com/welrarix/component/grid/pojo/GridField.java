/* Stand-in for the platform's grid record field. */
package com.welrarix.component.grid.pojo;

public class GridField {
    private String name;
    private String mapping;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMapping() { return mapping; }
    public void setMapping(String mapping) { this.mapping = mapping; }
}
