/* Stand-in for the platform's tree bean contract, called by the tree host. */
package com.welrarix.component.tree.bo;

import com.welrarix.component.tree.pojo.ExtTreeNode;

import java.util.List;

public interface ITreePanelBO {
    List<ExtTreeNode> loadData(ExtTreeNode node);
}
