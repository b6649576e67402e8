/*
 * Runs ApproveAdapter and ApproveServer end to end over HTTP against an in-memory approval service
 * that is started once for the class on a free loopback port. In that service, yccontract and
 * ycbuyoffer have a two-step process (approve1, then approve2), and other bill types such as
 * ycbidtalk have none. The service state is shared by every test, so each test builds its request
 * through arv with its own tenant id and starts bills with random ids. Most tests start a contract
 * through start, fetch its single open task by business key, then complete, reject, delete or
 * query it. They check both the results and the exact ServiceException messages on the failure
 * paths.
 */
package org.selnoto.common.bpm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.selnoto.common.domain.ServiceException;
import org.selnoto.common.utils.IDGenerator;
import org.selnoto.stubs.ApprovalServiceStub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.yonyou.cpu.commons.domain.bpm.ApproveRestVO;
import com.yonyou.cpu.commons.domain.bpm.HistoricTaskInstanceResponse;
import com.yonyou.cpu.commons.domain.bpm.RejectCheckResultRespnse;

/**
 * 审批作业，对着 stubs/ 中的审批服务替身
 */
public class ApproveAdapterTest {

    /**
     * Started by startService before any test and stopped by stopService after all of them.
     */
    private static HttpServer server;
    /**
     * Built from the port that was actually bound, since port 0 lets the service pick one; every
     * request goes here.
     */
    private static String baseUrl;
    /**
     * JUnit creates a new test object for each test method, so each test gets its own adapter.
     */
    private final ApproveAdapter adapter = new ApproveAdapter();

    /**
     * Bill bean handed to the adapter; its property types are the cases
     * startProcessSendsTypedVariables checks, one variable type per Java type.
     */
    public static class Contract {
        private String code;
        private BigDecimal amount;
        private Long quantity;
        private Integer level;
        private Date signDate;
        private Boolean urgent;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public Long getQuantity() {
            return quantity;
        }

        public void setQuantity(Long quantity) {
            this.quantity = quantity;
        }

        public Integer getLevel() {
            return level;
        }

        public void setLevel(Integer level) {
            this.level = level;
        }

        public Date getSignDate() {
            return signDate;
        }

        public void setSignDate(Date signDate) {
            this.signDate = signDate;
        }

        public Boolean getUrgent() {
            return urgent;
        }

        public void setUrgent(Boolean urgent) {
            this.urgent = urgent;
        }
    }

