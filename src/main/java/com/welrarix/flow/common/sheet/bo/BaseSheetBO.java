package com.welrarix.flow.common.sheet.bo;

import com.welrarix.core.ibatis.dao.IbatisDAO;
import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.core.utils.lang.TimeFormatHelper;
import com.welrarix.flow.bo.ProcessBO;
import com.welrarix.flow.common.sheet.iface.ISheetBO;
import com.welrarix.flow.common.sheet.pojo.SheetInfo;
import com.welrarix.flow.common.sheet.pojo.SheetKey;
import com.welrarix.flow.common.sheet.pojo.SheetNO;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.pojo.RelationData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseSheetBO implements ISheetBO {

    private static final String sqlMap = "BaseSheet";

    private ProcessBO processBO;

    private IbatisDAO IbatisResDAO;

    public void setProcessBO(ProcessBO processBO) {
        this.processBO = processBO;
    }

    public void setIbatisResDAO(IbatisDAO ibatisResDAO) {
        IbatisResDAO = ibatisResDAO;
    }

    /**
     * The number is assigned before the process starts, so startProcess already sees it on
     * sheetInfo.
     */
    public List<TaskInst> createSheet(ServiceActionContext ac, SheetKey sheetKey, SheetInfo sheetInfo,
            RelationData relationData) {
        // 获取流程单编号
        SheetNO sheetNo = getSheetNo(sheetKey.getCode(), sheetKey.getPrefix());
        sheetInfo.setSheetNo(sheetNo.getTitle());
        // A null relationData is replaced with an empty one before the process starts.
        if (relationData == null) {
            relationData = new RelationData();
        }
        SheetInst inst = processBO.startProcess(ac, sheetKey.getCode(), relationData, sheetInfo, sheetInfo.getData());
        // Whatever the started instance holds is returned as is, which may be null.
        return inst.getTaskInstList();
    }

    public void saveSheet(ServiceActionContext ac, SheetInfo sheetInfo) {
        processBO.updateSheetInfo(sheetInfo);
    }

    /**
     * The lock on the process's config row, held until the caller's transaction ends, keeps two
     * callers from reading the same count and producing the same number. Format is
     * prefix-yyMMdd-NNNNN: prefix "A" with a query result of 3 gives
     * "A-yyMMdd-00004".
     */
    public synchronized SheetNO getSheetNo(String sheetCode, String sheetNoPrefix) {
        SheetNO sheetNumber = new SheetNO();
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
        String dateStr = simpleDateFormat.format(now);
        // 单号规则:前缀+"-"+日期(6位)+"-"+5位流水号
        String sheetno = sheetNoPrefix + "-" + dateStr;
        // 当日开始时间
        SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd");
        // Bounds of the current day, converted to Date for the query.
        String startDateStr = sft.format(now) + " 00:00:00";
        String endDateStr = sft.format(now) + " 23:59:59";
        Date startTime = TimeFormatHelper.convertDate(startDateStr);
        Date endTime = TimeFormatHelper.convertDate(endDateStr);
        Map<String, Object> pm = new HashMap<String, Object>();
        pm.put("startTime", startTime);
        pm.put("endTime", endTime);
        pm.put("sheetCode", sheetCode);
        // The query gets today's bounds and the sheet code; its result plus one is the new serial.
        // The process's config row stays locked until the caller's transaction ends, so a second
        // caller counts only after the first sheet is stored.
        IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".lockSheetNo", sheetCode);
        Integer no = (Integer) IbatisResDAO.getSqlMapClientTemplate().queryForObject(
                sqlMap + ".getSheetNo", pm);
        no += 1;
        String ordernumberString = "00000";
        // Left-pads to five digits: 42 becomes "00042".
        ordernumberString = ordernumberString.substring(0, 5 - no.toString().length())
                + no.toString();
        sheetno = sheetno + "-" + ordernumberString;
        sheetNumber.setNumber(no);
        sheetNumber.setTitle(sheetno);
        return sheetNumber;
    }

}
