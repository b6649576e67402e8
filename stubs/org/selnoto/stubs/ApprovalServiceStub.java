package org.selnoto.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 审批（BPM）服务的替身（stand-in），不是真实的审批服务，只供测试和示例使用。
 * 按 ApproveServer 的调用写成，状态只在内存中，每个应答都由收到的请求算出。
 * 有流程的单据类型各有一个流程定义 "<单据类型>:1"：开始 -> approve1 部门审批 -> approve2 领导审批 -> 结束。
 * 启动：main 的参数为端口和有流程的单据类型，如 "8085 yccontract,ycbuyoffer"。
 *
 */
public class ApprovalServiceStub implements HttpHandler {

    private static final String PREFIX = "/approve/service/";
    private static final List<String> ACTIVITIES = Arrays.asList("start", "approve1", "approve2", "end");
    private static final Map<String, String> USER_TASKS = new LinkedHashMap<>();

    static {
        USER_TASKS.put("approve1", "部门审批");
        USER_TASKS.put("approve2", "领导审批");
    }

    private final Set<String> billTypes;
    private final Map<String, JSONObject> instances = new LinkedHashMap<>();
    private final Map<String, JSONObject> tasks = new LinkedHashMap<>();
    private int nextId = 1;

    public ApprovalServiceStub(Set<String> billTypes) {
        this.billTypes = billTypes;
    }

