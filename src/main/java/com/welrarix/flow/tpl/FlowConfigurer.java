/*
 * Loads workflow process templates from FlowTpl.xml resources or from database rows into
 * ProcessTplConfig objects keyed by process code, and serves the file-based set as grid data.
 * initFromEnvFile and initFromFile choose resources from the server home conf location or from the
 * configured locations, and hand each one to getProcessTplListFromFile, which parses process,
 * task, rel and executor elements and checks their cross references. getEnvProcessTpl,
 * getProcessTpl and getGridData rebuild the whole map on every call, with nothing cached between
 * calls. initFromDb builds configs from ibatis query rows and needs setIbatisResDAO to have been
 * called first.
 */
package com.welrarix.flow.tpl;

import com.welrarix.component.grid.bo.IGridBO;
import com.welrarix.component.grid.pojo.GridCfg;
import com.welrarix.component.grid.pojo.GridMeta;
import com.welrarix.core.ibatis.dao.IbatisDAO;
import com.welrarix.core.ibatis.dao.IbatisDAOHelper;
import com.welrarix.core.ibatis.vo.PageQuery;
import com.welrarix.core.ibatis.vo.PageResult;
import com.welrarix.core.spring.ResourceFileUtil;
import com.welrarix.core.utils.exception.UserException;
import com.welrarix.flow.tpl.pojo.ExecutorTpl;
import com.welrarix.flow.tpl.pojo.ExecutorlRelTpl;
import com.welrarix.flow.tpl.pojo.ProcessTplConfig;
import com.welrarix.flow.tpl.pojo.TaskRelTpl;
import com.welrarix.flow.tpl.pojo.TaskTpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.core.io.Resource;

