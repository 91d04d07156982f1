/*
 * Shared constants for work-order (sheet) flows: single-letter design type codes, integer schedule
 * states and types, service-state labels, and sheet codes. It also holds SERVICE_SPLIT_MAP, which
 * maps task keys to those labels. The class has no methods and is used only through its static
 * members.
 */
package com.welrarix.flow.common;

import java.util.HashMap;
import java.util.Map;

public class SheetConstants {
    /**
     * Unlike the constants further down, the three design type codes are not final, so other code
     * can reassign them at runtime.
     */
    public static String DESIGN_TYPE_TRAPH     = "T";
    public static String DESIGN_TYPE_PON       = "P";
    public static String DESIGN_TYPE_OPTIC     = "O";
    //工单已结束
    public static final Integer SCHEDULE_STATE_END = 1;
    //工单正在运行
    public static final Integer SCHEDULE_STATE_RUN = 2;
    //新增
    public static final Integer SCHEDULE_TYPE_NEW=1;
    //拆机
    public static final Integer SCHEDULE_TYPE_CLOSE=2;
    //调机
    public static final Integer SCHEDULE_TYPE_ADJUCT=3;
    
    //施工驳回
    public static final String SERVICE_STATE_CONSTRUCT_REJECT_DESIGN = "施工驳回";
    //驳回设计
    public static final String SERVICE_STATE_REJECT_DESIGN = "重新设计";
    //驳回申请
    public static final String SERVICE_STATE_REJECT_APPLY = "驳回申请";
    //预作废
    public static final String SERVICE_STATE_DELETE_DESIGN = "预作废";
    //驳回申请-业务资源不具备
    public static final String SERVICE_STATE_REJECT_APPLY_CODE1 = "业务资源不具备";
    //驳回申请-传输资源不具备
    public static final String SERVICE_STATE_REJECT_APPLY_CODE2 = "传输资源不具备";
    //驳回申请-光调错用电调
    public static final String SERVICE_STATE_REJECT_APPLY_CODE3 = "光调错用电调";

    //光路智能调度
    //回写成功
    public static final String SERVICE_STATE_WRITE_SUCCESS = "回写";
    //释放
    public static final String SERVICE_STATE_WRITE_RELEASE = "释放";

    //综调回单模块
    //未回单
    public static final String SERVICE_STATE_REPLY_UNDO   = "未回单";
    //施工成功
    public static final String SERVICE_STATE_REPLY_SUCCESS = "施工成功";
    //施工失败
    public static final String SERVICE_STATE_REPLY_FAIL   = "施工失败";

    //工单拆单模块
    //已设计
    public static final String SERVICE_STATE_DESIGN_SUCCESS = "已设计";
    //未设计
    public static final String SERVICE_STATE_DESIGN_UNDO = "未设计";
    //拆单设计
    public static final String SERVICE_STATE_SPLIT_DESIGN = "拆单设计";
    //拆单待建
    public static final String SERVICE_STATE_SPLIT_RESBUILD = "拆单待建";

    //省内传输ORDER定义
    public static final String SHEET_CODE_ORDER = "ORDER";

    //省内TD传输ORDER定义
    public static final String SHEET_CODE_TRAPH = "TRAPH";
    
    //省内短路由TD传输ORDER定义
    public static final String SHEET_CODE_TRAPHSHORT = "TRAPHSHORT";

    //光路工单ORDER定义
    public static final String SHEET_CODE_OPTICAL_ORDER = "OPTICAL_ORDER";

    //光路TD传输
    public static final String SHEET_CODE_OPTICAL_TRAPH = "OPTICAL_TRAPH";
    
    //综调流程
    public static final String SHEET_CODE_CONSTRUCTION_CHILDFLOW = "ConstructionChildFlow";
  //故障修复流程
    public static final String SHEET_CODE_CONSTRUCTION_TROUBLE = "ConstructionTroubleProcess";
    //联通新一轮ORDER
    public static final String SHEET_CODE_UNICOMTRAPH="UNICOMTRAPH";
    
    /**
     * Filled once by the static block when the class loads. The reference is final but the HashMap
     * contents can still change. A get with a key that is not listed below returns null.
     */
    public final static Map<String, String> SERVICE_SPLIT_MAP = new HashMap<String, String>();
    
    static {
    	// The three "Code" keys below share the "2ApplyTask" prefix and map to the
    	// reject-application reasons. Only this first key maps to the general reject-application
    	// label.
    	SERVICE_SPLIT_MAP.put("2ApplyTask", SERVICE_STATE_REJECT_APPLY);
    	SERVICE_SPLIT_MAP.put("2ApplyTaskCode1", SERVICE_STATE_REJECT_APPLY_CODE1);
    	SERVICE_SPLIT_MAP.put("2ApplyTaskCode2", SERVICE_STATE_REJECT_APPLY_CODE2);
    	SERVICE_SPLIT_MAP.put("2ApplyTaskCode3", SERVICE_STATE_REJECT_APPLY_CODE3);
    	// The design and resource-build keys map to the split-order states, not to
    	// SERVICE_STATE_DESIGN_SUCCESS.
    	SERVICE_SPLIT_MAP.put("2DesignTask", SERVICE_STATE_SPLIT_DESIGN);
    	SERVICE_SPLIT_MAP.put("2ResBuildTask", SERVICE_STATE_SPLIT_RESBUILD);
    	// This is the only key without the "2" prefix; it maps to the not-yet-designed state.
    	SERVICE_SPLIT_MAP.put("unDesign", SERVICE_STATE_DESIGN_UNDO);
    }
}
