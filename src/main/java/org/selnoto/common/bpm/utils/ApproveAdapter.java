/*
 * Wraps a remote approval workflow client, held in the approve field, for business bills: it
 * starts a process from a bill's properties, completes or rejects the current task, reads the
 * process instance and task history, deletes instances, fetches diagram JSON and checks whether
 * approval is enabled per bill type. Most lookups first turn a businessKey into a process instance
 * id through getProcessInstance, and task operations find the single pending task through
 * queryCurrentTaskByCond. Remote failures are logged and rethrown as ServiceException with a fixed
 * message. The date formatter, JSON helper and client are instance fields shared by every call on
 * the same adapter.
 */
package org.selnoto.common.bpm.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yonyou.cpu.commons.domain.bpm.ApproveRestVO;
import com.yonyou.cpu.commons.domain.bpm.HistoricTaskInstanceResponse;
import com.yonyou.cpu.commons.domain.bpm.RejectCheckResultRespnse;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.selnoto.common.domain.ServiceException;
import org.selnoto.common.utils.fastjson.JsonFastUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cglib.core.ReflectUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 审批通用业务处理适配器
 * 包括发起审批,删除流程,完成审批,驳回审批,查询代办,查询流水,查询执行环节,查询实例对应的图片信息
 *
 */
@SuppressWarnings("rawtypes")
public class ApproveAdapter {
    private static final Logger logger = LoggerFactory.getLogger(ApproveAdapter.class);
    /**
     * Turns JSON strings from the remote service into response objects in the reject-check and
     * history queries.
     */
    private JsonResultUtil jrUtil = new JsonResultUtil();
    /**
     * Every remote operation goes through this client; because the field is public, callers can
     * swap the instance an adapter uses.
     */
    public ApproveServer approve = new ApproveServer();
    public static final String prefix = "cpu_";
    /**
     * Formats Date property values as "yyyy-MM-dd HH:mm:ss" strings before they are sent as
     * process variables.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 通用发起审批方法
     *
     * @param arv      审批接口参数信息,该参数必须由外部进行赋值，所有参数均不能为空
     * @param billType 业务类型枚举
     * @param billId   单据id
     * @param bill     业务实体对象
     * @param clazz    业务实体对象的类
     */

    public boolean startProcessByBillInfo(ApproveRestVO arv, BillTypeEnum billType, String billId, Object bill,
            Class clazz) {
        // Passing null as the field set means no filter, so every bean property with a non-null
        // value is exported.
        return startProcessByBillInfo(arv, billType, billId, bill, clazz, null);
    }

