/* Stand-in for the platform's grid description: its columns, record fields and plugins. */
package com.welrarix.component.grid.pojo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GridMeta {
    private List<GridColumn> columns = new ArrayList<GridColumn>();
    private List<GridField> fields = new ArrayList<GridField>();
    private Set<String> plugins = new LinkedHashSet<String>();

    /** Adds a column and the record field it shows. */
    public GridColumn addColumn(String dataIndex, String header, int width) {
        GridColumn col = new GridColumn();
        col.setId(dataIndex);
        col.setDataIndex(dataIndex);
        col.setHeader(header);
        col.setWidth(width);
        col.setColIndex(columns.size());
        addColumn(col);
        addField(dataIndex);
        return col;
    }

    public void addColumn(GridColumn col) {
        columns.add(col);
    }

    public void addField(String name) {
        GridField field = new GridField();
        field.setName(name);
        field.setMapping(name);
        addFields(field);
    }

    public void addFields(GridField field) {
        fields.add(field);
    }

    public List<GridColumn> getColumns() { return columns; }
    public List<GridField> getFields() { return fields; }
    public Set<String> getPlugins() { return plugins; }
    public void setPlugins(Set<String> plugins) { this.plugins = plugins; }
}
