/*
 * Publishes flow templates into configuration tables. For each template it deletes the existing
 * rows and then inserts freshly built sheet, role group, task, task relation, executor and
 * executor relation records. getPublicSheetRs turns one ProcessTplConfig into these Records and
 * derives every cuid from the template code plus "_1", so republishing a template produces the
 * same keys. publishAll clears all six tables and reloads every template from
 * flowConfigurer.initFromFile. publish and publishFromEnv replace only the listed codes. Both
 * setters must be called before any publish method.
 */
package com.welrarix.flow.tpl.bo;

import com.welrarix.core.ibatis.dao.IbatisDAO;
import com.welrarix.core.ibatis.vo.Record;
import com.welrarix.flow.tpl.FlowConfigurer;
import com.welrarix.flow.tpl.pojo.ExecutorTpl;
import com.welrarix.flow.tpl.pojo.ExecutorlRelTpl;
import com.welrarix.flow.tpl.pojo.ProcessTplConfig;
import com.welrarix.flow.tpl.pojo.RoleGroupTpl;
import com.welrarix.flow.tpl.pojo.TaskRelTpl;
import com.welrarix.flow.tpl.pojo.TaskTpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.CollectionUtils;

public class FlowConfigurerPublishBO {

    /**
     * This stays null until setIbatisResDAO is called, and every publish method dereferences it.
     */
    private IbatisDAO IbatisResDAO = null;



    private FlowConfigurer flowConfigurer;

    public final static String sqlMap="ProcessEngine";

    public void setIbatisResDAO(IbatisDAO ibatisResDAO) {
        IbatisResDAO = ibatisResDAO;
    }

    public void setFlowConfigurer(FlowConfigurer flowConfigurer) {
        this.flowConfigurer = flowConfigurer;
    }

    public void publishAll(){
        List<String> deleteSqls = new ArrayList<String>();
        List<Record> rs=new ArrayList<Record>();
        // These deletes carry no condition, so they empty the tables for every sheet, including
        // sheets that are absent from the loaded templates.
        deleteSqls.add("delete from t_cfg_role_group");
        deleteSqls.add("delete from t_cfg_task_rel");
        deleteSqls.add("delete from t_cfg_task");
        deleteSqls.add("delete from t_cfg_sheet");
        deleteSqls.add("delete from t_cfg_executor");
        deleteSqls.add("delete from t_cfg_executor_rel");

        // All templates are turned into records before anything is deleted, so an exception while
        // building records leaves the tables untouched.
        Map<String, ProcessTplConfig> cfg=flowConfigurer.initFromFile();
        for(String code:cfg.keySet()){
            ProcessTplConfig tpl=cfg.get(code);
            rs = getPublicSheetRs(rs, tpl);
        }
        // Tables are emptied before the batch insert, so the regenerated cuids do not meet the old
        // rows.
        IbatisResDAO.executeSqlBatch(deleteSqls);
        IbatisResDAO.insertDynamicTableBatch(rs);
    }

    public void publishFromEnv(List<String> codes){
        // A null list throws a NullPointerException here, and an empty list is rejected with a
        // RuntimeException before any delete.
        if(codes.isEmpty()){
            throw new RuntimeException("流程编码不允许为空！");
        }
        List<Record> rs=new ArrayList<Record>();
        for(String code:codes){
            // Rows for each code are deleted inside the loop, while the inserts for all codes run
            // once after it. An exception on a later code therefore leaves earlier codes deleted
            // with no new rows.
            ProcessTplConfig tpl=flowConfigurer.getEnvProcessTpl(code);
            // Quotes are doubled so the code stays inside the SQL string literal. For example, O'X
            // becomes O''X.
            String safeCode=escapeSql(code);
            // The child tables are matched through a subquery on t_cfg_sheet, so these deletes
            // must run before the t_cfg_sheet delete. Otherwise the subquery finds no sheet and
            // the child rows remain.
            IbatisResDAO.deleteSql("delete from t_cfg_role_group where related_sheet_cfg_cuid in (select cuid from t_cfg_sheet t where t.sheet_code = '"+safeCode+"')");
            IbatisResDAO.deleteSql("delete from t_cfg_task_rel where related_sheet_cfg_cuid in (select cuid from t_cfg_sheet t where t.sheet_code = '"+safeCode+"')");
            IbatisResDAO.deleteSql("delete from t_cfg_task where related_sheet_cfg_cuid in (select cuid from t_cfg_sheet t where t.sheet_code = '"+safeCode+"')");
            IbatisResDAO.deleteSql("delete from t_cfg_executor where related_sheet_cfg_cuid in (select cuid from t_cfg_sheet t where t.sheet_code = '"+safeCode+"')");
            IbatisResDAO.deleteSql("delete from t_cfg_executor_REL where related_sheet_cfg_cuid in (select cuid from t_cfg_sheet t where t.sheet_code = '"+safeCode+"')");

            IbatisResDAO.deleteSql("delete from t_cfg_sheet where sheet_code = '"+safeCode+"'");
            rs = getPublicSheetRs(rs, tpl);
        }
        IbatisResDAO.insertDynamicTableBatch(rs);
    }

