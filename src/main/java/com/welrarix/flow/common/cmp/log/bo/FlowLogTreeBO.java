/*
 * Builds the process-tracking tree for one sheet: it loads every task transition row linked to the
 * sheet, groups the rows by sheet configuration and asks for each configuration's entry task. Each
 * transition leaving an entry task becomes a root node, and buildNodeGroup follows transitions
 * depth-first to hang the reached tasks beneath it, recording every node by cuid in a shared map.
 * A final pass moves any root whose related task cuid is set under the node with that cuid and
 * returns the rest as top-level nodes.
 */
package com.welrarix.flow.common.cmp.log.bo;

import com.welrarix.component.tree.bo.ITreePanelBO;
import com.welrarix.component.tree.pojo.ExtTreeNode;
import com.welrarix.core.ibatis.dao.IbatisDAO;
import com.welrarix.core.ibatis.dao.IbatisDAOHelper;
import com.welrarix.core.utils.lang.TimeFormatHelper;
import com.welrarix.flow.bo.ProcessBO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 流程跟踪日志Tree
 */
public class FlowLogTreeBO implements ITreePanelBO {
	private static final String sqlMap = "FlowLog";

	private IbatisDAO IbatisResDAO;

    public void setIbatisResDAO(IbatisDAO ibatisResDAO) {
        IbatisResDAO = ibatisResDAO;
    }

	/**
	 * Tree params must carry sheetId; taskId is optional and marks the matching node in red.
	 */
	public List<ExtTreeNode> loadData(ExtTreeNode node) {
		Map<String, String> treeParams = node.getTreeParams();
		String sheetId = IbatisDAOHelper.getStringValue(treeParams, "sheetId");
		String taskId = IbatisDAOHelper.getStringValue(treeParams, "taskId");
		if (StringUtils.isBlank(sheetId)) {
			throw new RuntimeException("缺少参数：sheetId！");
		}
		// 获得流程关联的环节结构
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("sheetId", sheetId);
		// Each row describes one transition, with FT_ columns for the task it leaves and TT_
		// columns for the task it enters.
		List<Map<String, Object>> taskRelList = this.IbatisResDAO
				.getSqlMapClientTemplate().queryForList(sqlMap + ".findTaskLog", pm);
		// Rows are grouped by sheet config cuid, so each configuration's transitions can be walked
		// separately.
		Map<String, List<Map<String, Object>>> taskRelGruop = new HashMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> taskRel : taskRelList) {
			String sheetCfgCuid = IbatisDAOHelper.getStringValue(taskRel,
					"S_RELATED_SHEET_CFG_CUID");
			List<Map<String, Object>> relList = taskRelGruop.get(sheetCfgCuid);
			if (relList == null) {
				relList = new ArrayList<Map<String, Object>>();
				taskRelGruop.put(sheetCfgCuid, relList);
			}
			relList.add(taskRel);
		}
		// 获得入口环节配置
		pm.clear();
		pm.put("sheetCfgList", taskRelGruop.keySet().toArray());
		List<Map<String, Object>> startTaskCfgList = this.IbatisResDAO
				.getSqlMapClientTemplate().queryForList(sqlMap + ".findStartTaskCfg", pm);