    public boolean startProcessByBillInfo(ApproveRestVO arv, BillTypeEnum billType, String billId, Object bill,
            Class clazz, Set<String> fieldNames) {
        // 流程审批单据id
        JSONObject conditions = new JSONObject();
        // The process business key joins the bill type code and bill id with "&"; a code "X01" and
        // id "1001" give "X01&1001".
        conditions.put("businessKey", billType.getCode() + "&" + billId);
        // 取业务实体中所有有效的属性，调用时需要在实体中加上字段
        JSONArray variables = new JSONArray();
        if (bill != null && clazz != null) {
            // The value is read straight from the declared field found by name, not through the
            // getter, so a property with no field of the same name yields null and is skipped.
            PropertyDescriptor[] pd = ReflectUtils.getBeanProperties(clazz);
            for (int i = 0; i < pd.length; i++) {
                String name = pd[i].getName();
                // A null or empty set exports all properties; otherwise only listed names pass, so
                // {"amount"} exports just amount.
                if (fieldNames == null || fieldNames.size() <= 0 || fieldNames.contains(name)) {// 未指定或者包含在指定中
                    Class type = pd[i].getPropertyType();
                    Object value = null;
                    Field property = ReflectionUtils.findField(clazz, name);
                    if (property != null) {
                        ReflectionUtils.makeAccessible(property);
                        value = ReflectionUtils.getField(property, bill);
                    }
                    // Null values are left out entirely, so the variable list holds only the
                    // bill's populated fields.
                    if (value != null) {
                        JSONObject variable = new JSONObject();
                        variable.put("name", name);
                        // Each variable carries a type tag for the workflow engine; dates are sent
                        // as formatted strings tagged "string".
                        if (type.equals(Date.class)) {
                            variable.put("type", "string");
                            variable.put("value", sdf.format(value));
                        } else if (type.equals(BigDecimal.class)) {
                            variable.put("type", "double");
                            variable.put("value", value);
                        } else if (type.equals(Long.class)) {
                            variable.put("type", "long");
                            variable.put("value", value);
                        } else if (type.equals(Double.class)) {
                            variable.put("type", "double");
                            variable.put("value", value);
                        } else if (type.equals(Integer.class)) {
                            variable.put("type", "int");
                            variable.put("value", value);
                        } else if (type.equals(String.class)) {
                            variable.put("type", "string");
                            variable.put("value", value);
                        } else {
                            // Any other type is tagged with its lowercased simple name and a
                            // string value; a primitive int property with value 5 becomes type
                            // "int" and value "5", a Boolean becomes "boolean" and "true".
                            variable.put("type", type.getSimpleName().toLowerCase());
                            variable.put("value", value.toString());
                        }
                        variables.add(variable);
                    }
                }
            }
        }
        // Logging sits in its own try so a failure while serializing arv for the log never stops
        // the process from starting.
        try {// 方便在日志中进行错误排查
            logger.info("ApproveRestVO:{}", JsonFastUtil.toJson(arv));
            logger.info("conditions:{}", conditions);
            logger.info("variables:{}", variables);
        } catch (Exception ex) {
        }

        // The method returns true on success and never false; any exception from the client
        // becomes a ServiceException carrying only the original message.
        try {
            approve.startProcess(arv, conditions, variables);
            return true;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage());
        }

    }

    /**
     * Same flow as startProcessByBillInfo without the field filter, except Long and Integer are
     * both tagged "integer" and arv is logged through fastjson directly.
     */
    public boolean startProcessByBillInfo2(ApproveRestVO arv, BillTypeEnum billType, String billId, Object bill,
            Class clazz) {
        // 流程审批单据id
        JSONObject conditions = new JSONObject();
        conditions.put("businessKey", billType.getCode() + "&" + billId);
        // 取业务实体中所有有效的属性，调用时需要在实体中加上字段
        JSONArray variables = new JSONArray();
        if (bill != null && clazz != null) {
            PropertyDescriptor[] pd = ReflectUtils.getBeanProperties(clazz);
            for (int i = 0; i < pd.length; i++) {
                String name = pd[i].getName();
                Class type = pd[i].getPropertyType();
                Object value = null;
                Field property = ReflectionUtils.findField(clazz, name);
                if (property != null) {
                    ReflectionUtils.makeAccessible(property);
                    value = ReflectionUtils.getField(property, bill);
                }
                if (value != null) {
                    JSONObject variable = new JSONObject();
                    variable.put("name", name);
                    if (type.equals(Date.class)) {
                        variable.put("type", "string");
                        variable.put("value", sdf.format(value));
                    } else if (type.equals(BigDecimal.class)) {
                        variable.put("type", "double");
                        variable.put("value", value);
                    } else if (type.equals(Long.class)) {
                        variable.put("type", "integer");
                        variable.put("value", value);
                    } else if (type.equals(Double.class)) {
                        variable.put("type", "double");
                        variable.put("value", value);
                    } else if (type.equals(Integer.class)) {
                        variable.put("type", "integer");
                        variable.put("value", value);
                    } else if (type.equals(String.class)) {
                        variable.put("type", "string");
                        variable.put("value", value);
                    } else {
                        variable.put("type", type.getSimpleName().toLowerCase());
                        variable.put("value", value.toString());
                    }
                    variables.add(variable);
                }
            }
        }
        try {// 方便在日志中进行错误排查
            logger.info("ApproveRestVO:{}", JSON.toJSONString(arv));
            logger.info("conditions:{}", conditions);
            logger.info("variables:{}", variables);
        } catch (Exception ex) {
        }

        try {
            approve.startProcess(arv, conditions, variables);
            return true;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage());
        }

    }

    /**
     * 通用完成审批方法
     *
     * @param arv          审批接口参数信息,该参数必须由外部进行赋值，所有参数均不能为空
     * @param taskId       任务id
     * @param auditComment 审批意见
     */
    public String completeTaskByBillInfo(ApproveRestVO arv, String taskId, String auditComment) {
        // A null or whitespace-only comment is rejected before any remote call is made.
        if (auditComment == null || "".equals(auditComment.trim())) {
            throw new ServiceException("请输入审批意见");
        }
        // Completion always sends one variable named 同意 with value "Y", plus the comment as the
        // task message.
        JSONArray variables = new JSONArray();
        JSONObject variable = new JSONObject();
        variable.put("name", "同意");
        variable.put("type", "string");
        variable.put("value", "Y");
        variables.add(variable);
        JSONObject conditions = new JSONObject();
        conditions.put("variables", variables);
        conditions.put("message", auditComment);
        JSONObject result = null;
        try {
            result = approve.dealTask(arv, taskId, conditions);
        } catch (Exception e) {
            logger.error("服务调用失败：审批待办远程调用失败", e);
            throw new ServiceException("服务调用失败：审批待办远程调用失败", e);
        }
        // The result is taken from historicProcessInstance.endTime: a set end time means the whole
        // process finished, giving the approved status; otherwise the process is still running.
        String endTime = result.getJSONObject("historicProcessInstance").getString("endTime");
        // 返回审批状态
        if (endTime != null) {
            return BillStatusEnum.APPROVED.getCode();
        } else {
            return BillStatusEnum.APPROVIND.getCode();
        }
    }

    /**
     * 查询当前待办任务
     *
     * @param arv         审批接口参数信息,该参数必须由外部进行赋值，所有参数均不能为空
     * @return taskId
     */
    public String queryCurrentTaskByCond(ApproveRestVO arv, String businessKey) {
        JSONObject conditions = new JSONObject();
        // Tasks are looked up by the process instance business key, the same key format the start
        // methods build.
        conditions.put("processInstanceBusinessKey", businessKey);
        JSONObject result = null;
        try {
            result = approve.queryTasks(arv, conditions);
        } catch (Exception e) {
            logger.error("服务调用失败：查询待办远程调用失败", e);
            throw new ServiceException("服务调用失败：查询待办远程调用失败", e);
        }
        JSONArray array = result.getJSONArray("data");
        if (array != null && array.size() == 1) {
            return array.getJSONObject(0).getString("id");
        } else if (array != null && array.size() != 0) {

            logger.error("当前单据当前用户存在多个待办");
            throw new ServiceException("当前单据当前用户存在多个待办");
        } else {
            logger.error("待办为空");
            throw new ServiceException("待办为空");
        }
    }

    /**
     * 查询流程实例id
     *
     * @param arv         审批接口参数信息,该参数必须由外部进行赋值，所有参数均不能为空
     * @return processInstanceId
     */
    private String getProcessInstanceId(ApproveRestVO arv, String businessKey) {
        // Throws the lookup's ServiceException when no instance matches the business key.
        JSONObject instance = getProcessInstance(arv, businessKey);
        return instance.getString("processInstanceId");
    }

    /**
     * 查看当前待办任务可以驳回的节点
     *
     * @param arv         审批接口参数信息,该参数必须由外部进行赋值，所有参数均不能为空
     */
    public RejectCheckResultRespnse queryRejectTaskByCond(ApproveRestVO arv, String businessKey) {
        // The current task must resolve first, so this fails the same way queryCurrentTaskByCond
        // does when there are zero or several tasks.
        String taskId = queryCurrentTaskByCond(arv, businessKey);
        JSONObject result = null;
        try {
            result = approve.queryCanRejectActivities(arv, taskId);
        } catch (Exception e) {
            logger.error("服务调用失败：查询可驳回活动远程调用失败", e);
            throw new ServiceException("服务调用失败：查询可驳回活动远程调用失败", e);
        }
        RejectCheckResultRespnse r = null;
        // Only a response with success true is mapped, after the success flag is removed so the
        // remaining fields alone go to the response type; otherwise null is returned.
        if (result.getBooleanValue("success")) {
            result.remove("success");
            r = jrUtil.toObject(result.toString(), RejectCheckResultRespnse.class);
        }

        return r;
    }

    /**
     * 查询历史任务
     *
     * @param arv         审批接口参数信息,该参数必须由外部进行赋值，所有参数均不能为空
     * @return HistoricTaskInstanceResponse[]
     */
    public HistoricTaskInstanceResponse[] queryHistoryTaskByCond(ApproveRestVO arv, String businessKey) {
        // The instance id is resolved first and sent alongside the business key, so a key with no
        // matching instance fails before the history query.
        String instanceId = getProcessInstanceId(arv, businessKey);
        JSONObject conditions = new JSONObject();
        conditions.put("processBusinessKey", businessKey);
        conditions.put("processInstanceId", instanceId);
        // Requests only finished tasks, with comments and participants, sorted by end time
        // descending so the newest step comes first.
        conditions.put("finished", true);
        conditions.put("returnTaskComment", true);
        conditions.put("returnParticipants", true);
        conditions.put("sort", "endTime");
        conditions.put("order", "desc");
        JSONObject result = null;
        try {
            result = approve.queryHistoryTaskInstances(arv, conditions);
        } catch (Exception e) {
            logger.error("服务调用失败：查询历史任务远程调用失败", e);
            throw new ServiceException("服务调用失败：查询历史任务远程调用失败", e);
        }
        JSONArray array = result.getJSONArray("data");
        int len = array.size();
        HistoricTaskInstanceResponse[] hisTasks = new HistoricTaskInstanceResponse[len];
        for (int i = 0; i < len; i++) {
            // Each entry is mapped separately; when an assignee participant is present its name
            // replaces the assignee field for display.
            hisTasks[i] = jrUtil.toObject(array.get(i).toString(), HistoricTaskInstanceResponse.class);
            if (hisTasks[i].getAssigneeParticipant() != null) {
                hisTasks[i].setAssignee(hisTasks[i].getAssigneeParticipant().getName());
            }
        }

        return hisTasks;
    }

    /**
     * 驳回任务
     *
     * @param arv         审批接口参数信息,该参数必须由外部进行赋值，所有参数均不能为空
     * @param businessKey 业务数据库主键
     * @param activityId  节点编码
     * @param comment     审核意见
     */
    public String rejectTask(ApproveRestVO arv, String businessKey, String activityId, String comment) {
        // The whole body is inside one try, so a failed instance lookup or a returned error
        // message is rewrapped into the generic reject failure message.
        try {
            // 根据业务数据库主键查询流程实例ID
            String processInstanceId = getProcessInstanceId(arv, businessKey);
            JSONObject requestBody = new JSONObject();
            requestBody.put("activityId", activityId);
            // The reviewer's comment is sent as jumpOrigin together with the target activity id.
            requestBody.put("jumpOrigin", comment);
            // 实例id
            JSONObject result = approve.rejectToActivity(arv, requestBody, processInstanceId);
            // An errormsg that is blank or exactly "ok" counts as success; any other text is
            // raised as an error and then wrapped below.
            if (StringUtils.isNotBlank(result.getString("errormsg"))
                    && !result.getString("errormsg").equals("ok")) {
                throw new Exception(result.getString("errormsg"));
            }
            // A reject sends the bill back into the flow, so the in-progress status is returned
            // rather than an end state.
            return BillStatusEnum.APPROVIND.getCode();
        } catch (Exception e) {
            logger.error("服务调用失败：驳回远程调用失败", e);
            throw new ServiceException("服务调用失败：驳回远程调用失败", e);
        }
    }

    /**
     * 根据业务数据库主键删除工作流实例
     *
     * @param arv         审批接口参数信息,该参数必须由外部进行赋值，所有参数均不能为空
     */
    public void deleteProcessInstance(ApproveRestVO arv, String businessKey) {
        try {
            // Resolves the instance id and deletes it; failures from either step end up as the
            // same delete error.
            String processInstanceId = getProcessInstanceId(arv, businessKey);
            approve.deleteProcessInstanceById(arv, processInstanceId);
        } catch (Exception e) {
            logger.error("服务调用失败：删除流程实例调用失败", e);
            throw new ServiceException("服务调用失败：删除流程实例调用失败", e);
        }
    }

    /**
     * 查询指定单据实例的审批历史流水url
     *
     * @param arv         审批接口参数信息,该参数必须由外部进行赋值，所有参数均不能为空
     * @return JSONObject
     */
    public JSONObject queryHistoryProcessInstanceUrl(ApproveRestVO arv, String businessKey) {
        try {
            // Passes the business key straight to the client without resolving an instance first.
            return approve.queryHistoryProcessInstanceUrl(arv, businessKey);
        } catch (Exception e) {
            logger.error("服务调用失败：查询审批历史图像展示的url调用失败", e);
            throw new ServiceException("服务调用失败：查询审批历史图像展示的url调用失败", e);
        }
    }

    /**
     * 查询当前企业的审批历史流水url
     *
     * @param arv 审批接口参数信息,该参数必须由外部进行赋值，所有参数均不能为空
     * @return JSONObject
     */
    public JSONObject queryHistoryProcessUrl(ApproveRestVO arv) {
        try {
            // Takes only arv, so the result depends on what arv identifies rather than on a single
            // bill.
            return approve.queryHistoryProcessUrl(arv);
        } catch (Exception e) {
            logger.error("服务调用失败：查询审批历史图像展示的url调用失败", e);
            throw new ServiceException("服务调用失败：查询审批历史图像展示的url调用失败", e);
        }
    }

    /**
     * 查询流程实例对象
     *
     * @param arv         审批接口参数信息,该参数必须由外部进行赋值，所有参数均不能为空
     * @param businessKey 业务数据库主键
     * @return JSONObject
     */
    public JSONObject getProcessInstance(ApproveRestVO arv, String businessKey) {
        JSONObject conditions = new JSONObject();
        // Queries historic instances by business key, then scans the data for an exact businessKey
        // match.
        conditions.put("processBusinessKey", businessKey);
        JSONObject result = null;
        try {
            result = approve.queryHistoryProcessInstances(arv, conditions);
        } catch (Exception e) {
            logger.error("服务调用失败：查询流程实例远程调用失败", e);
            throw new ServiceException("服务调用失败：查询流程实例远程调用失败", e);
        }
        JSONArray array = result.getJSONArray("data");
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                if (businessKey.equals(array.getJSONObject(i).getString("businessKey"))) {
                    JSONObject process = new JSONObject();
                    // Returns a new object with just two fields, renaming the remote "id" to
                    // processInstanceId; the first exact match wins.
                    process.put("processDefinitionId",
                            array.getJSONObject(i).getString("processDefinitionId"));
                    process.put("processInstanceId", array.getJSONObject(i).getString("id"));
                    return process;
                }
            }
        }
        // Reached when the data list is missing, empty or has no exact key match.
        logger.error("查询流程实例为空");
        throw new ServiceException("查询流程实例为空");
    }

    /**
     * 该接口为单独使用时使用，即前端js查询过一次接口之后可拿到ObjectNode中的值，采取分次调用
     * 获取流程定义对应的流程图json信息，以及流程实例对应的运行时json信息
     */
    public ObjectNode taskProcessImg(ApproveRestVO arv, String processDefinitionId, String processInstanceId) {
        // The remote JSON is stored as a string under "data" in a Jackson ObjectNode, so the front
        // end has to parse that string again.
        ObjectNode obj = new ObjectNode(JsonNodeFactory.instance);
        JSONObject result = null;
        try {
            result = approve.getProcessInstanceDiagramJson(arv, processDefinitionId, processInstanceId);
        } catch (Exception e) {
            logger.error("服务调用失败：获取流程定义对应的流程图json信息，以及流程实例对应的运行时json信息 远程调用失败", e);
            throw new ServiceException("服务调用失败：获取流程定义对应的流程图json信息，以及流程实例对应的运行时json信息 远程调用失败", e);
        }
        obj.put("data", result.toString());
        return obj;
    }

    /**
     * 该接口为单独使用时使用，即前端js查询过一次接口之后可拿到ObjectNode中的值，采取分次调用
     * 获取id对应的流程实例运行时状态json信息，即完成活动，运行时活动分类统计json信息
     */
    public ObjectNode taskProcessImgHighlights(ApproveRestVO arv, String processInstanceId) {
        // Same wrapping as taskProcessImg, here for the highlighted running and completed
        // activities of one instance.
        ObjectNode obj = new ObjectNode(JsonNodeFactory.instance);
        JSONObject result = null;
        try {
            result = approve.getHighlightsProcessInstance(arv, processInstanceId);
        } catch (Exception e) {
            logger.error("服务调用失败：获取id对应的流程实例运行时状态json信息，即完成活动，运行时活动分类统计json信息 远程调用失败", e);
            throw new ServiceException("服务调用失败：获取id对应的流程实例运行时状态json信息，即完成活动，运行时活动分类统计json信息 远程调用失败", e);
        }
        obj.put("data", result.toString());
        return obj;
    }

    /**
     * 判断单据是否开启审批
     */
    public boolean isApproveProcessEnable(ApproveRestVO arv) {
        // Remote failures are wrapped with a fixed message; nothing is logged here.
        try {
            return approve.isApproveProcessEnable(arv);
        } catch (Exception e) {
            throw new ServiceException("服务调用失败：判断单据是否开启审批 远程调用失败", e);
        }
    }

    /**
     * 批量判断单据是否开启审批
     *
     * @return 单据类型对应的审批流开启状况
     * @throws Exception
     */
    public Map<String, Boolean> isBatchApproveProcessEnable(ApproveRestVO arv, List<String> billTypes)
            throws Exception {
        // Bill types are trimmed and joined with commas; a blank entry still leaves its comma
        // slot, so ["A"," B ",""] becomes "A,B,".
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < billTypes.size(); i++) {
            if (StringUtils.isNotBlank(billTypes.get(i))) {
                data.append(billTypes.get(i).trim());
            }
            if (i < (billTypes.size() - 1)) {
                data.append(",");
            }
        }
        // This overwrites the billType on the caller's arv, which remains changed after the call
        // returns.
        arv.setBillType(data.toString());
        JSONObject result = approve.isBatchApproveProcessEnable(arv);
        // A false or missing success flag raises a plain Exception with the remote errormsg rather
        // than a ServiceException.
        if (!result.getBooleanValue("success")) {
            throw new Exception(result.getString("errormsg"));
        }
        Map<String, Boolean> billEnable = new HashMap<>();
        JSONArray billArray = result.getJSONArray("data");
        // Builds a billType-to-enabled map; a missing enable value reads as false, and a repeated
        // bill type keeps the last entry.
        for (int i = 0; i < billArray.size(); i++) {
            String billtype = billArray.getJSONObject(i).getString("billType");
            boolean enable = billArray.getJSONObject(i).getBooleanValue("enable");
            billEnable.put(billtype, enable);
        }
        return billEnable;
    }
}