    public void publish(List<String> codes){
        if(codes.isEmpty()){
            throw new RuntimeException("流程编码不允许为空！");
        }
        List<Record> rs=new ArrayList<Record>();
        for(String code:codes){
            // This method matches publishFromEnv, except that it reads the template through
            // getProcessTpl and deletes t_cfg_task_rel before t_cfg_role_group.
            ProcessTplConfig tpl=flowConfigurer.getProcessTpl(code);
            String safeCode=escapeSql(code);
            IbatisResDAO.deleteSql("delete from t_cfg_task_rel where related_sheet_cfg_cuid in (select cuid from t_cfg_sheet t where t.sheet_code = '"+safeCode+"')");
            IbatisResDAO.deleteSql("delete from t_cfg_role_group where related_sheet_cfg_cuid in (select cuid from t_cfg_sheet t where t.sheet_code = '"+safeCode+"')");
            IbatisResDAO.deleteSql("delete from t_cfg_task where related_sheet_cfg_cuid in (select cuid from t_cfg_sheet t where t.sheet_code = '"+safeCode+"')");
            IbatisResDAO.deleteSql("delete from t_cfg_executor where related_sheet_cfg_cuid in (select cuid from t_cfg_sheet t where t.sheet_code = '"+safeCode+"')");
            IbatisResDAO.deleteSql("delete from t_cfg_executor_REL where related_sheet_cfg_cuid in (select cuid from t_cfg_sheet t where t.sheet_code = '"+safeCode+"')");
            IbatisResDAO.deleteSql("delete from t_cfg_sheet where sheet_code = '"+safeCode+"'");
            rs = getPublicSheetRs(rs, tpl);
        }
        IbatisResDAO.insertDynamicTableBatch(rs);
    }