		// 构造树型结构
		Map<String, List<ExtTreeNode>> rootNodeMap = new HashMap<String, List<ExtTreeNode>>();
		Map<String, ExtTreeNode> nodeMap = new HashMap<String, ExtTreeNode>();
		// 找到所有根节点
		for (Map<String, Object> startTaskCfg : startTaskCfgList) {
			String sheetCfgCuid = IbatisDAOHelper.getStringValue(startTaskCfg,
					"RELATED_SHEET_CFG_CUID");
			String taskCfgCuid = IbatisDAOHelper.getStringValue(startTaskCfg,
					"CUID");
			List<Map<String, Object>> relList = taskRelGruop.get(sheetCfgCuid);
			for (Map<String, Object> rel : relList) {
				String ftTaskCfgCuid = IbatisDAOHelper.getStringValue(rel,
						"FT_RELATED_TASK_CFG_CUID");
				// 入口环节任务有多条流转时只生成一个根节点
				if (ftTaskCfgCuid.equals(taskCfgCuid) && !nodeMap.containsKey(IbatisDAOHelper.getStringValue(rel, "FT_CUID"))) {
					List<ExtTreeNode> rootNodeList = rootNodeMap
							.get(sheetCfgCuid);
					if (rootNodeList == null) {
						rootNodeList = new ArrayList<ExtTreeNode>();
						rootNodeMap.put(sheetCfgCuid, rootNodeList);
					}
					String ftTaskCuid = IbatisDAOHelper.getStringValue(rel,
							"FT_CUID");
					String ftTaskLabelCn = IbatisDAOHelper.getStringValue(rel,
							"FT_LABEL_CN");
					ExtTreeNode root = new ExtTreeNode();
					root.setTreeParams(node.getTreeParams());
					root.setCuid(ftTaskCuid);
					String text = ftTaskLabelCn;
					// Roots get a star inside the red marker, while child nodes get the colour
					// alone.
					if (root.getCuid().equals(taskId)) {
						text = "<font color='red'>*" + text + "</font>";
					}
					root.setText(text);
					
					String state =IbatisDAOHelper.getStringValue(rel,
					"FT_STATE");
					// Running tasks get a red tag and locked tasks a lock; every other state,
					// including null, gets a green tag.
					if (ProcessBO.TASK_RUN.equalsIgnoreCase(state)) {
						root.setIconCls("c_tag_red");
					} else if (ProcessBO.TASK_LOCK.equalsIgnoreCase(state)) {
						root.setIconCls("c_lock");
					} else {
						root.setIconCls("c_tag_green");
					}
					Map<String, Object> data = new HashMap<String, Object>();
					// Kept for the final pass, which uses it to place this root under another
					// node.
					data.put("relatedTaskCuid", IbatisDAOHelper.getStringValue(
							rel, "S_RELATED_TASK_CUID"));
					data.put("CUID", rel.get("FT_CUID"));
					// The assignee is shown when set, otherwise the operator.
					if(rel.get("FT_ASSIGNEE")!=null){
						data.put("OPERATOR", rel.get("FT_ASSIGNEE"));
					}else{
						data.put("OPERATOR", rel.get("FT_OPERATOR"));
					}
					
					data.put("OPERATE_ORG", StringUtils.trimToEmpty(IbatisDAOHelper
							.getStringValue(rel, "FT_OPERATE_ORG")));
					data.put("CREATE_TIME", TimeFormatHelper.getFormatDate(
							(Date) rel.get("FT_CREATE_TIME"),
							"yyyy-MM-dd HH:mm:ss"));
					data.put("END_TIME", StringUtils
							.trimToEmpty(TimeFormatHelper.getFormatDate(
									(Date) rel.get("FT_END_TIME"),
									"yyyy-MM-dd HH:mm:ss")));
					data.put("DUE_TIME", TimeFormatHelper.getFormatDate(
							(Date) rel.get("FT_DUE_TIME"), "yyyy-MM-dd HH:mm:ss"));
					data.put("REMARK", StringUtils.trimToEmpty(IbatisDAOHelper
							.getStringValue(rel, "FT_REMARK")));
					root.setData(data);
					nodeMap.put(root.getCuid(), root);
					// The root is registered before its subtree is built, so later rows for the
					// same entry task are skipped.
					this.buildNodeGroup(root, relList, nodeMap);
					rootNodeList.add(root);
				}
			}
		}
		List<ExtTreeNode> result = new ArrayList<ExtTreeNode>();
		// 生成树结构数据
		for (List<ExtTreeNode> rootList : rootNodeMap.values()) {
			for (ExtTreeNode root : rootList) {
				Map<String, Object> data = root.getData();
				String relatedTaskCuid = IbatisDAOHelper.getStringValue(data,
						"relatedTaskCuid");
				if (StringUtils.isNotBlank(relatedTaskCuid)) {
					ExtTreeNode pNode = nodeMap.get(relatedTaskCuid);
					if (pNode.getChildren() == null) {
						pNode.setChildren(new ArrayList<ExtTreeNode>());
					}
					pNode.getChildren().add(root);
				} else {
					result.add(root);
				}
			}
		}

