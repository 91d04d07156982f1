/*
 * Backs the sheet workflow with database work for starting or updating sheets through ProcessBO,
 * locking tasks, issuing sheet and heading numbers, ordering task-to-service rows, maintaining
 * their role links, copying file rows and storing order rows. Each read and write goes through the
 * injected IbatisResDAO, either as dynamic Record inserts and updates or as named statements in
 * the "BaseSheet" namespace. Only saveSheet uses processBO, and it also calls getSheetNo. Both
 * collaborators are set through their setters before use. The two number issuers are synchronized
 * on the instance, so callers sharing one bean take numbers one at a time.
 */
package com.welrarix.flow.common.bo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welrarix.core.ibatis.dao.IbatisDAO;
import com.welrarix.core.ibatis.dao.IbatisDAOHelper;
import com.welrarix.core.ibatis.vo.Record;
import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.core.spring.SysProperty;
import com.welrarix.core.utils.id.CUIDHexGenerator;
import com.welrarix.core.utils.lang.StringHelper;
import com.welrarix.core.utils.lang.TimeFormatHelper;
import com.welrarix.flow.bo.IProcessHandlerBO;
import com.welrarix.flow.bo.ISeqHandlerBO;
import com.welrarix.flow.bo.ProcessBO;
import com.welrarix.flow.common.SheetConstants;
import com.welrarix.flow.common.vo.SheetNO;
import com.welrarix.flow.model.RoleVO;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.pojo.ProcessKey;
import com.welrarix.flow.pojo.RelationData;
import com.welrarix.flow.pojo.SeqLink;
import com.welrarix.resconf.common.order.pojo.IOrder;
import com.welrarix.resconf.common.order.pojo.Order;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Function: 流程公共逻辑方面的BO，如启动流程外的放法，modify flow中调用公共逻辑方法等等.
 */
public class BaseSheetBO implements ISeqHandlerBO, IProcessHandlerBO, com.welrarix.resconf.common.order.iface.IOrderBO {

    /**
     * Namespace joined with "." to a statement id to name each mapped statement, e.g.
     * "BaseSheet.getSheetNo".
     */
    private static final String sqlMap = "BaseSheet";

    /**
     * Carries every query and update in this class; it stays null until setIbatisResDAO runs, and
     * any database method called before that throws NullPointerException.
     */
    public IbatisDAO IbatisResDAO;

    /**
     * Needed only by saveSheet, which starts processes, loads tasks and updates sheet rows through
     * it.
     */
    public ProcessBO processBO;

    public void setIbatisResDAO(IbatisDAO ibatisResDAO) {
        IbatisResDAO = ibatisResDAO;
    }

    public void setProcessBO(ProcessBO processBO) {
        this.processBO = processBO;
    }

    /**
     * 
     * Function: 锁定task. 
     *
     * @param taskId
     */
    public void addLockTaskById(String taskId) {
        // The first Record holds only the key column and the second only the column to change, so
        // updateDynamicTable rewrites STATE on the single T_ACT_TASK row with that CUID. The
        // current state is not checked, so locking an already locked task simply writes the same
        // value again.
        Record pk = new Record("T_ACT_TASK");
        pk.addColValue("CUID", taskId);
        Record record = new Record("T_ACT_TASK");
        record.addColValue("STATE", ProcessBO.TASK_LOCK);
        IbatisResDAO.updateDynamicTable(record, pk);
    }

    /**
     * 
     * Function: 释放task锁. 
     *
     * @param taskId
     */
    public void unLockTaskById(String taskId) {
        Record pk = new Record("T_ACT_TASK");
        pk.addColValue("CUID", taskId);
        Record record = new Record("T_ACT_TASK");
        // Mirror of addLockTaskById: the same key record, but STATE goes back to
        // ProcessBO.TASK_RUN.
        record.addColValue("STATE", ProcessBO.TASK_RUN);
        IbatisResDAO.updateDynamicTable(record, pk);
    }

