/*
 * Business layer for task-service records, each linking a workflow task instance to a service such
 * as a product, with its order, sheet, address label, state and sort number. Most methods forward
 * their arguments to TTaskToServiceDAO, some after Assert checks and some after building an
 * example object or parameter map whose keys the DAO queries read. The insert overloads that take
 * a TaskInst build new records from parallel lists, give each a cuid and a sortNo equal to its
 * list index, and save them in one batch through insert(List). The DAO must be injected with
 * settTaskToServiceDAO before any method is called.
 */
package com.welrarix.sf.flow.tasktoservice.bo;

import com.welrarix.core.utils.exception.UserException;
import com.welrarix.core.utils.lang.Assert;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.sf.flow.tasktoservice.dao.TTaskToServiceDAO;
import com.welrarix.sf.flow.tasktoservice.model.TTaskToService;
import com.welrarix.sf.rms.base.CommonCuids;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTaskToServiceBO {
    /**
     * DAO that every query and write in this class goes through; it is only set by
     * settTaskToServiceDAO, so calls made before injection fail at the first DAO access.
     */
    private TTaskToServiceDAO tTaskToServiceDAO;

    /**
     * Service type stamped on each record built by insert(TaskInst, List, List, TTaskToService)
     * for an ordinary product.
     */
    private final String ServiceType_PRODUCT = "T_ATTEMP_PRODUCT";

    /**
     * Service type stamped on both the A-end and the Z-end record built by insertWithTransProduct.
     */
    private final String ServiceType_TRANS_PRODUCT = "T_ATTEMP_TRANS_PRODUCT";

    /**
     * 根据taskId查找该任务对应的产品主键ID
     *
     * @param taskId 必填 任务主键ID
     * @return List 产品主键ID
     */
    public List getProductCuidByTaskId(String taskId) {
        // No argument check here; a null taskId reaches the DAO as is.
        return tTaskToServiceDAO.getProductCuidByTaskId(taskId);
    }

    /**
     * 根据传入的产品Id, taskId, 安装地址找到该任务中相应产品和地址的任务服务对象(TTaskToService)
     *
     * @param productCuid 必填 产品主键ID
     * @param taskId    必填 任务主键ID
     * @param address   必填 安装/拨测地址
     * @return List<TTaskToService> 任务服务对象
     */
    public List<TTaskToService> getByPoint(String productCuid, String taskId,
                                           String address) {
        // All three arguments are checked before the query, so a missing address is reported with
        // its own message here rather than surfacing from the DAO.
        Assert.notNull(productCuid, "传入产品Id为空");
        Assert.notNull(taskId, "传入taskID为空");
        Assert.notNull(address, "传入安装地址为空");
        return tTaskToServiceDAO.getByPoint(productCuid, taskId, address);
    }

    /**
     * 根据taskId查找该任务对应的产品个数
     *
     * @param taskId 必填 任务主键ID
     * @return int 产品个数
     */
    public int getProductNumByTaskId(String taskId) {
        return tTaskToServiceDAO.getProductNumByTaskId(taskId);
    }

    /**
     * 根据taskId返回该任务正在运行或者没有运行完成的任务服务单个或列表.
     *
     * @param taskCuid
     * @return
     */
    public List<TTaskToService> getRunTaskServiceByTaskId(String taskCuid) {
        Assert.notNull(taskCuid, "taskCuid不能为空.");
        return tTaskToServiceDAO.getRunTaskServiceByTaskId(taskCuid);
    }

    /**
     * Forwards the task cuid, task config cuid and service cuid unchanged to the DAO query of the
     * same name; none of them is checked here.
     */
    public List<TTaskToService> getParallelTaskService(
            String taskCuid, String relatedTaskCfgCuid, String relatedServiceCuid) {
        return tTaskToServiceDAO.getParallelTaskService(
                taskCuid, relatedTaskCfgCuid, relatedServiceCuid);
    }

    /**
     * 根据CUID查找任务服务单个对象.
     *
     * @param cuid
     * @return
     */
    public TTaskToService getByCuid(String cuid) {
        // The cuid is checked first, then the record is read by primary key; the DAO decides what
        // comes back when no row matches.
        Assert.notNull(cuid, "传入的任务服务对象cuid不能为空.");

        return tTaskToServiceDAO.getByPrimaryKey(cuid);
    }

    /**
     * 查找任务服务的状态,并且统计
     *
     * @return
     */
    public Map<String, Integer> getTaskServiceState(TTaskToService taskToService) {
        // Uses the getter rather than the field; both give the same DAO reference, so the result
        // is the same either way.
        return gettTaskToServiceDAO().getTaskServiceState(taskToService);
    }

    /**
     * 根据任务状态 查询 这个任务服务
     * @param tTaskToService
     * @return
     */
    public List<TTaskToService> getTTaskToService(
            TTaskToService tTaskToService) {
        // The DAO filters by whichever fields are set on the given example object;
        // getTaskServiceByTaskId and the other finders below build such objects for this call.
        return tTaskToServiceDAO.getTTaskToService(tTaskToService);
    }

    /**
     * 根据任务状态查询 任务服务, 一个任务会对应多个任务服务
     * @param tTaskToService
     * @return
     */
    public TTaskToService getTTaskService(
            TTaskToService tTaskToService) {
        return tTaskToServiceDAO.getTTaskService(tTaskToService);
    }

    /**
     * @Title: getTTaskToServiceByParentTaskCuid
     * @Description: 依据父任务的cuid,一般为主任务
     * @param parentTaskCuid
     * @return List<TTaskToService>
     */
    public List<TTaskToService> getTTaskToServiceByParentTaskCuid(String parentTaskCuid) {
        return tTaskToServiceDAO.getTTaskToServiceByParentTaskCuid(parentTaskCuid);
    }

    /**
     * 查询当前流程下, 对应同一环节不同产品的任务服务
     * @param relatedTaskCfgCuid
     * @param tTaskToService
     * @return
     */
    public List<TTaskToService> getTTaskToService(
            String relatedTaskCfgCuid, TTaskToService tTaskToService) {
        // Keys of this map must match the parameter names read by the DAO query
        // getTTaskToServiceByTaskCfgCuid_RelatedServiceCuid; renaming a key silently drops that
        // filter.
        Map<String, String> param = new HashMap<String, String>();
        param.put("relatedTaskCfgCuid", relatedTaskCfgCuid);
        // tTaskToService must not be null; its relatedServiceCuid is put into the map even when it
        // is null.
        param.put("relatedServiceCuid", tTaskToService.getRelatedServiceCuid());
        // relatedOrderCuid is added only when it is non-null and non-empty, so a record without an
        // order cuid yields a map without that key instead of a filter on a blank value.
        if (tTaskToService.getRelatedOrderCuid() != null
                && !tTaskToService.getRelatedOrderCuid().isEmpty())
            param.put("relatedOrderCuid", tTaskToService.getRelatedOrderCuid());
        return tTaskToServiceDAO
                .getTTaskToServiceByTaskCfgCuid_RelatedServiceCuid(param);
    }

    /**
     * 根据产品返回该产品对应任务服务正在运行的任务服务.
     *
     * @param productId
     * @return
     */
    public List<TTaskToService> getRunTaskServiceByProductId(String productId) {
        return tTaskToServiceDAO.getRunTaskServiceByProductId(productId);
    }

    /**
     * 根据产品ID和任务code查正在运行的任务服务.
     *
     * @param productId
     *            产品ID
     * @param taskCodes
     *            任务code
     * @return List<TTaskToService>
     */
    public List<TTaskToService> getRunTaskServiceByProductIdAndTaskCode(String productId, CommonCuids taskCodes) {
        return tTaskToServiceDAO.getRunTaskServiceByProductIdAndTaskCode(productId, taskCodes);
    }

    public List<TTaskToService> getProjectArrangeService(String taskId) {
        return tTaskToServiceDAO.getProjectArrangeService(taskId);
    }

    /**
     * 根据任务ID 服务ID 任务地址
     *
     * @param taskId
     * @param serviceId
     * @param addr
     * @return
     */
    public List<TTaskToService> getProjectArrangeService(String taskId,
                                                         String serviceId, String addr) {
        return tTaskToServiceDAO
                .getProjectArrangeService(taskId, serviceId, addr);
    }

    /**
     * 根据工单CUID及任务编码找到对应的任务服务
     *
     * @param sheetCuid
     *            工单CUID
     * @param taskCode
     *            任务编码
     * @return List<TTaskToService>
     */
    public List<TTaskToService> getTaskServiceByTaskCode(String sheetCuid, String taskCode) {
        return tTaskToServiceDAO.getTaskServiceByTaskCode(sheetCuid, taskCode);
    }

    /**
     * 根据任务ID,查出该任务下的任务服务
     * 
     * @param taskId
     * @return
     */
    public List<TTaskToService> getTaskServiceByTaskId(String taskId) {
        // Example object with only relatedTaskCuid set, so the generic query matches on the task
        // alone; getTaskServiceByTaskIdAndServiceId and getByAddrTaskId use the same pattern with
        // more fields set.
        TTaskToService tTaskToService = new TTaskToService();
        tTaskToService.setRelatedTaskCuid(taskId);
        return tTaskToServiceDAO.getTTaskToService(tTaskToService);
    }

    /**
     * 根据任务ID集合,查出任务下的任务服务
     * 
     * @param taskIds
     * @return
     */
    public List<TTaskToService> getTaskServiceByTaskIds(
            List<String> taskIds) {
        // The task ids go into the map under "cuidList"; a null or empty list is passed on without
        // a check.
        Map<String, Object> pm = new HashMap<String, Object>();
        pm.put("cuidList", taskIds);
        return tTaskToServiceDAO.getTTaskToServiceByTaskIds(pm);
    }

    /**
     * 根据任务ID和服务ID集合,查出该任务合适集合的任务服务及其属性
     * 
     * @param taskId
     * @param ServiceIds
     * @return
     */
    public List<TTaskToService> getTTaskToServiceByServiceIds(
            String taskId, List<String> ServiceIds) {
        // The map carries the service cuid list and the single task cuid; neither is checked here.
        Map<String, Object> pm = new HashMap<String, Object>();
        pm.put("relatedServiceCuidList", ServiceIds);
        pm.put("relatedTaskCuid", taskId);

        return tTaskToServiceDAO.getTTaskToServiceByServiceIds(pm);
    }


    /**
     * 根据任务服务ID集合，查出任务服务
     * 
     * @param TaskToServiceIds
     * @return
     */
    public List<TTaskToService> getTaskServiceByTaskToServiceIds(
            List<String> TaskToServiceIds) {
        Map<String, Object> pm = new HashMap<String, Object>();
        // Same "cuidList" key as getTaskServiceByTaskIds but a different DAO query, so here the
        // ids are task-service cuids, not task cuids.
        pm.put("cuidList", TaskToServiceIds);
        return tTaskToServiceDAO.getTTaskToServiceByIds(pm);
    }

    /**
     * 根据任务ID和服务ID查询 任务服务集合
     * @param taskId
     * @param serviceId
     * @return
     */
    public List<TTaskToService> getTaskServiceByTaskIdAndServiceId(String taskId,String serviceId){
        TTaskToService tTaskToService = new TTaskToService();
        tTaskToService.setRelatedTaskCuid(taskId);
        tTaskToService.setRelatedServiceCuid(serviceId);
        return tTaskToServiceDAO.getTTaskToService(tTaskToService);
    }

    public List<Map<String, String>> getTaskServiceRemark(Map<String, String> params){
        // params must be non-empty and must hold a "taskId" entry; every entry, including any
        // extra ones, is passed through to the DAO.
        Assert.notEmpty(params);
        String taskId = params.get("taskId");
        Assert.notNull(taskId);
        return tTaskToServiceDAO.getTaskServiceRemark(params);
    }

    /**
     * 根据任务ID 及地址 得到该地址的任务服务
     *
     * @param addr
     * @return
     */
    public List<TTaskToService> getByAddrTaskId(String addr, String relatedTaskCuid) {
        Assert.notNull(addr, "传入地址不能为空.");
        Assert.notNull(relatedTaskCuid, "传入的关联任务ID不能为空.");

        // The address is matched through labelCn, the field the insert methods below fill from
        // their address lists.
        TTaskToService tTaskToService = new TTaskToService();
        tTaskToService.setRelatedTaskCuid(relatedTaskCuid);
        tTaskToService.setLabelCn(addr);

        return tTaskToServiceDAO.getTTaskToService(tTaskToService);
    }

    /**
     * 根据工单CUID及任务编码找到对应正在运行的任务服务
     *
     * @param sheetCuid
     *            工单CUID
     * @param taskCode
     *            任务编码
     * @return List<TTaskToService>
     */
    public List<TTaskToService> getRunTaskServiceByTaskCode(String sheetCuid,
            String taskCode) {
        return tTaskToServiceDAO.getRunTaskServiceByTaskCode(sheetCuid,
                taskCode);
    }

    /**
     * 根据一个任务和一个产品查询出这个任务上该产品的任务服务
     * @param taskCuid
     * @param productCuid
     * @return
     */
    public List<TTaskToService> getTaskServiceByTaskAndProduct(String taskCuid,String productCuid){
        // Both ids are checked before the query; note that the message for productCuid names it
        // productId.
        Assert.notNull(taskCuid, "taskCuid不能为空.");
        Assert.notNull(productCuid, "productId不能为空.");
        return tTaskToServiceDAO.getTaskServiceByTaskAndProduct(taskCuid,productCuid);
    }

    /**
     * 插入任务服务
     *
     * @param tTaskToService
     */
    public void insert(TTaskToService tTaskToService) {
        // A null record is rejected before the DAO is reached.
        Assert.notNull(tTaskToService, "任务服务对象不能为空.");
        tTaskToServiceDAO.insert(tTaskToService);
    }

    /**
     * 插入任务服务
     *
     * @param tTaskToServiceList
     */
    public void insert(List<TTaskToService> tTaskToServiceList) {
        // Only the list itself is checked; its elements are passed to the DAO batch insert
        // unchecked.
        Assert.notNull(tTaskToServiceList, "任务服务对象不能为空.");
        tTaskToServiceDAO.insert(tTaskToServiceList);
    }

    /**
     * 新增一任务服务对应多产品
     *
     * @param taskInst
     * @param cuidList
     * @param addList
     * @param tTaskToServiceInput
     * @return
     */
    public List<TTaskToService> insert(TaskInst taskInst, List<String> cuidList,
                                       List<String> addList, TTaskToService tTaskToServiceInput) {
        Assert.notNull(taskInst, "传入的任务实例对象不能为空.");
        Assert.notNull(tTaskToServiceInput, "传入的任务服务对象不能为空.");
        Assert.notNull(taskInst.getCuid(), "任务实例对象cuid不能为空.");
        Assert.notNull(taskInst.getRelatedOrderCuid(), "关联的申请主单cuid不能为空.");
        Assert.notNull(taskInst.getRelatedSheetCuid(), "关联的工单cuid不能为空.");
        Assert.notNull(cuidList, "传入的临时产品对象cuid不能为空.");
        Assert.notNull(addList, "传入的临时产品对象cuid不能为空.");

        // cuidList and addList are parallel: element i of each gives one product and its address,
        // so their sizes must match; for example 3 cuids with 2 addresses throw UserException
        // before anything is built or saved.
        if (addList.size() != cuidList.size()) {
            throw new UserException("传入的数据错误");
        }

        List<TTaskToService> tTaskToServiceList = new ArrayList<TTaskToService>();

        // One record per product. Example: cuidList [p1, p2] with addList [a1, a2] gives two
        // records with sortNo 0 and 1 and labelCn a1 and a2, both tied to the same task, order and
        // sheet.
        for (int i = 0; i < cuidList.size(); i++) {
            TTaskToService tTaskToService = new TTaskToService();
            // Each record gets its own cuid from the no-argument setCuid before it is saved.
            tTaskToService.setCuid();
            tTaskToService.setDueTime(taskInst.getDueTime());
            tTaskToService.setLabelCn(addList.get(i));
            tTaskToService.setRelatedOrderCuid(taskInst.getRelatedOrderCuid());
            tTaskToService.setRelatedServiceCuid(cuidList.get(i));
            tTaskToService.setRelatedServiceType(ServiceType_PRODUCT);
            tTaskToService.setRelatedSheetCuid(taskInst.getRelatedSheetCuid());
            tTaskToService.setRelatedTaskCuid(taskInst.getCuid());
            // Only remark and state are taken from the input template; its other fields are
            // ignored.
            tTaskToService.setRemark(tTaskToServiceInput.getRemark());
            tTaskToService.setSortNo(BigDecimal.valueOf(i));
            tTaskToService.setState(tTaskToServiceInput.getState());

            tTaskToServiceList.add(tTaskToService);
        }

        // Records are saved in one batch only after the whole list is built, so an exception
        // inside the loop leaves nothing written by this method.
        insert(tTaskToServiceList);

        // Returns the saved records with their cuids so the caller can refer to them.
        return tTaskToServiceList;
    }

    /**
     * 更新任务到服务的状态信息
     * @param tTaskToServices
     */
    public void updateState(List<TTaskToService> tTaskToServices){
        // Every record needs a non-empty relatedServiceCuid and relatedTaskCuid; all are checked
        // before the DAO update, so one bad record stops the whole batch.
        Assert.notEmpty(tTaskToServices);
        for (TTaskToService tTaskToService : tTaskToServices) {
            Assert.hasLength(tTaskToService.getRelatedServiceCuid());
            Assert.hasLength(tTaskToService.getRelatedTaskCuid());
        }
        gettTaskToServiceDAO().updateState(tTaskToServices);
    }

    public void updateParentState(CommonCuids commonCuids, String value){
        // No argument checks here; the cuids and the value go straight to the DAO.
        gettTaskToServiceDAO().updateParentState(commonCuids,value);
    }

    /**
     * 新增传输任务服务对应两个产品,A端一个产品,Z端一个产品
     *
     * @param taskInst
     * @param cuidList
     * @param addAList
     * @param addZList
     * @param tTaskToServiceInput
     * @return
     */
    public List<TTaskToService> insertWithTransProduct(TaskInst taskInst,
                                                       List<String> cuidList, List<String> addAList,
                                                       List<String> addZList, TTaskToService tTaskToServiceInput) {
        Assert.notNull(taskInst, "传入的任务实例对象不能为空.");
        Assert.notNull(tTaskToServiceInput, "传入的任务服务对象不能为空.");
        Assert.notNull(taskInst.getCuid(), "任务实例对象cuid不能为空.");
        Assert.notNull(taskInst.getRelatedOrderCuid(), "关联的申请主单cuid不能为空.");
        Assert.notNull(taskInst.getRelatedSheetCuid(), "关联的工单cuid不能为空.");
        Assert.notNull(cuidList, "传入的临时传输产品对象cuid不能为空.");
        Assert.notNull(addAList, "传入的临时传输产品对象cuid不能为空.");
        Assert.notNull(addZList, "传入的临时传输产品对象cuid不能为空.");

        // The three parallel lists must all be the same size; for example 2 cuids with 2 A-end and
        // 1 Z-end address throw UserException before any record is built.
        if (addAList.size() != cuidList.size()
                || addAList.size() != addZList.size()) {
            throw new UserException("传入的数据错误");
        }

        List<TTaskToService> tTaskToServiceList = new ArrayList<TTaskToService>();

        // Each product yields two records, A end then Z end, sharing relatedServiceCuid and sortNo
        // i; for example 2 products give 4 records ordered A0, Z0, A1, Z1.
        for (int i = 0; i < cuidList.size(); i++) {
            TTaskToService tTaskToServiceA = new TTaskToService();
            TTaskToService tTaskToServiceZ = new TTaskToService();

            tTaskToServiceA.setCuid();
            tTaskToServiceA.setDueTime(taskInst.getDueTime());
            tTaskToServiceA.setLabelCn(addAList.get(i));
            tTaskToServiceA.setRelatedOrderCuid(taskInst.getRelatedOrderCuid());
            tTaskToServiceA.setRelatedServiceCuid(cuidList.get(i));
            tTaskToServiceA.setRelatedServiceType(ServiceType_TRANS_PRODUCT);
            tTaskToServiceA.setRelatedSheetCuid(taskInst.getRelatedSheetCuid());
            tTaskToServiceA.setRelatedTaskCuid(taskInst.getCuid());
            tTaskToServiceA.setRemark(tTaskToServiceInput.getRemark());
            tTaskToServiceA.setSortNo(BigDecimal.valueOf(i));
            tTaskToServiceA.setState(tTaskToServiceInput.getState());
            // Z端
            tTaskToServiceZ.setCuid();
            tTaskToServiceZ.setDueTime(taskInst.getDueTime());
            tTaskToServiceZ.setLabelCn(addZList.get(i));
            tTaskToServiceZ.setRelatedOrderCuid(taskInst.getRelatedOrderCuid());
            tTaskToServiceZ.setRelatedServiceCuid(cuidList.get(i));
            tTaskToServiceZ.setRelatedServiceType(ServiceType_TRANS_PRODUCT);
            tTaskToServiceZ.setRelatedSheetCuid(taskInst.getRelatedSheetCuid());
            tTaskToServiceZ.setRelatedTaskCuid(taskInst.getCuid());
            tTaskToServiceZ.setRemark(tTaskToServiceInput.getRemark());
            tTaskToServiceZ.setSortNo(BigDecimal.valueOf(i));
            tTaskToServiceZ.setState(tTaskToServiceInput.getState());

            tTaskToServiceList.add(tTaskToServiceA);
            tTaskToServiceList.add(tTaskToServiceZ);
        }

        // Saved in one batch after the loop, as in insert(TaskInst, ...), so the returned list
        // holds 2 records per product.
        insert(tTaskToServiceList);

        return tTaskToServiceList;
    }

    /**
     * 更新该任务服务
     *
     * @param tTaskToService
     *            该任务服务对象
     * @param selective
     *            更新内部字段
     */
    public void update(TTaskToService tTaskToService, boolean selective) {
        // The selective flag is passed to the DAO unchanged; which fields get written for each
        // value is decided there.
        tTaskToServiceDAO.update(tTaskToService, selective);
    }

    /**
     * 更新该任务服务
     *
     * @param tTaskToServiceList
     */
    public void update(List<TTaskToService> tTaskToServiceList,
                       boolean selective) {
        // Batch form of update; the list and the flag go to the DAO unchecked.
        tTaskToServiceDAO.update(tTaskToServiceList, selective);
    }

    /**
     * 删除该任务服务
     *
     * @param cuid
     *            该任务服务对象cuid
     */
    public void delete(String cuid) {
        Assert.notNull(cuid, "传入的任务服务对象cuid不能为空.");
        // The cuid is checked before the delete is issued.
        tTaskToServiceDAO.delete(cuid);
    }

    /**
     * 根据任务ID，并且其地址删除其任务
     *
     * @param addr
     *            地址
     * @param relatedTaskCuid
     *            任务ID
     */
    public void deleteByAddrTaskId(String addr, String relatedTaskCuid) {
        Assert.notNull(addr, "传入地址不能为空.");
        Assert.notNull(relatedTaskCuid, "传入的关联任务ID不能为空.");

        // Builds the same example object as getByAddrTaskId, the task cuid plus the address as
        // labelCn, and hands it to the DAO delete.
        TTaskToService tTaskToService = new TTaskToService();
        tTaskToService.setRelatedTaskCuid(relatedTaskCuid);
        tTaskToService.setLabelCn(addr);

        tTaskToServiceDAO.deleteByAddrTaskId(tTaskToService);
    }

    public void delete(List<String> cuids) {
        // Unlike delete(String), no null check is made on the list.
        tTaskToServiceDAO.delete(cuids);
    }

    public List<TTaskToService> copyTTaskToService(
            String oldTaskId,
            String newTaskId, String state, String remark) {
        // The copy is made by the DAO; this method passes the old and new task ids with the state
        // and remark to use, and returns what the DAO returns.
        return tTaskToServiceDAO.copyTTaskToService(
                oldTaskId, newTaskId, state, remark);
    }

    public TTaskToService clone(TTaskToService tTaskToServiceIn) {
        // Builds a new unsaved object with a fresh cuid and the fields listed below copied from
        // the input; the caller must insert it, and tTaskToServiceIn must not be null.
        TTaskToService tTaskToService = new TTaskToService();
        tTaskToService.setCuid();
        tTaskToService.setDueTime(tTaskToServiceIn.getDueTime());
        tTaskToService.setLabelCn(tTaskToServiceIn.getLabelCn());
        tTaskToService.setRelatedOrderCuid(tTaskToServiceIn.getRelatedOrderCuid());
        tTaskToService.setRelatedOrderDetailCuid(tTaskToServiceIn.getRelatedOrderDetailCuid());
        tTaskToService.setRelatedServiceCuid(tTaskToServiceIn
                .getRelatedServiceCuid());
        tTaskToService.setRelatedServiceType(tTaskToServiceIn.getRelatedServiceType());
        tTaskToService.setRelatedSheetCuid(tTaskToServiceIn.getRelatedSheetCuid());
        tTaskToService.setRelatedTaskCuid(tTaskToServiceIn.getRelatedTaskCuid());
        tTaskToService.setRemark(tTaskToServiceIn.getRemark());
        tTaskToService.setSortNo(tTaskToServiceIn.getSortNo());
        tTaskToService.setState(tTaskToServiceIn.getState());
        return tTaskToService;
    }

    /**
     * @param tTaskToServiceDAO
     *            the tTaskToServiceDAO to set
     */
    public void settTaskToServiceDAO(TTaskToServiceDAO tTaskToServiceDAO) {
        // Setter used to inject the DAO; it must run before any other method.
        this.tTaskToServiceDAO = tTaskToServiceDAO;
    }

    public TTaskToServiceDAO gettTaskToServiceDAO() {
        return tTaskToServiceDAO;
    }

    /**
     * 查询产品下有没有包含了调度单被驳回的任务服务
     *
     * @param productcuid
     * @return
     */
    public List<TTaskToService> getTaskServiceByProduct(String productcuid, String ordercuid) {
        // Forwards both ids to the DAO without checks; either may be null.
        return tTaskToServiceDAO.getTaskServiceByProduct(productcuid, ordercuid);
    }

    public List<TTaskToService> getTaskServiceByProductWithOutOpt(String productcuid, String ordercuid) {
        return tTaskToServiceDAO.getTaskServiceByProductWithOutOpt(productcuid, ordercuid);
    }

    /**
     * 根据taskId获取最晚的任务时间
     *
     * @param taskId
     * @return
     */
    public Map<String, Object> getMaxDueTimeByTaskId(String taskId) {
        // The DAO builds the returned map; its keys are set by that query.
        return tTaskToServiceDAO.getMaxDueTimeByTaskId(taskId);
    }

    /**
     * 根据ID集合获取最晚的任务时间
     * 
     * @param cuids
     * @return
     */
    public Map<String, Object> getMaxDueTimeByIds(List<String> cuids) {
        return tTaskToServiceDAO.getMaxDueTimeByIds(cuids);
    }

    public List<TTaskToService> getRunTaskServiceByTaskCuids(CommonCuids commonCuids) {
        // commonCuids is checked before the DAO query.
        Assert.notNull(commonCuids);
        return tTaskToServiceDAO.getRunTaskServiceByTaskCuids(commonCuids);
    }
}