		return result;
	}

	/**
	 * 递归构建节点的子节点
	 */
	private void buildNodeGroup(ExtTreeNode node,
			List<Map<String, Object>> relList, Map<String, ExtTreeNode> nodeMap) {
		// Every transition leaving this node's task produces one child for the task it enters, and
		// that child is expanded in turn, so a task reached by two paths gets a node under each.
		for (Map<String, Object> rel : relList) {
			String ftTaskCuid = IbatisDAOHelper.getStringValue(rel, "FT_CUID");
			if (node.getCuid().equals(ftTaskCuid)) {
				String ttTaskCuid = IbatisDAOHelper.getStringValue(rel,
						"TT_CUID");
				String ttTaskLabelCn = IbatisDAOHelper.getStringValue(rel,
						"TT_LABEL_CN");
				ExtTreeNode child = new ExtTreeNode();
				child.setTreeParams(node.getTreeParams());
				// taskId comes from the shared tree params, since children inherit them from the
				// root.
				String taskId = IbatisDAOHelper.getStringValue(node
						.getTreeParams(), "taskId");
				child.setCuid(ttTaskCuid);
				String text = ttTaskLabelCn;

				if (child.getCuid().equals(taskId)) {
					text = "<font color='red'>" + text + "</font>";
				}
				child.setText(text);
				String state =IbatisDAOHelper.getStringValue(rel,
							"TT_STATE");
				if (ProcessBO.TASK_RUN.equalsIgnoreCase(state)) {
					child.setIconCls("c_tag_red");
				} else if (ProcessBO.TASK_LOCK.equalsIgnoreCase(state)) {
					child.setIconCls("c_lock");
				} else {
					child.setIconCls("c_tag_green");
				}
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("CUID", rel.get("TT_CUID"));
				if(rel.get("TT_ASSIGNEE")!=null){
					data.put("OPERATOR", rel.get("TT_ASSIGNEE"));
				}else{
					data.put("OPERATOR", rel.get("TT_OPERATOR"));
				}
				
				data.put("OPERATE_ORG", StringUtils.trimToEmpty(IbatisDAOHelper
						.getStringValue(rel, "TT_OPERATE_ORG")));
				data.put("CREATE_TIME", TimeFormatHelper.getFormatDate(
						(Date) rel.get("TT_CREATE_TIME"),
						"yyyy-MM-dd HH:mm:ss"));
				data.put("END_TIME", StringUtils
						.trimToEmpty(TimeFormatHelper.getFormatDate(
								(Date) rel.get("TT_END_TIME"),
								"yyyy-MM-dd HH:mm:ss")));
				data.put("DUE_TIME", TimeFormatHelper.getFormatDate(
						(Date) rel.get("TT_DUE_TIME"), "yyyy-MM-dd HH:mm:ss"));
				data.put("REMARK", StringUtils.trimToEmpty(IbatisDAOHelper
						.getStringValue(rel, "TT_REMARK")));
				child.setData(data);

				// A later node with the same cuid replaces the earlier one in nodeMap.
				nodeMap.put(child.getCuid(), child);
				if (node.getChildren() == null) {
					node.setChildren(new ArrayList<ExtTreeNode>());
				}
				// A node that gains a child is marked as a branch and shown expanded.
				node.setLeaf(false);
				node.setExpanded(true);
				node.getChildren().add(child);
				this.buildNodeGroup(child, relList, nodeMap);
			}
		}
	}

}