    /**
     * 
     * Function: 启动业务流程. 
     *
     * @param ac
     * @param key
     * @param taskId 如果taskId对业务流程是修改流程，因为修改流程可以同时用来启动业务流程，
     *               所以此处层传递taskId为空来判断流程是启动业务流程还是修改流程.
     * @param sheet
     * @return
     */
    public TaskInst saveSheet(ServiceActionContext ac, ProcessKey key, String taskId, SheetInst sheet) {

        // A null or empty taskId selects the start path; any other value is treated as the id of
        // an existing task whose sheet is updated.
        if (StringUtils.isEmpty(taskId)) {
            // The number is issued before the process starts so the new sheet row is created
            // already carrying its title.
            SheetNO sheetNo = getSheetNo(key.getProcessKey(), key.getSheetNoPrefix());
            sheet.setSheetNo(sheetNo.getTitle());
            RelationData relationData = new RelationData();
            relationData.setHandler(key.getHandler());
            // The seq link for the key's seq key gets the calling user as its only assignee, so
            // the first step after starting is routed back to the caller.
            SeqLink seq = new SeqLink();
            seq.addUser(ac.getUserId());
            relationData.addSeqLink(key.getSeqKey(), seq);

            SheetInst inst = processBO.startProcess(ac, key.getProcessKey(), relationData, sheet, sheet.getData());
            List<TaskInst> taskList = inst.getTaskInstList();
            // Only the first task of the new instance is returned; an instance with no tasks would
            // make get(0) throw IndexOutOfBoundsException.
            TaskInst task = taskList.get(0); // 装单之后第一步的task.
            // Reattaches the caller's form data to the returned task's sheet, so the caller sees
            // the same data it passed in.
            task.getSheetInst().setData(sheet.getData());
            return task;
        } else {
            // Update path: the stored task supplies the sheet CUID and config, and the incoming
            // sheet supplies everything else.
            TaskInst task = processBO.getTaskInstByTaskId(taskId);
            SheetInst sheetInst = task.getSheetInst();
            // Taking the CUID from the task makes updateSheetInfo write to the sheet already bound
            // to that task, whatever CUID the caller's object held.
            sheet.setCuid(task.getRelatedSheetCuid());
            processBO.updateSheetInfo(sheet);
            // The config is copied from the stored instance after the update, so the returned task
            // carries the caller's sheet together with the persisted config.
            sheet.setSheetCfg(sheetInst.getSheetCfg());
            task.setSheetInst(sheet);
            return task;
        }
    }

    /**
     * 
     * Function: 取得指定流程环节的默认处理角色. 
     *
     * @param districtId
     * @param relId 流程环节id.
     * @return
     */
    public Map<String, Object> getDefaultFlowRole(String districtId, String relId) {

        // Returns null when districtId is null or empty, without running the query, and also when
        // the query finds no row; when several rows match, only the first in query order is used.
        Map<String, Object> roleMap = null;
        if (StringUtils.isNotEmpty(districtId)) {
            Map<String, Object> pm = new HashMap<String, Object>();
            pm.put("relId", relId);
            pm.put("districtId", districtId);
            List<Map<String, Object>> list = IbatisResDAO.getSqlMapClientTemplate().queryForList(
                    sqlMap + ".getDefaultFlowRole", pm);
            if (list.size() >= 1) {
                roleMap = list.get(0);
            }
        }
        return roleMap;
    }
    
    /**
     * 
     * Function: 工单专用取默认角色.
     * @param districtId
     * @param relId 流程环节id.
     * @return
     */
    public Map<String, Object> getIrmsDefaultFlowRole(String districtId, String relId) {

        // Same contract as getDefaultFlowRole, but reads the "getIrmsDefaultFlowRole" statement.
        Map<String, Object> roleMap = null;
        if (StringUtils.isNotEmpty(districtId)) {
            Map<String, Object> pm = new HashMap<String, Object>();
            pm.put("relId", relId);
            pm.put("districtId", districtId);
            List<Map<String, Object>> list = IbatisResDAO.getSqlMapClientTemplate().queryForList(
                    sqlMap + ".getIrmsDefaultFlowRole", pm);
            if (list.size() >= 1) {
                roleMap = list.get(0);
            }
        }
        return roleMap;
    }

    /**
     * 
     * Function: 取得指定流程环节的默认处理用户. 
     *
     * @param districtId
     * @param relId 流程环节的id.
     * @return
     */
    public Map<String, Object> getDefaultFlowUser(String districtId, String relId) {
        // Same null rules as getDefaultFlowRole: an empty district or no matching row gives null,
        // and several rows give the first.
        Map<String, Object> userMap = null;
        if (StringUtils.isNotEmpty(districtId)) {
            Map<String, Object> pm = new HashMap<String, Object>();
            pm.put("relId", relId);
            pm.put("districtId", districtId);
            List<Map<String, Object>> list = IbatisResDAO.getSqlMapClientTemplate().queryForList(
                    sqlMap + ".getDefaultFlowUser", pm);
            if (list.size() >= 1) {
                userMap = list.get(0);
            }
        }
        return userMap;
    }

