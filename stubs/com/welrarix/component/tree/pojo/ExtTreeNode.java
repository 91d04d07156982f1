/* Stand-in for the platform's tree node. */
package com.welrarix.component.tree.pojo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtTreeNode {
    private String cuid;
    private String text;
    private String iconCls;
    private boolean leaf = true;
    private boolean expanded;
    private Map<String, String> treeParams = new HashMap<String, String>();
    private Map<String, Object> data;
    private List<ExtTreeNode> children;

    public String getCuid() { return cuid; }
    public void setCuid(String cuid) { this.cuid = cuid; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getIconCls() { return iconCls; }
    public void setIconCls(String iconCls) { this.iconCls = iconCls; }
    public boolean isLeaf() { return leaf; }
    public void setLeaf(boolean leaf) { this.leaf = leaf; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    public Map<String, String> getTreeParams() { return treeParams; }
    public void setTreeParams(Map<String, String> treeParams) { this.treeParams = treeParams; }
    public Map<String, Object> getData() { return data; }
    public void setData(Map<String, Object> data) { this.data = data; }
    public List<ExtTreeNode> getChildren() { return children; }
    public void setChildren(List<ExtTreeNode> children) { this.children = children; }
}