    @BeforeClass
    public static void startService() throws Exception {
        // Port 0 means any free port; only the two listed bill types get an approval process.
        server = ApprovalServiceStub.start(0, "yccontract,ycbuyoffer");
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopService() {
        // Zero is the delay in seconds, so the server stops at once.
        server.stop(0);
    }

    /**
     * Fills every field the server calls check; serverChecksBeforeCall shows that missing
     * billType, tenantId and userCode are rejected. zhangsan is the approver the history records
     * unless a test changes userCode.
     */
    private static ApproveRestVO arv(String tenantId) {
        ApproveRestVO arv = new ApproveRestVO();
        arv.setBaseUrl(baseUrl);
        arv.setAppid("cpu");
        arv.setBillType(BillTypeEnum.CONTRACT.getCode());
        arv.setTenantId(tenantId);
        arv.setUserCode("zhangsan");
        return arv;
    }

    /** 发起一张合同的审批，返回 businessKey */
    private String start(ApproveRestVO arv) {
        // A random UUID keeps business keys apart across tests, because tasks and history are
        // found by business key alone, whatever the tenant.
        String billId = IDGenerator.generate();
        Contract contract = new Contract();
        contract.setCode("HT-1");
        assertTrue(adapter.startProcessByBillInfo(arv, BillTypeEnum.CONTRACT, billId, contract, Contract.class));
        return BillTypeEnum.CONTRACT.getCode() + "&" + billId;
    }

    /**
     * Lists the running instances for the arv's bill type and tenant and requires exactly one, so
     * every caller uses a tenant of its own. The instance's variables are then indexed by name.
     */
    private static Map<String, JSONObject> variablesOf(ApproveRestVO arv, String billId) throws Exception {
        JSONArray instances = new ApproveServer().queryProcessInstanceList(arv).getJSONArray("data");
        assertEquals(1, instances.size());
        assertEquals("yccontract&" + billId, instances.getJSONObject(0).getString("businessKey"));
        Map<String, JSONObject> variables = new HashMap<>();
        for (Object variable : instances.getJSONObject(0).getJSONArray("variables")) {
            variables.put(((JSONObject) variable).getString("name"), (JSONObject) variable);
        }
        return variables;
    }

    /**
     * Compares both the type tag and the value as fastjson parsed it, so JSON 3 arrives as Integer
     * 3 and a decimal arrives as BigDecimal. BigDecimal equality also compares scale, so "12.50"
     * must not come back as 12.5.
     */
    private static void assertVariable(Map<String, JSONObject> variables, String name, String type, Object value) {
        assertEquals(name, type, variables.get(name).getString("type"));
        assertEquals(name, value, variables.get(name).get("value"));
    }

    @Test
    public void startProcessSendsTypedVariables() throws Exception {
        Contract contract = new Contract();
        contract.setCode("HT-9");
        contract.setAmount(new BigDecimal("12.50"));
        contract.setQuantity(3L);
        contract.setLevel(2);
        contract.setSignDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-04 05:06:07"));
        contract.setUrgent(true);

        // Each of the three starts uses its own tenant, so variablesOf finds exactly one instance
        // each time.
        ApproveRestVO arv = arv("t-start-all");
        adapter.startProcessByBillInfo(arv, BillTypeEnum.CONTRACT, "b1", contract, Contract.class);
        Map<String, JSONObject> variables = variablesOf(arv, "b1");
        // All six properties are set, so all six become variables.
        assertEquals(6, variables.size());
        assertVariable(variables, "code", "string", "HT-9");
        assertVariable(variables, "amount", "double", new BigDecimal("12.50"));
        assertVariable(variables, "quantity", "long", 3);
        assertVariable(variables, "level", "int", 2);
        // A Date is sent as a string in the "yyyy-MM-dd HH:mm:ss" pattern, not as a number.
        assertVariable(variables, "signDate", "string", "2026-03-04 05:06:07");
        // The boolean type is kept, but its value is the text "true".
        assertVariable(variables, "urgent", "boolean", "true");

        ApproveRestVO named = arv("t-start-named");
        // level is named in the field set but is null, and it is dropped. amount, signDate and
        // urgent are not named and are left out, which leaves only code and quantity.
        contract.setLevel(null);
        adapter.startProcessByBillInfo(named, BillTypeEnum.CONTRACT, "b2", contract, Contract.class,
                new HashSet<>(Arrays.asList("code", "quantity", "level")));
        assertEquals(new HashSet<>(Arrays.asList("code", "quantity")), variablesOf(named, "b2").keySet());

        ApproveRestVO second = arv("t-start-2");
        contract.setLevel(2);
        // The second start method tags both Long and Integer as "integer", unlike the first, which
        // uses "long" and "int".
        adapter.startProcessByBillInfo2(second, BillTypeEnum.CONTRACT, "b3", contract, Contract.class);
        variables = variablesOf(second, "b3");
        assertVariable(variables, "quantity", "integer", 3);
        assertVariable(variables, "level", "integer", 2);
        assertVariable(variables, "signDate", "string", "2026-03-04 05:06:07");
    }

    @Test
    public void startProcessWithoutProcessFails() {
        // TALKS is ycbidtalk, which has no process; the service's own errormsg becomes the
        // exception message word for word, even with a null bill and class.
        ApproveRestVO arv = arv("t-none");
        arv.setBillType(BillTypeEnum.TALKS.getCode());
        assertEquals("单据类型[ycbidtalk]没有审批流程", assertThrows(ServiceException.class,
                () -> adapter.startProcessByBillInfo2(arv, BillTypeEnum.TALKS, "b1", null, null)).getMessage());
    }

    @Test
    public void currentTask() {
        ApproveRestVO arv = arv("t-task");
        // With no open task for the key, the adapter throws instead of returning empty.
        assertEquals("待办为空", assertThrows(ServiceException.class,
                () -> adapter.queryCurrentTaskByCond(arv, "yccontract&none")).getMessage());
        String businessKey = start(arv);
        String billId = businessKey.substring(businessKey.indexOf('&') + 1);
        assertFalse(adapter.queryCurrentTaskByCond(arv, businessKey).isEmpty());
        // Starting the same bill id again gives a second instance with the same business key, so
        // two tasks are open and the lookup refuses to choose one.
        adapter.startProcessByBillInfo(arv, BillTypeEnum.CONTRACT, billId, null, null);
        assertEquals("当前单据当前用户存在多个待办", assertThrows(ServiceException.class,
                () -> adapter.queryCurrentTaskByCond(arv, businessKey)).getMessage());
    }

    @Test
    public void approveTwiceThenHistory() {
        ApproveRestVO arv = arv("t-approve");
        String businessKey = start(arv);
        // A blank opinion (here a single space) is rejected.
        assertEquals("请输入审批意见", assertThrows(ServiceException.class,
                () -> adapter.completeTaskByBillInfo(arv, adapter.queryCurrentTaskByCond(arv, businessKey), " ")).getMessage());
        // After the first step, approve2 is opened and the instance keeps running, giving "2",
        // which BillStatusEnumTest maps to 审批中. The second completion ends the instance and gives
        // "1".
        assertEquals("2", adapter.completeTaskByBillInfo(arv, adapter.queryCurrentTaskByCond(arv, businessKey), "部门同意"));
        // The service records the request's userCode as assignee, so switching it makes lisi the
        // approver of step two.
        arv.setUserCode("lisi");
        assertEquals("1", adapter.completeTaskByBillInfo(arv, adapter.queryCurrentTaskByCond(arv, businessKey), "领导同意"));

        // History comes newest first: index 0 is approve2 by lisi, and index 1 is approve1 by
        // zhangsan.
        HistoricTaskInstanceResponse[] history = adapter.queryHistoryTaskByCond(arv, businessKey);
        assertEquals(2, history.length);
        assertEquals("approve2", history[0].getTaskDefinitionKey());
        assertEquals("lisi", history[0].getAssignee());
        assertEquals("领导同意", history[0].getComment());
        assertEquals("部门审批", history[1].getName());
        assertEquals("zhangsan", history[1].getAssignee());
        assertEquals("部门同意", history[1].getComment());
        // An unknown task id fails in the service, and the adapter wraps the failure with the
        // "服务调用失败：" prefix and its own text.
        assertEquals("服务调用失败：审批待办远程调用失败", assertThrows(ServiceException.class,
                () -> adapter.completeTaskByBillInfo(arv, "no-task", "同意")).getMessage());
    }

    @Test
    public void rejectToFirstStep() {
        ApproveRestVO arv = arv("t-reject");
        String businessKey = start(arv);
        // At approve1 there is no earlier user step, so the reject list is empty and rejecting to
        // approve2, not yet reached, fails.
        assertTrue(adapter.queryRejectTaskByCond(arv, businessKey).getActivities().isEmpty());
        assertEquals("服务调用失败：驳回远程调用失败", assertThrows(ServiceException.class,
                () -> adapter.rejectTask(arv, businessKey, "approve2", "退回")).getMessage());
        adapter.completeTaskByBillInfo(arv, adapter.queryCurrentTaskByCond(arv, businessKey), "同意");

        RejectCheckResultRespnse reject = adapter.queryRejectTaskByCond(arv, businessKey);
        assertEquals(1, reject.getActivities().size());
        assertEquals("approve1", reject.getActivities().get(0).getId());
        assertEquals("部门审批", reject.getActivities().get(0).getName());
        // Rejecting back to approve1 closes the open approve2 task and reopens approve1, so the
        // bill is again "2", in approval.
        assertEquals("2", adapter.rejectTask(arv, businessKey, "approve1", "金额有误"));

        String instanceId = adapter.getProcessInstance(arv, businessKey).getString("processInstanceId");
        JSONObject highlights = JSON.parseObject(
                adapter.taskProcessImgHighlights(arv, instanceId).get("data").getTextValue());
        assertEquals(Collections.singletonList("approve1"), highlights.getJSONArray("activeActivities"));
        // The newest closed task is approve2, closed by the rejection, so its comment is the
        // rejection reason.
        assertEquals("金额有误", adapter.queryHistoryTaskByCond(arv, businessKey)[0].getComment());
    }

    @Test
    public void findAndDeleteInstance() {
        ApproveRestVO arv = arv("t-delete");
        String businessKey = start(arv);
        JSONObject instance = adapter.getProcessInstance(arv, businessKey);
        // The definition id is bill type plus ":1", one definition per enabled type.
        assertEquals("yccontract:1", instance.getString("processDefinitionId"));
        adapter.deleteProcessInstance(arv, businessKey);
        // After deletion the lookup throws rather than returning null, and a second delete fails
        // with the wrapped message.
        assertEquals("查询流程实例为空", assertThrows(ServiceException.class,
                () -> adapter.getProcessInstance(arv, businessKey)).getMessage());
        assertEquals("服务调用失败：删除流程实例调用失败", assertThrows(ServiceException.class,
                () -> adapter.deleteProcessInstance(arv, businessKey)).getMessage());
    }

    @Test
    public void historyUrls() {
        ApproveRestVO arv = arv("t-url");
        String businessKey = start(arv);
        String instanceId = adapter.getProcessInstance(arv, businessKey).getString("processInstanceId");
        // The instance URL ends with the service's instance id; the process URL is built from
        // tenant and bill type.
        assertEquals(baseUrl + "/approve/history/" + instanceId,
                adapter.queryHistoryProcessInstanceUrl(arv, businessKey).getString("url"));
        assertEquals(baseUrl + "/approve/history?tenantId=t-url&billType=yccontract",
                adapter.queryHistoryProcessUrl(arv).getString("url"));
        assertEquals("服务调用失败：查询审批历史图像展示的url调用失败", assertThrows(ServiceException.class,
                () -> adapter.queryHistoryProcessInstanceUrl(arv, "yccontract&none")).getMessage());
    }

    @Test
    public void diagram() {
        ApproveRestVO arv = arv("t-img");
        String businessKey = start(arv);
        JSONObject instance = adapter.getProcessInstance(arv, businessKey);
        String instanceId = instance.getString("processInstanceId");
        JSONObject diagram = JSON.parseObject(adapter.taskProcessImg(arv,
                instance.getString("processDefinitionId"), instanceId).get("data").getTextValue());
        // There are four activities (start, approve1, approve2, end) and three flows between
        // neighbours, so flow 2 runs from approve2 to end.
        assertEquals(4, diagram.getJSONArray("activities").size());
        assertEquals("approve2", diagram.getJSONArray("sequenceFlows").getJSONObject(2).getString("source"));

        adapter.completeTaskByBillInfo(arv, adapter.queryCurrentTaskByCond(arv, businessKey), "同意");
        JSONObject highlights = JSON.parseObject(
                adapter.taskProcessImgHighlights(arv, instanceId).get("data").getTextValue());
        // After one approval, start and approve1 are completed and approve2 is the active step.
        assertEquals(Arrays.asList("start", "approve1"), highlights.getJSONArray("completedActivities"));
        assertEquals(Collections.singletonList("approve2"), highlights.getJSONArray("activeActivities"));
        assertTrue(assertThrows(ServiceException.class,
                () -> adapter.taskProcessImg(arv, "ycbuyoffer:1", instanceId)).getMessage().startsWith("服务调用失败："));
    }

    @Test
    public void approveProcessEnable() throws Exception {
        ApproveRestVO arv = arv("t-enable");
        assertTrue(adapter.isApproveProcessEnable(arv));
        arv.setBillType(BillTypeEnum.TALKS.getCode());
        assertFalse(adapter.isApproveProcessEnable(arv));
        arv.setBaseUrl("");
        // An empty gateway URL makes the check throw instead of answering false.
        assertThrows(ServiceException.class, () -> adapter.isApproveProcessEnable(arv));

        Map<String, Boolean> enable = adapter.isBatchApproveProcessEnable(arv("t-enable"),
                Arrays.asList("yccontract", " ycbuyoffer ", "ycbidtalk"));
        assertEquals(3, enable.size());
        assertTrue(enable.get("yccontract"));
        assertTrue(enable.get("ycbuyoffer"));
        assertFalse(enable.get("ycbidtalk"));
    }

    @Test
    public void serverCalls() throws Exception {
        ApproveServer approve = new ApproveServer();
        ApproveRestVO arv = arv("t-server");
        // ApproveServer returns the raw service JSON; a null second argument still lists the one
        // definition for yccontract.
        JSONArray definitions = approve.queryProcessDefineList(arv, null).getJSONArray("data");
        assertEquals(1, definitions.size());
        assertEquals("yccontract:1", definitions.getJSONObject(0).getString("id"));
        assertEquals("yccontract", definitions.getJSONObject(0).getString("key"));

        String businessKey = start(arv);
        assertEquals(1, approve.queryProcessInstanceList(arv).getJSONArray("data").size());
        // Recalling from approve1 lists the user steps other than the current one, here only
        // approve2.
        JSONArray jump = approve.recallTask(arv, adapter.queryCurrentTaskByCond(arv, businessKey)).getJSONArray("activities");
        assertEquals(1, jump.size());
        assertEquals("approve2", jump.getJSONObject(0).getString("id"));
        // Unlike the adapter, ApproveServer throws the service message as is, with no "服务调用失败："
        // prefix.
        assertEquals("待办任务[no-task]不存在", assertThrows(Exception.class,
                () -> approve.recallTask(arv, "no-task")).getMessage());
    }

    @Test
    public void serverChecksBeforeCall() throws Exception {
        ApproveServer approve = new ApproveServer();
        ApproveRestVO arv = arv("t-check");
        arv.setBaseUrl(" ");
        // A blank URL fails before any request is made.
        assertEquals("网关URL为空！！", assertThrows(Exception.class, () -> approve.queryTasks(arv, null)).getMessage());
        ApproveRestVO empty = new ApproveRestVO();
        empty.setBaseUrl(baseUrl);
        JSONObject invalid = approve.queryProcessInstanceList(empty);
        assertFalse(invalid.getBooleanValue("success"));
        // Missing fields don't throw here; all the missing-field messages are joined in the order
        // billType, tenantId, userCode into a failed result.
        assertEquals("billType不能为空！tenantId不能为空！userCode不能为空！", invalid.getString("errormsg"));
        empty.setBillType("yccontract");
        empty.setTenantId("t-check");
        // isApproveProcessEnable throws instead, naming only the field still missing.
        assertEquals("userCode不能为空！", assertThrows(Exception.class,
                () -> approve.isApproveProcessEnable(empty)).getMessage());
    }
}