    // Doubles single quotes so the code can be embedded in a SQL string literal
    private static String escapeSql(String value) {
        // A null value comes back unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    private List<Record> getPublicSheetRs(List<Record> rs, ProcessTplConfig tpl) {
        // For a template coded "leave", the sheet cuid is "leave_1", and a task coded "start" then
        // gets "leave_1_start".
        String sheetCuid=tpl.getCode()+"_1";
        Record sheet=new Record("T_CFG_SHEET");
        sheet.addColValue("CUID",sheetCuid);
        sheet.addColValue("LABEL_CN",tpl.getLabelCn());
        sheet.addColValue("SHEET_CODE",tpl.getCode());
        sheet.addColValue("STATE","Y");
        sheet.addColValue("HANDLER",tpl.getHandler());
        sheet.addColValue("CHART_PIC",tpl.getChartPic());
        sheet.addColValue("VERSION",1);
        sheet.addColValue("VIEW_URL",tpl.getViewUrl());
        // A query-enabled template stores 1, and any other template stores 2.
        sheet.addColValue("IS_QUERY",tpl.isQuery()?1:2);
        rs.add(sheet);

        List<RoleGroupTpl> roleGroupList=tpl.getRoleGroupList();
        // Role groups are optional, but the task, relation and executor lists below are iterated
        // without a null check, so a null list throws.
        if(!CollectionUtils.isEmpty(roleGroupList)){
            for(RoleGroupTpl roleGroupTpl:roleGroupList){
                Record roleGroup=new Record("T_CFG_ROLE_GROUP");
                roleGroup.addColValue("CUID",sheetCuid+"_"+roleGroupTpl.getCode());
                roleGroup.addColValue("RELATED_SHEET_CFG_CUID",sheetCuid);
                roleGroup.addColValue("LABEL_CN",roleGroupTpl.getLabelCn());
                roleGroup.addColValue("CODE",roleGroupTpl.getCode());
                rs.add(roleGroup);
            }
        }
        List<TaskTpl> taskList=tpl.getTaskList();
        for(TaskTpl taskTpl:taskList){
            Record task=new Record("T_CFG_TASK");
            task.addColValue("CUID",sheetCuid+"_"+taskTpl.getCode());
            task.addColValue("RELATED_SHEET_CFG_CUID",sheetCuid);
            task.addColValue("LABEL_CN",taskTpl.getLabelCn());
            task.addColValue("TASK_CODE",taskTpl.getCode());
            task.addColValue("FORM_CODE",taskTpl.getFormUrl());
            task.addColValue("ROLE_GROUP",taskTpl.getRoleGroup());

            task.addColValue("W",taskTpl.getW());
            task.addColValue("H",taskTpl.getH());
            task.addColValue("X",taskTpl.getX());
            task.addColValue("Y",taskTpl.getY());
            // Only tasks coded exactly "start" or "end" get a flag, and every other task leaves
            // both flag columns unset.
            if("start".equals(taskTpl.getCode())){
                task.addColValue("START_FLAG","Y");
            }
            if("end".equals(taskTpl.getCode())){
                task.addColValue("END_FLAG","Y");
            }
            rs.add(task);
        }

        List<TaskRelTpl> taskRelList=tpl.getTaskRelList();
        Map<String,String> expressToRelCuid=new HashMap<String,String>();
        for(TaskRelTpl taskRelTpl:taskRelList){
            Record taskRel=new Record("T_CFG_TASK_REL");
            // A relation from "start" to "audit" with express "pass" gets the cuid
            // "leave_1_start_audit_pass", and its SEQ_CODE is the same string without the sheet
            // prefix.
            taskRel.addColValue("CUID",sheetCuid+"_"+taskRelTpl.getFrom()+"_"+taskRelTpl.getTo()+"_"+taskRelTpl.getExpress());
            taskRel.addColValue("RELATED_SHEET_CFG_CUID",sheetCuid);
            taskRel.addColValue("LABEL_CN",taskRelTpl.getLabelCn());
            taskRel.addColValue("FROM_CODE",taskRelTpl.getFrom());
            taskRel.addColValue("TO_CODE",taskRelTpl.getTo());
            taskRel.addColValue("EXPRESS",taskRelTpl.getExpress());
            taskRel.addColValue("HANDLER",taskRelTpl.getHandler());
            taskRel.addColValue("SEQ_CODE",taskRelTpl.getFrom()+"_"+taskRelTpl.getTo()+"_"+taskRelTpl.getExpress());
            // every rel is published; an executor rel takes the first rel of its express
            if(!expressToRelCuid.containsKey(taskRelTpl.getExpress())){
                expressToRelCuid.put(taskRelTpl.getExpress(),sheetCuid+"_"+taskRelTpl.getFrom()+"_"+taskRelTpl.getTo()+"_"+taskRelTpl.getExpress());
            }
            rs.add(taskRel);
        }

        List<ExecutorTpl> executorList=tpl.getExecutorList();
        for(ExecutorTpl executorTpl:executorList){
            Record executor=new Record("T_CFG_EXECUTOR");
            String executorCuid=sheetCuid+"_"+executorTpl.getCode();
            executor.addColValue("CUID",executorCuid);
            executor.addColValue("CODE",executorTpl.getCode());
            executor.addColValue("LABEL_CN",executorTpl.getLabelCn());
            executor.addColValue("NOTICE",executorTpl.getNotice());
            executor.addColValue("VALIDATE_STATE",executorTpl.getValidateState());
            executor.addColValue("AFTER_STATE",executorTpl.getAfterState());
            executor.addColValue("RELATED_SHEET_CFG_CUID",sheetCuid);
            // The task code is the executor code up to the first underscore. For example, executor
            // "audit_1" links to task "leave_1_audit", and a code without an underscore uses the
            // whole code.
            String taskCode = executorTpl.getCode().split("_")[0];
            executor.addColValue("RELATED_TASK_CFG_CUID",sheetCuid+"_"+taskCode);
            executor.addColValue("ASSEMBLE",executorTpl.getAssemble());
            List<ExecutorlRelTpl> executorRellist=executorTpl.getExecutorRellist();
            // The counter numbers each executor's relations from 1, so the first relation of
            // "leave_1_audit_1" gets the cuid "leave_1_audit_1_1".
            int cnt=1;
            for(ExecutorlRelTpl executorRelTpl:executorRellist){
                Record executorRel=new Record("T_CFG_EXECUTOR_REL");
                String executorRelCuid=executorCuid+"_"+cnt;
                executorRel.addColValue("CUID",executorRelCuid);
                executorRel.addColValue("EXPRESS",executorRelTpl.getExpress());
                executorRel.addColValue("HANDLER",executorRelTpl.getHandler());
                executorRel.addColValue("STATE",executorRelTpl.getState());
                executorRel.addColValue("RELATED_EXECUTOR_CUID",executorCuid);
                executorRel.addColValue("RELATED_REL_CUID",expressToRelCuid.get(executorRelTpl.getExpress()));
                executorRel.addColValue("RELATED_SHEET_CFG_CUID",sheetCuid);
                executorRel.addColValue("RELATED_TASK_CFG_CUID",sheetCuid+"_"+taskCode);
                executorRel.addColValue("NOTICE",executorRelTpl.getNotice());
                rs.add(executorRel);
                cnt++;
            }
            // The executor record is added after its relation records, and the batch insert
            // receives records in this list order.
            rs.add(executor);
        }
        return rs;
    }

    /**
     * Starts a Spring context from every XML file under config/spring on the classpath and
     * republishes all templates. This requires a bean named FlowConfigurerPublishBO with both
     * setters wired.
     */
    public static void main(String[] args) {
        String[] paths = { "classpath*:config/spring/*.xml"};
        ApplicationContext ctx = new ClassPathXmlApplicationContext(paths);
        FlowConfigurerPublishBO bo=(FlowConfigurerPublishBO)ctx.getBean("FlowConfigurerPublishBO");
        bo.publishAll();
    }
}