    /**
     * 在本机回环地址上启动，port 为 0 时取空闲端口
     */
    public static HttpServer start(int port, String billTypes) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, new ApprovalServiceStub(new HashSet<>(Arrays.asList(billTypes.split(",")))));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("审批服务替身已启动：http://localhost:" + server.getAddress().getPort() + "，有流程的单据类型：" + args[1]);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer;
        try {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            answer = answer(exchange.getRequestURI().getPath().substring(PREFIX.length()), request, base);
            answer.put("success", true);
        } catch (IllegalArgumentException e) {
            answer = new JSONObject();
            answer.put("success", false);
            answer.put("errormsg", e.getMessage());
        }
        byte[] body = JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private JSONObject answer(String path, JSONObject request, String base) {
        JSONObject data = request.getJSONObject("data") != null ? request.getJSONObject("data") : new JSONObject();
        JSONObject params = request.getJSONObject("params") != null ? request.getJSONObject("params") : new JSONObject();
        String billType = request.getString("billType");
        String tenantId = request.getString("tenantId");
        String userCode = request.getString("userCode");
        JSONObject out = new JSONObject();
        JSONArray list = new JSONArray();
        switch (path) {
            case "query/enable":
                out.put("enable", billTypes.contains(billType));
                return out;
            case "query/batch/enable":
                for (String type : billType.split(",")) {
                    JSONObject enable = new JSONObject();
                    enable.put("billType", type);
                    enable.put("enable", billTypes.contains(type));
                    list.add(enable);
                }
                break;
            case "query/process-definitions":
                if (billTypes.contains(billType)) {
                    JSONObject definition = new JSONObject();
                    definition.put("id", billType + ":1");
                    definition.put("key", billType);
                    definition.put("name", billType + "审批流程");
                    list.add(definition);
                }
                break;
            case "action/process": {
                if (!billTypes.contains(billType)) {
                    throw new IllegalArgumentException("单据类型[" + billType + "]没有审批流程");
                }
                JSONObject instance = new JSONObject();
                instance.put("id", String.valueOf(nextId++));
                instance.put("businessKey", data.getString("businessKey"));
                instance.put("processDefinitionId", billType + ":1");
                instance.put("billType", billType);
                instance.put("tenantId", tenantId);
                instance.put("starter", userCode);
                instance.put("variables", data.getJSONArray("variables"));
                instance.put("startTime", now());
                instance.put("endTime", null);
                instance.put("completed", new JSONArray());
                instance.getJSONArray("completed").add("start");
                instances.put(instance.getString("id"), instance);
                openTask(instance, "approve1");
                out.put("id", instance.getString("id"));
                return out;
            }
            case "query/process-instances":
                for (JSONObject instance : instances.values()) {
                    if (instance.get("endTime") == null && instance.getString("billType").equals(billType)
                            && instance.getString("tenantId").equals(tenantId)) {
                        list.add(pick(instance, "id", "businessKey", "processDefinitionId", "variables"));
                    }
                }
                break;
            case "query/historic-process-instances":
                for (JSONObject instance : instances.values()) {
                    if (instance.getString("businessKey").equals(data.getString("processBusinessKey"))) {
                        list.add(pick(instance, "id", "businessKey", "processDefinitionId", "startTime", "endTime"));
                    }
                }
                break;
            case "query/tasks":
                for (JSONObject task : tasks.values()) {
                    if (task.get("endTime") == null && instances.get(task.getString("processInstanceId"))
                            .getString("businessKey").equals(data.getString("processInstanceBusinessKey"))) {
                        list.add(pick(task, "id", "name", "taskDefinitionKey", "processInstanceId"));
                    }
                }
                break;
            case "action/task": {
                JSONObject task = findOpenTask(params.getString("taskId"));
                JSONObject instance = instances.get(task.getString("processInstanceId"));
                finishTask(task, userCode, data.getString("message"));
                String next = ACTIVITIES.get(ACTIVITIES.indexOf(task.getString("taskDefinitionKey")) + 1);
                if (USER_TASKS.containsKey(next)) {
                    openTask(instance, next);
                } else {
                    instance.put("endTime", now());
                    instance.getJSONArray("completed").add(next);
                }
                out.put("historicProcessInstance", pick(instance, "id", "endTime"));
                return out;
            }
            case "action/task/reject":
            case "action/task/jump": {
                String current = findOpenTask(params.getString("taskId")).getString("taskDefinitionKey");
                for (String activity : USER_TASKS.keySet()) {
                    boolean before = ACTIVITIES.indexOf(activity) < ACTIVITIES.indexOf(current);
                    if (path.endsWith("reject") ? before : !activity.equals(current)) {
                        list.add(activity(activity));
                    }
                }
                out.put("activities", list);
                return out;
            }
            case "action/activity/reject": {
                JSONObject instance = instance(params.getString("processInstanceId"));
                String activityId = data.getString("activityId");
                if (!USER_TASKS.containsKey(activityId) || !instance.getJSONArray("completed").contains(activityId)) {
                    throw new IllegalArgumentException("流程实例未经过环节[" + activityId + "]");
                }
                for (JSONObject task : openTasksOf(instance)) {
                    finishTask(task, userCode, data.getString("jumpOrigin"));
                }
                openTask(instance, activityId);
                return out;
            }
            case "delete/process-instance": {
                String id = instance(params.getString("processInstanceId")).getString("id");
                instances.remove(id);
                tasks.values().removeIf(task -> task.getString("processInstanceId").equals(id));
                return out;
            }
            case "query/historic-task-instances":
                // 同一实例同时只有一个待办，任务的创建顺序即完成顺序，倒序即最新完成的在前
                for (JSONObject task : tasks.values()) {
                    if (task.get("endTime") != null && task.getString("processInstanceId").equals(data.getString("processInstanceId"))) {
                        JSONObject history = pick(task, "id", "name", "taskDefinitionKey", "endTime", "comment");
                        JSONObject participant = new JSONObject();
                        participant.put("id", task.getString("assignee"));
                        participant.put("name", task.getString("assignee"));
                        history.put("assigneeParticipant", participant);
                        list.add(0, history);
                    }
                }
                break;
            case "query/process-instances/json": {
                JSONObject instance = instance(params.getString("processInstanceId"));
                if (!instance.getString("processDefinitionId").equals(params.getString("processDefinitionId"))) {
                    throw new IllegalArgumentException("流程定义[" + params.getString("processDefinitionId") + "]不是该实例的流程");
                }
                JSONArray flows = new JSONArray();
                for (int i = 0; i < ACTIVITIES.size(); i++) {
                    list.add(activity(ACTIVITIES.get(i)));
                    if (i > 0) {
                        JSONObject flow = new JSONObject();
                        flow.put("source", ACTIVITIES.get(i - 1));
                        flow.put("target", ACTIVITIES.get(i));
                        flows.add(flow);
                    }
                }
                out.put("activities", list);
                out.put("sequenceFlows", flows);
                return out;
            }
            case "query/process-instances/highlights": {
                JSONObject instance = instance(params.getString("processInstanceId"));
                for (JSONObject task : openTasksOf(instance)) {
                    list.add(task.getString("taskDefinitionKey"));
                }
                out.put("completedActivities", instance.getJSONArray("completed"));
                out.put("activeActivities", list);
                return out;
            }
            case "query/process-history":
                for (JSONObject instance : instances.values()) {
                    if (instance.getString("businessKey").equals(data.getString("processBusinessKey"))) {
                        out.put("url", base + "/approve/history/" + instance.getString("id"));
                        return out;
                    }
                }
                throw new IllegalArgumentException("单据[" + data.getString("processBusinessKey") + "]没有流程实例");
            case "query/approve-history-url":
                out.put("url", base + "/approve/history?tenantId=" + tenantId + "&billType=" + billType);
                return out;
            default:
                throw new IllegalArgumentException("未知的接口：" + path);
        }
        out.put("data", list);
        return out;
    }

    private void openTask(JSONObject instance, String activityId) {
        JSONObject task = new JSONObject();
        task.put("id", String.valueOf(nextId++));
        task.put("name", USER_TASKS.get(activityId));
        task.put("taskDefinitionKey", activityId);
        task.put("processInstanceId", instance.getString("id"));
        tasks.put(task.getString("id"), task);
    }

    private List<JSONObject> openTasksOf(JSONObject instance) {
        List<JSONObject> open = new ArrayList<>();
        for (JSONObject task : tasks.values()) {
            if (task.get("endTime") == null && task.getString("processInstanceId").equals(instance.getString("id"))) {
                open.add(task);
            }
        }
        return open;
    }

    private JSONObject findOpenTask(String taskId) {
        JSONObject task = tasks.get(taskId);
        if (task == null || task.get("endTime") != null) {
            throw new IllegalArgumentException("待办任务[" + taskId + "]不存在");
        }
        return task;
    }

    private void finishTask(JSONObject task, String userCode, String comment) {
        task.put("endTime", now());
        task.put("assignee", userCode);
        task.put("comment", comment);
        JSONArray completed = instances.get(task.getString("processInstanceId")).getJSONArray("completed");
        if (!completed.contains(task.getString("taskDefinitionKey"))) {
            completed.add(task.getString("taskDefinitionKey"));
        }
    }

    private JSONObject instance(String processInstanceId) {
        JSONObject instance = instances.get(processInstanceId);
        if (instance == null) {
            throw new IllegalArgumentException("流程实例[" + processInstanceId + "]不存在");
        }
        return instance;
    }

    private static JSONObject activity(String id) {
        JSONObject activity = new JSONObject();
        activity.put("id", id);
        activity.put("name", USER_TASKS.containsKey(id) ? USER_TASKS.get(id) : id);
        activity.put("type", USER_TASKS.containsKey(id) ? "userTask" : id + "Event");
        return activity;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject picked = new JSONObject();
        for (String key : keys) {
            picked.put(key, from.get(key));
        }
        return picked;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