/**
 * 流程模板配置读取，同时作为流程定义表格的数据来源
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class FlowConfigurer implements IGridBO {

    // Used as both a JVM system property name and an environment variable name; initFromEnvFile
    // checks the property first.
    private static final String IRMS_SERVER_HOME = "IRMS_SERVER_HOME";
    // Subdirectory under the server home that initFromEnvFile searches for template files.
    private static final String CONF = "conf";
    // Needed only by initFromDb; the file-based methods never touch it.
    private IbatisDAO IbatisResDAO;
    // Namespace prefix for the ibatis statement ids, so the task query runs as
    // "ProcessEngine.getSheetTaskCfg".
    private static final String sqlMap = "ProcessEngine";

    // Wraps the single path in a one-element array, replacing any value set earlier through
    // setLocations.
    public void setLocation(String location) {
        this.locations = new String[]{location};
    }

    public void setLocations(String[] locations) {
        this.locations = locations;
    }

    public void setIbatisResDAO(IbatisDAO ibatisResDAO) {
        IbatisResDAO = ibatisResDAO;
    }

    // Resource paths read by initFromFile; if neither setter has run, it stays null and
    // initFromFile returns an empty map.
    private String[] locations;

    /**
     * 从classPath搜索 配置文件&文件名=FlowTpl.xml
     */
    public Map<String, ProcessTplConfig> initFromEnvFile() {
        // Merged result across all matching files; a code that appears in two files is rejected,
        // not overwritten.
        Map<String, ProcessTplConfig> processMap = new HashMap<String, ProcessTplConfig>();
        try {
            // A system property wins over the environment variable; the environment value is used
            // only when the property is unset.
            String serverHome = System.getProperty(IRMS_SERVER_HOME, System.getenv(IRMS_SERVER_HOME));
            // An unset or empty home raises UserException, which the catch below logs, so the
            // caller gets an empty map instead of an exception.
            if (StringUtils.isEmpty(serverHome)) {
                throw new UserException("没有设置环境变量" + IRMS_SERVER_HOME);
            }
            Resource[] fs = ResourceFileUtil.getResourceFromClassPath(serverHome + File.separator + CONF);
            for (Resource f : fs) {
                // Only the URI suffix is checked, so both "FlowTpl.xml" and "OrderFlowTpl.xml" are
                // parsed, while "FlowTpl.xml.bak" is skipped.
                if (f.getURI().toString().endsWith("FlowTpl.xml")) {
                    Map<String, ProcessTplConfig> cfg = this.getProcessTplListFromFile(f);
                    for (String key : cfg.keySet()) {
                        if (processMap.containsKey(key)) {
                            // This throw is caught below, so loading stops at the duplicate and
                            // the caller gets only the entries merged before it.
                            throw new RuntimeException("存在重复的流程定义编号：" + key);
                        }
                        processMap.put(key, cfg.get(key));
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, whether a parse error, a bad reference or a duplicate code, ends
            // here; callers cannot tell a partial map from a complete one.
            Logger.getLogger(this.getClass()).error("获取流程定义失败:", e);
        }
        return processMap;
    }

    /**
     * 从spring配置FlowTpl.xml中获取
     */
    public Map<String, ProcessTplConfig> initFromFile() {
        // Same merge rules as initFromEnvFile, but drawn from the paths set through setLocation or
        // setLocations.
        Map<String, ProcessTplConfig> processMap = new HashMap<String, ProcessTplConfig>();
        try {
            if (locations != null) {
                for (String loc : locations) {
                    // Each location can yield several resources; all are filtered by the
                    // FlowTpl.xml suffix and merged in iteration order.
                    Resource[] fs = ResourceFileUtil.getResourceFromClassPath(loc);
                    for (Resource f : fs) {
                        if (f.getURI().toString().endsWith("FlowTpl.xml")) {
                            Map<String, ProcessTplConfig> cfg = this.getProcessTplListFromFile(f);
                            for (String key : cfg.keySet()) {
                                if (processMap.containsKey(key)) {
                                    throw new RuntimeException("存在重复的流程定义编号：" + key);
                                }
                                processMap.put(key, cfg.get(key));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure in one file ends the whole load, so definitions from later locations are
            // left out of the returned map.
            Logger.getLogger(this.getClass()).error("获取流程定义失败:", e);
        }
        return processMap;
    }

    /**
     * 从classPath搜索 配置文件&文件名=FlowTpl.xml
     */
    public ProcessTplConfig getEnvProcessTpl(String code) {
        // The environment files are found and reparsed on each call, so a file edited on disk
        // takes effect on the next lookup.
        Map<String, ProcessTplConfig> processMap = this.initFromEnvFile();
        ProcessTplConfig tpl = processMap.get(code);
        // A null here covers both an unknown code and a load that failed and was only logged by
        // initFromEnvFile.
        if (tpl == null) {
            throw new RuntimeException("无法根据服务编码【" + code + "】获取服务目录!");
        }
        return tpl;
    }

    /**
     * 从spring配置FlowTpl.xml中获取
     */
    public ProcessTplConfig getProcessTpl(String code) {
        // Like getEnvProcessTpl, but the whole map is rebuilt from the configured locations, so
        // every lookup costs a full parse.
        Map<String, ProcessTplConfig> processMap = this.initFromFile();
        ProcessTplConfig tpl = processMap.get(code);
        if (tpl == null) {
            throw new RuntimeException("无法根据服务编码【" + code + "】获取服务目录!");
        }
        return tpl;
    }

    // Parses one document's process elements into configs keyed by trimmed code; any invalid
    // definition throws and drops the whole file.
    private Map<String, ProcessTplConfig> getProcessTplListFromFile(Resource f) throws Exception {
        Map<String, ProcessTplConfig> map = new HashMap<String, ProcessTplConfig>();
        Document doc = ResourceFileUtil.getDocument(f.getInputStream());
        Element root = doc.getRootElement();
        // Only direct process children of the root are read; nested process elements are ignored.
        List<Element> processEls = root.selectNodes("process");

        for (Element el : processEls) {
            Attribute codeAttr = el.attribute("code");
            if (codeAttr == null) {
                throw new RuntimeException("流程定义的CODE不允许为空！");
            }
            // A code that is present but blank becomes null through trimToNull, and the config is
            // then keyed under null.
            String code = StringUtils.trimToNull(codeAttr.getValue());
            ProcessTplConfig cfg = new ProcessTplConfig();
            cfg.setCode(code);
            // labelCn, handler, viewUrl and query are read with getValue without a null check, so
            // each of them must be present on every process element.
            Attribute nameAttr = el.attribute("labelCn");
            cfg.setLabelCn(nameAttr.getValue());
            Attribute handlerAttr = el.attribute("handler");
            cfg.setHandler(handlerAttr.getValue());
            Attribute viewUrlAttr = el.attribute("viewUrl");
            cfg.setViewUrl(viewUrlAttr.getValue());
            // chartPic is the one optional process attribute here; attributeValue yields null when
            // it is missing.
            cfg.setChartPic(el.attributeValue("chartPic"));
            Attribute queryAttr = el.attribute("query");
            // Any value other than "true", ignoring case, turns querying off: "TRUE" gives true,
            // while "yes" gives false.
            cfg.setQuery("true".equalsIgnoreCase(queryAttr.getValue()));

            List<TaskTpl> taskList = new ArrayList<TaskTpl>();
            List<Element> taskItems = el.selectNodes("task");
            // Indexes tasks by code so that duplicate codes are caught and rel, executor and
            // start/end checks can look them up.
            Map<String, TaskTpl> taskMap = new HashMap<String, TaskTpl>();
            for (Element taskEl : taskItems) {
                Attribute tcodeAttr = taskEl.attribute("code");
                if (tcodeAttr == null) {
                    throw new RuntimeException("环节定义的CODE不允许为空！");
                }
                String tcode = StringUtils.trimToNull(tcodeAttr.getValue());
                TaskTpl ttpl = new TaskTpl();
                ttpl.setCode(tcode);
                // Duplicates are compared after trimming, so codes " a" and "a" collide.
                if (taskMap.containsKey(tcode)) {
                    throw new RuntimeException("流程【" + code + "】的环节定义CODE【" + tcode + "】不允许重复！");
                }
                taskMap.put(tcode, ttpl);
                Attribute tnameAttr = taskEl.attribute("labelCn");
                // labelCn and formUrl are required on every task, since their values are read
                // without a null check.
                ttpl.setLabelCn(tnameAttr.getValue());
                Attribute tformUrlAttr = taskEl.attribute("formUrl");
                ttpl.setFormUrl(tformUrlAttr.getValue());

                // A missing attribute or a non-numeric value lands in the empty catch and leaves w
                // at 0, so w="abc" keeps the TaskTpl default.
                Attribute wAttr = taskEl.attribute("w");
                int w = 0;
                try {
                    w = Integer.parseInt(wAttr.getValue());
                } catch (Exception e) {
                }
                // Zero also counts as "not set", so w="0" leaves the TaskTpl default in place
                // instead of storing 0.
                if (w != 0) {
                    ttpl.setW(w);
                }
                Attribute hAttr = taskEl.attribute("h");
                int h = 0;
                try {
                    h = Integer.parseInt(hAttr.getValue());
                } catch (Exception e) {
                }
                if (h != 0) {
                    ttpl.setH(h);
                }
                // x and y follow the same rule as w and h: missing, unparsable or zero values keep
                // the TaskTpl defaults.
                Attribute xAttr = taskEl.attribute("x");
                int x = 0;
                try {
                    x = Integer.parseInt(xAttr.getValue());
                } catch (Exception e) {
                }
                if (x != 0) {
                    ttpl.setX(x);
                }
                Attribute yAttr = taskEl.attribute("y");
                int y = 0;
                try {
                    y = Integer.parseInt(yAttr.getValue());
                } catch (Exception e) {
                }
                if (y != 0) {
                    ttpl.setY(y);
                }
                taskList.add(ttpl);
            }
            //手工添加开始活动和结束活动
            TaskTpl start = new TaskTpl();
            start.setCode("start");
            // A task the file declares as "start" is kept; otherwise a bare start task is added
            // after the declared ones so rels can name it.
            if (!taskMap.containsKey("start")) {
                taskMap.put("start", start);
                taskList.add(start);
            }
            TaskTpl end = new TaskTpl();
            end.setCode("end");
            // End is added the same way, as the last entry, only when no declared task uses the
            // code "end".
            if (!taskMap.containsKey("end")) {
                taskMap.put("end", start);
                taskList.add(end);
            }
            cfg.setTaskList(taskList);

            List<TaskRelTpl> taskRelList = new ArrayList<TaskRelTpl>();
            // Rels must come after tasks because their from and to codes are checked against
            // taskMap, which now includes start and end.
            List<Element> taskRelItems = el.selectNodes("rel");
            Map<String, TaskRelTpl> taskRelMap = new HashMap<String, TaskRelTpl>();
            for (Element taskRelEl : taskRelItems) {
                Attribute expressAttr = taskRelEl.attribute("express");
                if (expressAttr == null) {
                    throw new RuntimeException("流程【" + code + "】环节流转定义的express不允许为空！");
                }
                TaskRelTpl relTpl = new TaskRelTpl();
                relTpl.setExpress(expressAttr.getValue());
                // Keyed by express so that executorRel entries can later be checked against it; a
                // repeated express replaces the map entry, but both rels stay in the list.
                taskRelMap.put(expressAttr.getValue(), relTpl);
                Attribute tnameAttr = taskRelEl.attribute("labelCn");
                // labelCn is required on every rel element, as its value is read without a null
                // check.
                relTpl.setLabelCn(tnameAttr.getValue());
                Attribute fromAttr = taskRelEl.attribute("from");
                if (fromAttr == null) {
                    throw new RuntimeException("流程【" + code + "】环节流转定义的from不允许为空！");
                }
                relTpl.setFrom(fromAttr.getValue());
                // From and to are compared untrimmed against trimmed task codes, so from=" a"
                // fails even when task "a" exists.
                if (!taskMap.containsKey(relTpl.getFrom())) {
                    throw new RuntimeException("环节流转定义的from的编码【" + relTpl.getFrom() + "】在流程【" + code + "】任务定义中不存在！");
                }
                Attribute toAttr = taskRelEl.attribute("to");
                if (toAttr == null) {
                    throw new RuntimeException("流程【" + code + "】环节流转定义的to不允许为空！");
                }
                relTpl.setTo(toAttr.getValue());
                if (!taskMap.containsKey(relTpl.getTo())) {
                    throw new RuntimeException("环节流转定义的to的编码【" + relTpl.getTo() + "】在流程【" + code + "】任务定义中不存在！");
                }
                // The rel handler is optional and stays null when the attribute is missing.
                relTpl.setHandler(taskRelEl.attributeValue("handler"));
                taskRelList.add(relTpl);
            }
            cfg.setTaskRelList(taskRelList);

            // Executors are read last because they check task codes and rel expresses already
            // collected for this process.
            List<ExecutorTpl> executorList = new ArrayList<ExecutorTpl>();
            List<Element> executorItems = el.selectNodes("executor");
            for (Element executorItemEl : executorItems) {
                Attribute executorCodeAttr = executorItemEl.attribute("code");
                if (executorCodeAttr == null) {
                    throw new RuntimeException("流程【" + code + "】环节executor流转定义的taskcode不允许为空！");
                }
                ExecutorTpl executor = new ExecutorTpl();
                executor.setCode(executorItemEl.attributeValue("code"));
                String executorCode = executorItemEl.attributeValue("code");
                // The task code is the text before the first underscore: "audit_pass" maps to task
                // "audit" and "audit" maps to itself.
                String taskCode = executorCode.split("_")[0];

                // An empty code or one that starts with an underscore, such as "_pass", yields an
                // empty task code and is rejected.
                if (StringUtils.isEmpty(taskCode)) {
                    throw new RuntimeException("流程【" + code + "】环节executor流转定义的executor有错误！");
                }
                if (!taskMap.containsKey(taskCode)) {
                    throw new RuntimeException("环节流转定义的executor的编码【" + taskCode + "】在流程【" + code + "】任务定义中不存在！");
                }
                Attribute anameAttr = executorItemEl.attribute("labelCn");
                if (anameAttr == null) {
                    throw new RuntimeException("流程【" + code + "】环节action流转定义的labelCn不允许为空！");
                }
                executor.setLabelCn(executorItemEl.attributeValue("labelCn"));

                Attribute noticeAttr = executorItemEl.attribute("notice");
                if (noticeAttr != null) {
                    executor.setNotice(noticeAttr.getValue());
                }
                //执行后的流程状态，未配置时默认为11
                Attribute afterStateAttr = executorItemEl.attribute("afterState");
                // The default of 11 is set first and then overwritten when afterState has text; a
                // non-numeric value throws NumberFormatException.
                executor.setAfterState(11);
                if (afterStateAttr != null && StringUtils.isNotEmpty(afterStateAttr.getValue())) {
                    executor.setAfterState(Integer.parseInt(afterStateAttr.getValue()));
                }
                Attribute validateStateAttr = executorItemEl.attribute("validateState");
                if (validateStateAttr != null) {
                    executor.setValidateState(validateStateAttr.getValue());
                }
                Attribute assembleAttr = executorItemEl.attribute("assemble");
                // assemble is required on every executor, since its value is read without a null
                // check.
                executor.setAssemble(assembleAttr.getValue());
                // Links the executor back to its process through the process code.
                executor.setRelatedSheetCfgCuid(code);
                // The executor is added to the list before its executorRel children are read, so
                // it fills the same object that ends up in the list.
                executorList.add(executor);
                List<ExecutorlRelTpl> executorRelList = new ArrayList<ExecutorlRelTpl>();
                List<Element> executorlRelItems = executorItemEl.selectNodes("executorRel");
                for (Element executorRelItem : executorlRelItems) {
                    Attribute expCodeAttr = executorRelItem.attribute("express");
                    if (expCodeAttr == null) {
                        throw new RuntimeException("流程【" + code + "】环节executor【" + executor.getRelatedTaskCfgCuid() + "】流转定义的code不允许为空！");
                    }
                    ExecutorlRelTpl executorRel = new ExecutorlRelTpl();
                    executorRel.setExpress(expCodeAttr.getValue());
                    // Each executorRel must name an express defined by some rel of the same
                    // process; matching is exact and ignores case nowhere.
                    if (!taskRelMap.keySet().contains(expCodeAttr.getValue())) {
                        throw new RuntimeException("流程【" + code + "】" + "在action流程中【" + executor.getRelatedTaskCfgCuid() + "】环节流转定义的executorRel中的code的编码【" + executorRel.getExpress() + "】不存在！");

                    }
                    Attribute relHandlerAttr = executorRelItem.attribute("handler");
                    // handler is required on every executorRel element, as its value is read
                    // without a null check.
                    executorRel.setHandler(relHandlerAttr.getValue());
                    Attribute stateAttr = executorRelItem.attribute("state");
                    // State defaults to 4 and is replaced only by a non-empty value, so state=""
                    // keeps 4 and state="x" throws.
                    executorRel.setState(4);
                    if (stateAttr != null && StringUtils.isNotEmpty(stateAttr.getValue())) {
                        executorRel.setState(Integer.parseInt(stateAttr.getValue()));
                    }
                    Attribute relNoticeAttr = executorRelItem.attribute("notice");
                    if (relNoticeAttr != null && StringUtils.isNotEmpty(relNoticeAttr.getValue())) {
                        executorRel.setNotice(relNoticeAttr.getValue());
                    }
                    executorRelList.add(executorRel);
                }
                executor.setExecutorRellist(executorRelList);
            }
            cfg.setExecutorList(executorList);
            // Catches a process code repeated inside one file; repeats across files are caught by
            // the calling init methods.
            if (map.containsKey(code)) {
                throw new RuntimeException("存在重复的流程定义编号：" + code);
            }
            map.put(code, cfg);
        }
        return map;
    }


    // Builds configs from the rows of two ibatis queries, grouped by SHEET_CODE; unlike file
    // parsing, it adds no start or end tasks and checks no references.
    public Map<String, ProcessTplConfig> initFromDb() {
        Map<String, ProcessTplConfig> processMap = new HashMap<String, ProcessTplConfig>();
        // Each task row carries its sheet's columns as well, which is how one result set feeds
        // both processes and tasks.
        List<Map> taskList = IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".getSheetTaskCfg");
        List<Map> taskRelList = IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".getSheetTaskRelCfg");
        List<Map> executorList = new ArrayList<Map>();
        List<Map> executorRelList = new ArrayList<Map>();
        //先构造流程对象
        for (Map map : taskList) {
            String sheetCode = IbatisDAOHelper.getStringValue(map, "SHEET_CODE");
            ProcessTplConfig tpl = processMap.get(sheetCode);
            // Sheet-level fields come from the first row seen for each SHEET_CODE; later rows of
            // the same sheet only add tasks.
            if (tpl == null) {
                tpl = new ProcessTplConfig();
                tpl.setCode(sheetCode);
                processMap.put(sheetCode, tpl);

                String sheetName = IbatisDAOHelper.getStringValue(map, "SHEET_LABEL_CN");
                String sheetUrl = IbatisDAOHelper.getStringValue(map, "SHEET_VIEW_URL");
                String sheetHandler = IbatisDAOHelper.getStringValue(map, "SHEET_HANDLER");
                int sheetQuery = IbatisDAOHelper.getIntValue(map, "SHEET_IS_QUERY");
                tpl.setLabelCn(sheetName);
                // The query flag is true only for the value 1, so 0, 2 or any other number gives
                // false.
                tpl.setQuery(1 == sheetQuery);
                tpl.setHandler(sheetHandler);
                tpl.setViewUrl(sheetUrl);
            }
            String taskCode = IbatisDAOHelper.getStringValue(map, "TASK_CODE");
            String labelCn = IbatisDAOHelper.getStringValue(map, "LABEL_CN");
            String formCode = IbatisDAOHelper.getStringValue(map, "FORM_CODE");
            int w = IbatisDAOHelper.getIntValue(map, "W");
            int h = IbatisDAOHelper.getIntValue(map, "H");
            int x = IbatisDAOHelper.getIntValue(map, "X");
            int y = IbatisDAOHelper.getIntValue(map, "Y");
            TaskTpl task = new TaskTpl();
            task.setCode(taskCode);
            task.setLabelCn(labelCn);
            task.setFormUrl(formCode);
            task.setW(w);
            task.setH(h);
            task.setX(x);
            task.setY(y);
            List<TaskTpl> taskTplList = tpl.getTaskList();
            // Task lists are created lazily, so a process always has at least one task here, since
            // it exists only because a task row named it.
            if (taskTplList == null) {
                taskTplList = new ArrayList<TaskTpl>();
                tpl.setTaskList(taskTplList);
            }
            taskTplList.add(task);
        }

        //组装环节流转规则
        for (Map map : taskRelList) {
            String sheetCode = IbatisDAOHelper.getStringValue(map, "SHEET_CODE");
            ProcessTplConfig tpl = processMap.get(sheetCode);
            // Rel rows whose sheet had no task rows are skipped and never make a process on their
            // own.
            if (tpl == null) {
                continue;
            }
            String express = IbatisDAOHelper.getStringValue(map, "EXPRESS");
            String labelCn = IbatisDAOHelper.getStringValue(map, "LABEL_CN");
            String from = IbatisDAOHelper.getStringValue(map, "FROM_CODE");
            String to = IbatisDAOHelper.getStringValue(map, "TO_CODE");
            TaskRelTpl taskRel = new TaskRelTpl();
            taskRel.setExpress(express);
            taskRel.setFrom(from);
            taskRel.setTo(to);
            taskRel.setLabelCn(labelCn);
            List<TaskRelTpl> taskRelTplList = tpl.getTaskRelList();
            if (taskRelTplList == null) {
                taskRelTplList = new ArrayList<TaskRelTpl>();
                tpl.setTaskRelList(taskRelTplList);
            }
            taskRelTplList.add(taskRel);
        }

        //构造executor
        for (Map map : executorList) {
            String sheetCode = IbatisDAOHelper.getStringValue(map, "SHEET_CODE");
            ProcessTplConfig tpl = processMap.get(sheetCode);
            if (tpl == null) {
                continue;
            }
            String executorCuid = IbatisDAOHelper.getStringValue(map, "CUID");
            String name = IbatisDAOHelper.getStringValue(map, "NAME");
            String image = IbatisDAOHelper.getStringValue(map, "IMAGE");
            String notice = IbatisDAOHelper.getStringValue(map, "NOTICE");
            int afterState = IbatisDAOHelper.getIntValue(map, "AFTERSTATE");
            String validateState = IbatisDAOHelper.getStringValue(map, "STATE");
            String assemble = IbatisDAOHelper.getStringValue(map, "ASSEMBLE");

            ExecutorTpl executorTpl = new ExecutorTpl();
            executorTpl.setCuid(executorCuid);
            executorTpl.setLabelCn(name);
            executorTpl.setImage(image);
            executorTpl.setNotice(notice);
            executorTpl.setAfterState(afterState);
            executorTpl.setValidateState(validateState);
            executorTpl.setAssemble(assemble);

            List<ExecutorTpl> executorTplList = tpl.getExecutorList();
            if (executorTplList == null) {
                executorTplList = new ArrayList<ExecutorTpl>();
                tpl.setExecutorList(executorTplList);
            }
            executorTplList.add(executorTpl);

            //提前构造executor的executorRel
            for (Map m : executorRelList) {
                String executorRelSheetCode = IbatisDAOHelper.getStringValue(map, "SHEET_CODE");
                ProcessTplConfig relSheetTpl = processMap.get(executorRelSheetCode);
                if (relSheetTpl == null) {
                    continue;
                }
                String executorRelCuid = IbatisDAOHelper.getStringValue(m, "CUID");
                String express = IbatisDAOHelper.getStringValue(m, "EXPRESS");
                String handler = IbatisDAOHelper.getStringValue(m, "HANDLER");
                String noticeRel = IbatisDAOHelper.getStringValue(m, "NOTICE");
                // State is 0 when the row has no STATE key, unlike the file path, where it
                // defaults to 4.
                int state = 0;
                if (m != null && m.containsKey("STATE")) {
                    state = IbatisDAOHelper.getIntegerValue(m, "STATE");
                }
                ExecutorlRelTpl executorRel = new ExecutorlRelTpl();
                executorRel.setCuid(executorRelCuid);
                executorRel.setExpress(express);
                executorRel.setHandler(handler);
                executorRel.setState(state);
                executorRel.setNotice(noticeRel);
                // Rel entries are added to the executor built in this outer iteration and share
                // its lazily created list.
                List<ExecutorlRelTpl> executorRelTplList = executorTpl.getExecutorRellist();
                if (executorRelTplList == null) {
                    executorRelTplList = new ArrayList<ExecutorlRelTpl>();
                    executorTpl.setExecutorRellist(executorRelTplList);
                }
                executorRelTplList.add(executorRel);
            }
        }
        return processMap;
    }

    /**
     * 流程点集合 从spring配置FlowTpl.xml中获取
     *
     * @param queryParam - 查询参数 ，表示页面从页面上传递过来的参数，如从第几个记录开始，每页几个记录
     * @param param      - 当前表格的相关信息， 也可以把参数放在该参数中
     */
    @Override
    public PageResult getGridData(PageQuery queryParam, GridCfg param) {
        // Reparses every configured file on each grid request; definitions from files that fail to
        // load are left out without any error reaching the grid.
        Map<String, ProcessTplConfig> dict = this.initFromFile();

        // 这里查询了所有可用的数据，没分页也没排序
        return new PageResult(new ArrayList<ProcessTplConfig>(dict.values()), dict.size(), dict.size(), 1);
    }

    /**
     * 流程点定义
     *
     * @param param - 当前表格的相关信息， 也可以把参数放在该参数中
     */
    @Override
    public GridMeta getGridMeta(GridCfg param) {
        // Column keys are ProcessTplConfig property names, and the numbers are display widths,
        // such as 150 for the code column.
        GridMeta meta = new GridMeta();
        meta.addColumn("code", "流程编码", 150);
        meta.addColumn("labelCn", "流程名称", 200);
        meta.addColumn("state", "状态", 80);
        meta.addColumn("remark", "描述", 300);
        return meta;
    }

    /**
     * 应用于主子表，主表查询子表
     *
     * @param queryParam - 查询参数 ，表示页面从页面上传递过来的参数，如从第几个记录开始，每页几个记录
     * @param param      - 当前表格的相关信息， 也可以把参数放在该参数中
     */
    @Override
    public PageResult getGridPageInfo(PageQuery queryParam, GridCfg param) {
        return null;
    }


}