    /**
     * Returns the rows that the validateHeadingNum statement matches for this sheet and heading
     * number; the caller judges the result. The overload taking designType adds that value as a
     * third parameter.
     */
    public List<Map<String, Object>> validateHeadingNum(String sheetId, String headingNum) {
        Map<String, Object> pm = new HashMap<String, Object>();
        pm.put("sheetId", sheetId);
        pm.put("headingNum", headingNum);
        return IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".validateHeadingNum", pm);
    }

    /**
     * Maps the design type to a resource type code: the optic type gives "2", the PON type gives
     * "4", and any other type gives "1". A null designType throws NullPointerException.
     */
    private String getResourceType(String designType) {
        String resourceType = "1";
        if (designType.equals(SheetConstants.DESIGN_TYPE_OPTIC)) {
            resourceType = "2";
        } else if (designType.equals(SheetConstants.DESIGN_TYPE_PON)) {
            resourceType = "4";

        }
        return resourceType;
    }

    /**
     * Sorts ascending in place and returns the same array. Pass i walks from the end down to i,
     * swapping adjacent pairs, which carries the smallest remaining value to index i. Example
     * [3,1,2]: pass 0 swaps 3 and 1 giving [1,3,2], and pass 1 swaps 3 and 2 giving [1,2,3].
     * Arrays of length 0 or 1 skip the outer loop.
     */
    public int[] bubbleSort(int[] array) {
        int temp = 0;
        for (int i = 0; i < array.length - 1; i++) {
            for (int j = array.length - 1; j > i; j--) {
                if (array[j - 1] > array[j]) {
                    temp = array[j - 1];
                    array[j - 1] = array[j];
                    array[j] = temp;
                }
            }
        }
        return array;
    }

    /**
     * For the optic and PON types, each "电调" in the name is replaced by "光调" or "PON调". If the
     * name has no "电调", only the last "电" is replaced, and only when it is not the first
     * character. Example, optic: "AB电单" becomes "AB光单". Other design types return the name
     * unchanged. A null name or design type throws NullPointerException.
     */
    private String getOrgName(String org_name, String designType) {
        if (designType.equals(SheetConstants.DESIGN_TYPE_OPTIC)) {
            if (org_name.contains("电调")) {
                org_name = org_name.replace("电调", "光调");
            } else {
                if (org_name.lastIndexOf("电") > 0) {
                    org_name = org_name.substring(0, org_name.lastIndexOf("电")) + "光"
                            + org_name.substring(org_name.lastIndexOf("电") + 1);

                }
            }
        } else if (designType.equals(SheetConstants.DESIGN_TYPE_PON)) {
            if (org_name.contains("电调")) {
                org_name = org_name.replace("电调", "PON调");
            } else {
                if (org_name.lastIndexOf("电") > 0) {
                    org_name = org_name.substring(0, org_name.lastIndexOf("电")) + "PON"
                            + org_name.substring(org_name.lastIndexOf("电") + 1);

                }
            }
        }
        return org_name;
    }

    public Map<String, String> getHeadingNum(ServiceActionContext ac, String designType) {
        // Heading number for a department and design type. The NUM part is one more than the
        // highest matching code for the current year, and ORG is the heading name adjusted for the
        // design type.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Map<String, Object> map = new HashMap<String, Object>();
        String resourceType = getResourceType(designType);
        map.put("districtId", ac.getRelatedDistrictCuid());
        // The current year is passed with a trailing '%' so the statement can match codes that
        // begin with that year.
        map.put("year", year + "%");
        map.put("designType", designType);
        map.put("resourceType", resourceType);
        // Stays 1 when the query returns no codes, so the first heading of a year is numbered 1.
        Integer maxNum = 1;
        List<Map<String, Object>> headingCodes = IbatisResDAO.getSqlMapClientTemplate().queryForList(
                sqlMap + ".getSheetHeadingNums", map);
        int[] codeArray = new int[headingCodes.size()];
        if (!headingCodes.isEmpty() && headingCodes.size() >= 1) {

            for (int i = 0; i < headingCodes.size(); i++) {
                Map<String, Object> code = headingCodes.get(i);
                String seqStr = IbatisDAOHelper.getStringValue(code, "HEADING_CODE");
                // Drops the first four characters (the year part) and parses the rest. Example:
                // "20xx0011" gives 11. A code whose remainder is not an integer makes parseInt
                // throw NumberFormatException.
                codeArray[i] = Integer.parseInt(seqStr.substring(4));
            }
            codeArray = bubbleSort(codeArray);
            // After sorting, the last element is the largest code. Example: codes 3 and 11 give
            // maxNum 12.
            maxNum = codeArray[headingCodes.size() - 1] + 1;

        }
        // The same map is emptied and reused for the heading-name query, so no earlier keys leak
        // into that query.
        map.clear();
        Map<String, Object> org = new HashMap<String, Object>();

        // 号码后缀标识——配置参数控制：一个区域一样，同一个大区（到区域）的一样
        if ("true".equals(SysProperty.getInstance().getValue("isNewHeadingNum").trim())) {
            String sheetDistrictCuid = ac.getRelatedDistrictCuid();
            String parentDistrictCuid = null;
            // District CUIDs longer than 26 characters are cut to their first 26 characters;
            // shorter or empty ones are used as they are.
            if (StringUtils.isNotEmpty(sheetDistrictCuid) && sheetDistrictCuid.length() > 26) {
                parentDistrictCuid = sheetDistrictCuid.substring(0, 26);
            } else {
                parentDistrictCuid = sheetDistrictCuid;
            }
            map.put("districtCuid", parentDistrictCuid);
            Map<String, Object> districtMap = (Map<String, Object>) IbatisResDAO.getSqlMapClientTemplate().queryForObject(
                    sqlMap + ".getDistrictNameByCuid", map);
            // ORG is the district's LABEL_CN followed by a fixed suffix, so every sheet under that
            // 26-character district prefix shares one heading name.
            org.put("ORG", IbatisDAOHelper.getStringValue(districtMap, "LABEL_CN") + "电路调度单");
        } else {
            // 设置申请号头名称org
            map.put("orgId", ac.getRelatedDepartmentCuid());
            // Otherwise the heading name comes from the department's row, read through
            // getSheetHeadingByOrg.
            org = (Map<String, Object>) IbatisResDAO.getSqlMapClientTemplate().queryForObject(sqlMap + ".getSheetHeadingByOrg",
                    map);
        }
        String org_name = IbatisDAOHelper.getStringValue(org, "ORG");
        org_name = getOrgName(org_name, designType);
        // 编号位数可配置，头部补0
        String headingNumLengthStr = SysProperty.getInstance().getValue("headingNumLength");
        int headingNumLength = 4; // 默认4位
        // A null or non-numeric property keeps the default width of 4.
        if (StringUtils.isNumeric(headingNumLengthStr)) {
            headingNumLength = Integer.valueOf(headingNumLengthStr);
        }

        String maxNumStr = "";
        for (int i = 0; i < headingNumLength; i++) {
            maxNumStr = maxNumStr + "0";
        }
        // Left-pads with zeros to the configured width. Example: width 4, maxNum 12 gives
        // "0000".substring(0, 2) + "12" = "0012". A number with more digits than the width makes
        // the substring end index negative, and substring throws.
        maxNumStr = maxNumStr.substring(0, headingNumLength - maxNum.toString().length()) + maxNum.toString();

        Map<String, String> result = new HashMap<String, String>();
        result.put("YEAR", year + "");
        result.put("NUM", maxNumStr);
        result.put("ORG", org_name);
        return result;
    }

    /**
     * Heading number that reuses the first gap in this year's sequence instead of always taking
     * the maximum. Codes are compared with their predecessor in query order, so gaps are found
     * only when the rows come in ascending order.
     */
    public Map<String, String> getHeadingNum(ServiceActionContext ac) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("districtId", ac.getRelatedDistrictCuid());
        map.put("year", year + "%");
        Integer maxNum = 1;
        List<Map<String, Object>> headingCodes = IbatisResDAO.getSqlMapClientTemplate().queryForList(
                sqlMap + ".getSheetHeadingNums", map);
        if (!headingCodes.isEmpty()) {
            Integer lastCode = null;
            Calendar cal = Calendar.getInstance();
            boolean hasValue = false;
            for (int i = 0; i < headingCodes.size(); i++) {
                Map<String, Object> code = headingCodes.get(i);
                String seqStr = IbatisDAOHelper.getStringValue(code, "HEADING_CODE");
                if (!StringUtils.isEmpty(seqStr)) {
                    Integer seq = 1;
                    String seqStrYear = seqStr.substring(0, 4);
                    // Codes whose first four characters are numeric and differ from the current
                    // year are skipped. A non-numeric year part is not skipped, and such a code is
                    // counted.
                    if (StringUtils.isNumeric(seqStrYear) && Integer.parseInt(seqStrYear) != cal.get(Calendar.YEAR)) {
                        /*
                         * 当年份不是当年年度时跳过计算
                         */
                    } else {
                        if (seqStr.length() > 4) {
                            seqStr = seqStr.substring(4);
                        }
                        // A tail that is not numeric counts as 1.
                        if (StringUtils.isNumeric(seqStr)) {
                            seq = Integer.parseInt(seqStr);
                        }
                        if (lastCode != null) {
                            // A jump of more than 1 from the previous code means lastCode + 1 is
                            // free. Example: 0001, 0002, 0004 stops at 4 with maxNum 3.
                            if (seq - lastCode > 1) {
                                maxNum = lastCode + 1;
                                hasValue = true;
                                break;
                            }

                        } else if (seq - maxNum > 0) {
                            hasValue = true;
                            break;
                        }
                        lastCode = seq;
                    }
                }
            }
            if (!hasValue) {
                // Without a gap, the number follows the last counted code. Example: 0001, 0002
                // gives 3.
                maxNum = lastCode + 1;
            }
        }
        map.clear();
        // 设置申请号头名称org
        map.put("orgId", ac.getRelatedDepartmentCuid());
        Map<String, Object> org = (Map<String, Object>) IbatisResDAO.getSqlMapClientTemplate().queryForObject(
                sqlMap + ".getSheetHeadingByOrg", map);
        String org_name = IbatisDAOHelper.getStringValue(org, "ORG");
        // Routes the department heading name through the one-argument getOrgName, which returns it
        // unchanged.
        org_name = getOrgName(org_name);
        String maxNumStr = maxNum.toString();
        // Numbers below 1000 are padded to four digits; larger ones keep their natural length.
        // Example: 7 becomes "0007", and 12345 stays "12345".
        if (maxNum < 1000) {
            maxNumStr = StringUtils.leftPad(maxNum.toString(), 4, '0');
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("YEAR", year + "");
        result.put("NUM", maxNumStr);
        result.put("ORG", org_name);
        return result;
    }

    /**
     * 
     * getOrgName:获取工单抬头. <br/> 
     * 
     * @param org_name
     * @return
     */
    public String getOrgName(String org_name) {
        // Returns the name as given; no design-type rewrite is applied on this path.
        return org_name;
    }

    /**
     * 
     * Function: 取得工单编号. 
     *
     * @param sheetCode 流程编号
     * @param sheetNoPrefix 工单编号的前缀，工单编号规则是：前缀+日期-流水.
     * @return
     */
    public synchronized SheetNO getSheetNo(String sheetCode, String sheetNoPrefix) {
        // Title format is prefix + yyMMdd + "-" + counter. Example: prefix P and a statement
        // result of 41 give number 42 and title "P" + yyMMdd + "-0042".
        SheetNO sheetNumber = new SheetNO();
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
        String dateStr = simpleDateFormat.format(now);
        String sheetno = sheetNoPrefix + dateStr;

        // Today's bounds run from 00:00:00 to 23:59:59, so the counter restarts each day for each
        // sheetCode.
        SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd");
        String startDateStr = sft.format(now) + " 00:00:00";
        String endDateStr = sft.format(now) + " 23:59:59";
        Date startTime = TimeFormatHelper.convertDate(startDateStr);
        Date endTime = TimeFormatHelper.convertDate(endDateStr);
        Map<String, Object> pm = new HashMap<String, Object>();
        pm.put("startTime", startTime);
        pm.put("endTime", endTime);
        pm.put("sheetCode", sheetCode);
        // 同一流程的编号在事务结束前不再发出，后来者等前一张工单保存后再计数
        IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".lockSheetNo", sheetCode);
        Integer no = (Integer) IbatisResDAO.getSqlMapClientTemplate().queryForObject(sqlMap + ".getSheetNo", pm);
        // The statement's Integer result is unboxed and incremented; a null result throws
        // NullPointerException.
        no++;
        String ordernumberString = no.toString();
        // The same four-digit padding as getHeadingNum(ac): numbers from 1000 up keep their
        // natural length.
        if (no < 1000) {
            ordernumberString = StringUtils.leftPad(no.toString(), 4, '0');
        }
        sheetno += "-" + ordernumberString;
        sheetNumber.setNumber(no);
        sheetNumber.setTitle(sheetno);
        return sheetNumber;
    }

    /**
     * Sub-number for a child sheet: the parent's SHEET_NO, then "-", then its CHILD_COUNT plus
     * one, formatted by StringHelper.changeIntToFixedLthStr with width 3. It is synchronized so
     * concurrent callers on this instance do not read the same count.
     */
    public synchronized SheetNO getSheetSubNo(String sheetId) {
        SheetNO sheetNumber = new SheetNO();
        Map<String, String> pm = new HashMap<String, String>();
        pm.put("sheetId", sheetId);
        Map<String, Object> sheetMap = (Map<String, Object>) IbatisResDAO.getSqlMapClientTemplate().queryForObject(
                sqlMap + ".getSheetNoAndChildCount", pm);
        Integer no = IbatisDAOHelper.getIntValue(sheetMap, "CHILD_COUNT") + 1;
        String sheetno = IbatisDAOHelper.getStringValue(sheetMap, "SHEET_NO") + "-"
                + StringHelper.changeIntToFixedLthStr(no, 3);
        sheetNumber.setNumber(no);
        sheetNumber.setTitle(sheetno);
        return sheetNumber;
    }

    /**
     * 
     * Function: 引用资源单排序. 
     *
     * @param cuidList
     */
    public void updateTask2ServiceSortNo(List<String> cuidList) {

        List<Record> rdList = new ArrayList<Record>();
        List<Record> rdPkList = new ArrayList<Record>();
        // SORT_NO becomes each CUID's position in the list, starting at 0. The value list and the
        // key list are built in step, so element i of each refers to the same row. An empty list
        // sends empty batches.
        for (int i = 0; i < cuidList.size(); i++) {
            String cuid = cuidList.get(i);
            Record r = new Record("T_TASK_TO_SERVICE");

            r.addColValue("CUID", cuid);
            r.addColValue("SORT_NO", i);
            rdList.add(r);

            Record pk = new Record("T_TASK_TO_SERVICE");
            pk.addColValue("CUID", cuid);
            rdPkList.add(pk);
        }
        // batch Update
        IbatisResDAO.updateDynamicTableBatch(rdList, rdPkList);

    }

    /**
     * 
     * Function: 查询当前引用资源单中sortNO最大的. 
     *
     * @param taskId
     * @return
     */
    public Integer selectMaxSortNoByTask(String taskId) {

        Integer maxSortNo = (Integer) IbatisResDAO.getSqlMapClientTemplate().queryForObject(
                sqlMap + ".selectMaxSortNoByTask", taskId);

        // A null result, as when no row matches the task, is reported as 0, so callers can add 1
        // without a null check.
        if (maxSortNo == null) {
            maxSortNo = 0;
        }
        return maxSortNo;
    }

    public List<Map<String, Object>> getFileDate(String sheetId, String type) {
        List<Map<String, Object>> fileList = null;

        // A blank sheetId returns null rather than an empty list, and the query is not run.
        if (StringUtils.isNotBlank(sheetId)) {

            Map<String, Object> pm = new HashMap<String, Object>();
            pm.put("sheetId", sheetId);
            pm.put("type", type);
            fileList = IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".queryFileData", pm);
        }

        return fileList;
    }

    public void copyFileData(String sheetId, List<Map<String, Object>> fileList) {
        // A null or empty list writes nothing.
        if (fileList != null && fileList.size() > 0) {
            List<Record> paramMapList = new ArrayList<Record>();
            for (Map<String, Object> map : fileList) {
                // Changes the caller's maps in place: each gets a new T_SYS_FILE CUID and the
                // target sheet id. Every key becomes a column, so the maps may hold only
                // T_SYS_FILE column names, as rows read by getFileDate do.
                map.put("CUID", CUIDHexGenerator.getInstance().generate("T_SYS_FILE"));
                map.put("RELATED_SHEET_CUID", sheetId);
                Record r = new Record("T_SYS_FILE");
                for (String key : map.keySet()) {
                    r.addColValue(key, map.get(key));
                }
                paramMapList.add(r);
            }
            IbatisResDAO.insertDynamicTableBatch(paramMapList);
        }
    }

    /**
     * 
     * 查询资源单的角色.
     * @param taskId
     * @param linkType
     * @return
     */
    public List<Map<String, Object>> findServiceLinkByTaskId(String taskId, String linkType) {
        Map<String, Object> pm = new HashMap<String, Object>();
        pm.put("taskId", taskId);
        pm.put("linkType", linkType);
        return IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".findTask2ServiceLink", pm);
    }

    /**
     * 
     * 查询资源单的引用信息.
     * @param id
     * @return
     */
    public List<Map<String, Object>> findServiceCuidById(String id) {
        Map<String, Object> pm = new HashMap<String, Object>();
        pm.put("cuid", id);
        return IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".findTask2Service", pm);
    }

    /**
     * 
     * deleteTaskServiceLink:删除资源单关联角色. <br/> 
     * 
     * @param task2ServiceCuidList
     * @param linkTypes
     */
    public void deleteTaskServiceLink(List<String> task2ServiceCuidList, String... linkTypes) {
        // The CUID list and link-type array are passed as they are to the delete statement;
        // calling with no link types passes an empty array.
        Map pm = new HashMap();
        pm.put("cuidList", task2ServiceCuidList);
        pm.put("linkTypes", linkTypes);
        IbatisResDAO.getSqlMapClientTemplate().delete(sqlMap + ".deleteTask2ServiceLink", pm);
    }

    /**
     * 
     * 设置任务的角色.
     * @param map
     * @param linkType
     */
    public void setTaskRoles(Map<String, List<RoleVO>> map, String linkType) {
        // Existing links of this one linkType are deleted for every key before the new rows are
        // inserted, so the call replaces rather than adds. An empty map deletes nothing and
        // inserts an empty batch.
        List<String> task2ServiceList = new ArrayList<String>(map.keySet());
        if (!task2ServiceList.isEmpty()) {
            deleteTaskServiceLink(task2ServiceList, linkType);
        }
        List<Record> list = new ArrayList<Record>();
        for (String key : map.keySet()) {
            List<RoleVO> roleList = map.get(key);
            for (RoleVO role : roleList) {
                Record record = new Record("T_TASK_TO_SERVICE_LINK");
                record.addColValue("CUID", "T_TASK_TO_SERVICE_LINK-" + UUID.randomUUID().toString());
                // The related service, order, sheet and task columns are filled by subqueries on
                // the T_TASK_TO_SERVICE row for the key, which is passed through escapeSql before
                // being placed in quotes.
                record.addColSqlValue("RELATED_SERVICE_CUID",
                        "SELECT S.RELATED_SERVICE_CUID FROM T_TASK_TO_SERVICE S WHERE S.CUID ='" + StringEscapeUtils.escapeSql(key) + "'");
                record.addColSqlValue("RELATED_ORDER_CUID",
                        "SELECT S.RELATED_ORDER_CUID FROM T_TASK_TO_SERVICE S WHERE S.CUID ='" + StringEscapeUtils.escapeSql(key) + "'");
                record.addColSqlValue("RELATED_SHEET_CUID",
                        "SELECT S.RELATED_SHEET_CUID FROM T_TASK_TO_SERVICE S WHERE S.CUID ='" + StringEscapeUtils.escapeSql(key) + "'");
                record.addColSqlValue("RELATED_TASK_CUID",
                        "SELECT S.RELATED_TASK_CUID FROM T_TASK_TO_SERVICE S WHERE S.CUID ='" + StringEscapeUtils.escapeSql(key) + "'");
                record.addColValue("RELATED_TASK2SERVICE_CUID", key);
                // A role whose type is none of the three known types still produces a row, but
                // with no ROLE_ID, USER_ID or ORG_ID set.
                if (RoleVO.TYPE_ROLE.equals(role.getType())) {
                    record.addColValue("ROLE_ID", role.getValue());
                } else if (RoleVO.TYPE_USER.equals(role.getType())) {
                    record.addColValue("USER_ID", role.getValue());
                } else if (RoleVO.TYPE_ORG.equals(role.getType())) {
                    record.addColValue("ORG_ID", role.getValue());
                }
                record.addColValue("LINK_TYPE", linkType);
                list.add(record);
            }
        }
        IbatisResDAO.insertDynamicTableBatch(list);
    }

    /**
     * Like setTaskRoles, but each task-to-service CUID maps to lists of roles per link type, and
     * each row also gets a GROUP_CODE taken from the role's, user's or organization's district.
     */
    public void setTaskRols(Map<String, Map<String, List<RoleVO>>> taskServiceRoleMap) {
        List<Record> list = new ArrayList<Record>();
        List<String> taskServiceCuids = new ArrayList<String>();
        for (String tsCuid : taskServiceRoleMap.keySet()) {
            taskServiceCuids.add(tsCuid);
            Map<String, List<RoleVO>> typeRoleMap = taskServiceRoleMap.get(tsCuid);
            for (String linkType : typeRoleMap.keySet()) {
                Iterator iter = typeRoleMap.get(linkType).iterator();
                while (iter.hasNext()) {
                    Object obj = iter.next();
                    RoleVO role = null;
                    // Lists built by fastjson from JSON can hold JSONObject elements instead of
                    // RoleVO, so those are converted by serializing and parsing them back as
                    // RoleVO.
                    if (obj instanceof JSONObject) {
                        role = JSON.parseObject(JSON.toJSONString(obj), RoleVO.class);
                    } else {
                        role = (RoleVO) obj;
                    }
                    Record record = new Record("T_TASK_TO_SERVICE_LINK");
                    record.addColValue("CUID", "T_TASK_TO_SERVICE_LINK-" + UUID.randomUUID().toString());
                    record.addColSqlValue("RELATED_SERVICE_CUID",
                            "SELECT S.RELATED_SERVICE_CUID FROM T_TASK_TO_SERVICE S WHERE S.CUID ='" + StringEscapeUtils.escapeSql(tsCuid) + "'");
                    record.addColSqlValue("RELATED_ORDER_CUID",
                            "SELECT S.RELATED_ORDER_CUID FROM T_TASK_TO_SERVICE S WHERE S.CUID ='" + StringEscapeUtils.escapeSql(tsCuid) + "'");
                    record.addColSqlValue("RELATED_SHEET_CUID",
                            "SELECT S.RELATED_SHEET_CUID FROM T_TASK_TO_SERVICE S WHERE S.CUID ='" + StringEscapeUtils.escapeSql(tsCuid) + "'");
                    record.addColSqlValue("RELATED_TASK_CUID",
                            "SELECT S.RELATED_TASK_CUID FROM T_TASK_TO_SERVICE S WHERE S.CUID ='" + StringEscapeUtils.escapeSql(tsCuid) + "'");
                    record.addColValue("RELATED_TASK2SERVICE_CUID", tsCuid);
                    if (RoleVO.TYPE_ROLE.equals(role.getType())) {
                        record.addColValue("ROLE_ID", role.getValue());
                        // 地市分组
                        record.addColSqlValue("GROUP_CODE",
                                "SELECT RELATED_DISTRICT_CUID FROM T_SYS_P_ROLE WHERE CUID = '" + StringEscapeUtils.escapeSql(role.getValue()) + "'");
                    } else if (RoleVO.TYPE_USER.equals(role.getType())) {
                        record.addColValue("USER_ID", role.getValue());
                        // 地市分组
                        record.addColSqlValue("GROUP_CODE",
                                "SELECT RELATED_DISTRICT_CUID FROM SYS_USER WHERE CUID = '" + StringEscapeUtils.escapeSql(role.getValue()) + "'");
                    } else if (RoleVO.TYPE_ORG.equals(role.getType())) {
                        record.addColValue("ORG_ID", role.getValue());
                        // 地市分组
                        record.addColSqlValue("GROUP_CODE",
                                "SELECT RELATED_DISTRICT_CUID FROM ORGANIZATION WHERE CUID = '" + StringEscapeUtils.escapeSql(role.getValue()) + "'");
                    }
                    record.addColValue("LINK_TYPE", linkType);
                    list.add(record);
                }
            }
        }
        // The delete runs after all records are built and before the insert. Each collected
        // task-to-service CUID loses only the link types given for it.
        for (String tsCuid : taskServiceCuids) {
            // The link types deleted for a CUID are the keys of that CUID's own inner map.
            deleteTaskServiceLink(Arrays.asList(tsCuid), taskServiceRoleMap.get(tsCuid).keySet().toArray(new String[0]));
        }
        IbatisResDAO.insertDynamicTableBatch(list);
    }

    @Override
    public String before(ServiceActionContext ac, SheetInst sheetInst, Map<String, Object> applyInfoMap,
            RelationData relationData) {
        // Rejects the start when the sheet has no design type, when the seq group is null, or when
        // any seq link has no assignee. An empty seq group passes the checks. On success, the
        // sheet's related order CUID is returned.
        if (StringUtils.isEmpty(sheetInst.getDesignType())) {
            throw new RuntimeException("未指定工单业务类型");
        }
        if (relationData.getSeqGroup() == null) {
            throw new RuntimeException("为指定任务流转环节");
        }
        for (String key : relationData.getSeqGroup().keySet()) {
            List<SeqLink> links = relationData.getSeqGroup().get(key);
            for (SeqLink l : links) {
                if (!l.hasAsign()) {
                    throw new RuntimeException("未指定启动环节的收单人!");
                }
            }
        }
        return sheetInst.getRelatedOrderCuid();
    }

    /**
     * 调用各专业处理工单后置.
     * @param ac
     * @param newTaskList
     * @param sheetInst
     * @param applyInfoMap
     * @param relationData
     */
    @Override
    public void after(ServiceActionContext ac, List<TaskInst> newTaskList, SheetInst sheetInst,
            Map<String, Object> applyInfoMap, RelationData relationData) {

    }

    /**
     * 调用各专业处理工单修改后置.
     * @param ac
     * @param task
     * @param newTaskList
     * @param relationData
     * @param formMap
     * @param obj
     */
    @Override
    public void after(ServiceActionContext ac, TaskInst task, List<TaskInst> newTaskList, RelationData relationData,
            Map<String, Object> formMap, Object obj) {

    }

    /**
     * 调用各专业修改工单前置.
     * @param ac
     * @param task
     * @param relationData
     * @param formMap
     * @return
     */
    @Override
    public Object before(ServiceActionContext ac, TaskInst task, RelationData relationData, Map<String, Object> formMap) {
        // Returns null without inspecting its arguments.
        return null;
    }

    public List<Map<String, Object>> validateHeadingNum(String sheetId, String headingNum, String designType) {
        Map<String, Object> pm = new HashMap<String, Object>();
        pm.put("sheetId", sheetId);
        pm.put("headingNum", headingNum);
        pm.put("designType", designType);
        return IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".validateHeadingNum", pm);
    }

    /**
     * copy任务的角色到新任务.
     * @param oldTaskId
     * @param newTaskId
     */
    public void copyTaskRoles(String oldTaskId, String newTaskId) {
        Map<String, Object> mp = new HashMap<String, Object>();
        mp.put("oldTaskId", oldTaskId);
        mp.put("newTaskId", newTaskId);
        // A single insert statement copies the role rows from the old task to the new one.
        IbatisResDAO.getSqlMapClientTemplate().insert(sqlMap + ".copyTaskRoles", mp);
    }

    /**
     * 
     * 取得工单所属区域.
     * @param sheetId
     * @return
     */
    public List<Map<String, Object>> getSheetDistrictBySheetId(String sheetId) {
        Map pm = new HashMap();
        pm.put("sheetId", sheetId);
        return IbatisResDAO.getSqlMapClientTemplate().queryForList(
                sqlMap + ".getSheetDistrictBySheetId", pm);
    }

    /**
     * The order of the order system, from its T_ACT_ORDER row; null for an unknown order.
     */
    public IOrder getOrderById(String orderId) {
        // The row map is handed to the Order constructor, and a missing row yields null.
        Map<String, Object> row = (Map<String, Object>) IbatisResDAO.getSqlMapClientTemplate().queryForObject(
                sqlMap + ".getOrderById", orderId);
        return row == null ? null : new Order(row);
    }

    /** Inserts the order's data map (T_ACT_ORDER columns) as its row. */
    public void createOrder(ServiceActionContext actionContext, IOrder order) {
        // The record holds every entry of the order's data map, built by orderRecord.
        IbatisResDAO.insertDynamicTable(orderRecord(order));
    }

    /** Sets the columns of the order's data map on its row. */
    public void modifyOrder(ServiceActionContext actionContext, IOrder order) {
        // The key is the order's CUID; the value record holds every data-map entry, so each column
        // in the map is rewritten.
        Record pk = new Record("T_ACT_ORDER");
        pk.addColValue("CUID", order.getCuid());
        IbatisResDAO.updateDynamicTable(orderRecord(order), pk);
    }

    public void deleteOrder(ServiceActionContext actionContext, String orderId) {
        IbatisResDAO.getSqlMapClientTemplate().delete(sqlMap + ".deleteOrder", orderId);
    }

    /**
     * Shared by createOrder and modifyOrder. Each data-map entry becomes a column of the same
     * name, so the map's keys must be T_ACT_ORDER column names.
     */
    private Record orderRecord(IOrder order) {
        Record record = new Record("T_ACT_ORDER");
        for (Map.Entry<String, Object> e : order.getDataMap().entrySet()) {
            record.addColValue(e.getKey(), e.getValue());
        }
        return record;
    }
}
