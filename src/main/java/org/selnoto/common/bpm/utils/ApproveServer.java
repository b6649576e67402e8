/*
 * Client for a remote approval-workflow REST gateway. Each public method builds a JSON body from
 * an ApproveRestVO, adds call-specific "data" and/or "params" sections, and posts it to one
 * endpoint under the VO's base URL, with the VO's appid as a query parameter. Every call follows
 * the same order: reject a blank base URL, copy the VO fields with convertParam, check them with
 * validate, post through httpPost, then throw via resultIsError when the reply's success flag is
 * not true. Most methods then strip that flag with dealResult, while the rest return the parsed
 * reply or one field of it. The class has no fields besides the static logger.
 */
package org.selnoto.common.bpm.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yonyou.cpu.commons.domain.bpm.ApproveRestVO;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.http.Consts;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApproveServer {
	
	private static final Logger log = LoggerFactory.getLogger(ApproveServer.class);
	
	/**
	 * 流程定义查询
	 * @param content 请求参数
	 * @param conditions query参数
	 * @return
	 * @throws Exception
	 */
	public JSONObject queryProcessDefineList(ApproveRestVO content,JSONObject conditions) throws Exception {
		// A blank base URL is thrown as an exception before any body is built, because every
		// endpoint below is formed by appending a path to it.
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		// Starts a fresh body holding the VO's identity fields. The same object is extended with
		// data and then posted, so the posted JSON is these seven keys plus data.
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		// A validation failure is returned to the caller as {success:false, errormsg:...} rather
		// than thrown. Callers must therefore test the success flag of the returned object as well
		// as catch exceptions.
		if (!validate.getBooleanValue("success")) {
			return validate;
		}
		// conditions is stored as given and is not defaulted, unlike in queryTasks and
		// startProcess.
		params.put("data", conditions);
		String url = approveRestUrl + "/approve/service/query/process-definitions";
		try {
            // URIBuilder appends the appid as an encoded query parameter, so the request goes to
            // <base>/approve/service/query/process-definitions?appid=<appid>. If the string cannot
            // be parsed, the error is only logged and the url without appid is posted.
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		// httpPost throws a RuntimeException on any transport or HTTP-status failure.
		// resultIsError then throws when the reply lacks success=true, so dealResult only ever
		// sees successful replies.
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		return dealResult(resultObj);
	}

	/**
	 * 历史流程查询
	 * @param content 请求参数
	 * @param conditions query参数
	 * @return
	 * @throws Exception
	 */
	public JSONObject queryHistoryProcessInstances(ApproveRestVO content,JSONObject conditions) throws Exception {
		// Same sequence as queryProcessDefineList; conditions is posted as data to the historic
		// process instance query.
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		if (!validate.getBooleanValue("success")) {
			return validate;
		}
		params.put("data", conditions);
		String url = approveRestUrl + "/approve/service/query/historic-process-instances";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		return dealResult(resultObj);
	}
	
	
	/**
	 * 启动流程实例
	 * @param content 请求参数
	 * @param conditions query参数
	 * @param variables 启动流程实例参数
	 * @return
	 * @throws Exception
	 */
	public JSONObject startProcess(ApproveRestVO content,JSONObject conditions,JSONArray variables) throws Exception {
		
		// Starts a process instance. The variables array is attached to conditions, and an empty
		// object is created when conditions is null, so the posted data always carries a variables
		// key. A caller-supplied conditions object gains that entry.
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		if (!validate.getBooleanValue("success")) {
			return validate;
		}
		if (conditions == null) {
			conditions = new JSONObject();
		}
		conditions.put("variables", variables);
		params.put("data", conditions);
		String url = approveRestUrl + "/approve/service/action/process";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		// The reply is returned as parsed, with its success flag kept, unlike the queries that
		// pass through dealResult.
		return resultObj;
	}
	
	/**
	 * 流程任务查询
	 * @param content 请求参数
	 * @param conditions query参数
	 * @return
	 * @throws Exception
	 */
	public JSONObject queryTasks(ApproveRestVO content,JSONObject conditions)
			throws Exception {
		
		// A null conditions is replaced by an empty object, so the posted data is always a JSON
		// object.
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		if (!validate.getBooleanValue("success")) {
			return validate;
		}
		if (conditions == null) {
			conditions = new JSONObject();
		}
		params.put("data", conditions);
		String url = approveRestUrl + "/approve/service/query/tasks";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		return dealResult(resultObj);
	}
	
	/**
	 * 任务操作
	 * @param content 请求参数
	 * @param taskId 任务id
	 * @param conditions 审批参数
	 * @return
	 * @throws Exception
	 */
	public JSONObject dealTask(ApproveRestVO content,String taskId,JSONObject conditions)
			throws Exception {
		// Acts on one task: the approval payload travels as data and the task id as params.taskId.
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		if (!validate.getBooleanValue("success")) {
			return validate;
		}
		params.put("data", conditions);
		// The target task is identified in params, separate from the data payload.
		JSONObject task = new JSONObject();
		task.put("taskId", taskId);
		params.put("params", task);
		String url = approveRestUrl + "/approve/service/action/task";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		return dealResult(resultObj);
	}
	
	/**
	 * 跳转 驳回审核/跳转的目标活动ID查询
	 * @param content 请求参数
	 * @param taskId 任务id
	 * @return
	 * @throws Exception
	 */
	public JSONObject recallTask(ApproveRestVO content,String taskId) throws Exception{
		
		// Sends the task id twice, as data.taskId and params.taskId, to the task jump endpoint; no
		// other input is posted besides the identity fields.
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		if (!validate.getBooleanValue("success")) {
			return validate;
		}
		JSONObject conditions = new JSONObject();
		conditions.put("taskId", taskId);
		params.put("data", conditions);
		JSONObject task = new JSONObject();
		task.put("taskId", taskId);
		params.put("params", task);
		String url = approveRestUrl + "/approve/service/action/task/jump";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		return dealResult(resultObj);
	}
	
	/**
	 * Same body shape as recallTask, sent to the task reject endpoint. The reply is returned with
	 * its success flag kept.
	 */
	public JSONObject queryCanRejectActivities(ApproveRestVO content,String taskId) throws Exception {
		
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		if (!validate.getBooleanValue("success")) {
			return validate;
		}
		JSONObject conditions = new JSONObject();
		conditions.put("taskId", taskId);
		params.put("data", conditions);
		JSONObject task = new JSONObject();
		task.put("taskId", taskId);
		params.put("params", task);
		String url = approveRestUrl + "/approve/service/action/task/reject";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		return resultObj;
	}
	
	/**
	 * 驳回审核
	 * @param content 请求参数
	 * @param requestBody 驳回参数
	 * @param processInstanceId 流程实例id
	 * @return
	 * @throws Exception
	 */
	public JSONObject rejectToActivity(ApproveRestVO content,JSONObject requestBody,String processInstanceId)
			throws Exception {
		// requestBody becomes data unchanged, and the instance id goes into
		// params.processInstanceId.
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		if (!validate.getBooleanValue("success")) {
			return validate;
		}
		params.put("data", requestBody);
		JSONObject processInstance = new JSONObject();
		processInstance.put("processInstanceId", processInstanceId);
		params.put("params", processInstance);
		String url = approveRestUrl + "/approve/service/action/activity/reject";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		return dealResult(resultObj);
	}
	
	/**
	 * Posts only the identity fields, with neither a data nor a params section.
	 */
	public JSONObject queryProcessInstanceList(ApproveRestVO content) throws Exception {
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = this.convertParam(content);
		JSONObject validate = this.validate(params);
		if (!validate.getBooleanValue("success")) {
			return validate;
		}
		String url = approveRestUrl + "/approve/service/query/process-instances";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		return dealResult(resultObj);
	}
	
	/**
	 * 删除流程实例
	 * @param content 请求参数
	 * @param processInstanceId 流程实例id
	 * @return
	 * @throws Exception
	 */
	public JSONObject deleteProcessInstanceById(ApproveRestVO content,String processInstanceId) throws Exception {
		// The instance to delete is named only in params.processInstanceId; there is no data
		// section.
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		if (!validate.getBooleanValue("success")) {
			return validate;
		}
		JSONObject process = new JSONObject();
		process.put("processInstanceId", processInstanceId);
		params.put("params", process);
		String url = approveRestUrl + "/approve/service/delete/process-instance";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		return dealResult(resultObj);
	}
	
	/**
	 * 获取审核流程线实例信息
	 * @param content 请求参数
	 * @param processDefinitionId 流程定义id
	 * @param processInstanceId 流程实例id
	 * @return
	 * @throws Exception
	 */
	public JSONObject getProcessInstanceDiagramJson(ApproveRestVO content,String processDefinitionId,String processInstanceId) throws Exception {
		// Both ids go into params, and no data section is sent.
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		if (!validate.getBooleanValue("success")) {
			return validate;
		}
		JSONObject process = new JSONObject();
		process.put("processDefinitionId", processDefinitionId);
		process.put("processInstanceId", processInstanceId);
		params.put("params", process);
		String url = approveRestUrl + "/approve/service/query/process-instances/json";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		return dealResult(resultObj);
	}
	
	/**
	 * Only params.processInstanceId is sent, to the highlights query.
	 */
	public JSONObject getHighlightsProcessInstance(ApproveRestVO content,String processInstanceId) throws Exception {
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		if (!validate.getBooleanValue("success")) {
			return validate;
		}
		JSONObject process = new JSONObject();
		process.put("processInstanceId", processInstanceId);
		params.put("params", process);
		String url = approveRestUrl + "/approve/service/query/process-instances/highlights";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		return dealResult(resultObj);
	}
	
	/**
	 * Same sequence as queryHistoryProcessInstances, sent to the historic task instance query;
	 * conditions is not defaulted when null.
	 */
	public JSONObject queryHistoryTaskInstances(ApproveRestVO content,JSONObject conditions) throws Exception {
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		if (!validate.getBooleanValue("success")) {
			return validate;
		}
		params.put("data", conditions);
		String url = approveRestUrl + "/approve/service/query/historic-task-instances";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		return dealResult(resultObj);
	}
	
	/**
	 * 查询审核流程url
	 * @param content 请求参数
	 * @param businessKey 单据id
	 * @return
	 * @throws Exception
	 */
	public JSONObject queryHistoryProcessInstanceUrl(ApproveRestVO content,String businessKey) throws Exception {
		// The bill id is sent as data.processBusinessKey, and the reply is returned with its
		// success flag kept.
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		if (!validate.getBooleanValue("success")) {
			return validate;
		}
		JSONObject conditions = new JSONObject();
		conditions.put("processBusinessKey", businessKey);
		params.put("data", conditions);
		String url = approveRestUrl + "/approve/service/query/process-history";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		return resultObj;
	}
	
	/**
	 * Posts only the identity fields and returns the reply with its success flag kept.
	 */
	public JSONObject queryHistoryProcessUrl(ApproveRestVO content) throws Exception {
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		if (!validate.getBooleanValue("success")) {
			return validate;
		}
		String url = approveRestUrl + "/approve/service/query/approve-history-url";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		return resultObj;
	}
	
	/**
	 * 查询当前单据类型是否启用审核流程
	 * @return true 启用审核流程 false 不启用审核流程
	 */
	public boolean isApproveProcessEnable(ApproveRestVO content) throws Exception {
		// Unlike the methods that return a JSONObject, a validation failure here is logged and
		// thrown, because a boolean result cannot carry the error message.
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		if (!validate.getBooleanValue("success")) {
			log.error(validate.getString("errormsg"));
			throw new Exception(validate.getString("errormsg"));
		}
		String url = approveRestUrl + "/approve/service/query/enable";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		// getBooleanValue gives false when the enable key is absent, so a reply without it reads
		// as not enabled.
		return resultObj.getBooleanValue("enable");
	}

	/**
	 * 查询当前单据类型是否启用批量审核
	 * @param content 请求参数
	 * @return 返回结果
	 * @throws Exception
	 */
	public JSONObject isBatchApproveProcessEnable(ApproveRestVO content) throws Exception {
		// Like isApproveProcessEnable, a validation failure is thrown, but the whole reply is
		// returned instead of one field.
		String approveRestUrl = content.getBaseUrl();
		if (StringUtils.isBlank(approveRestUrl)) {
			throw new Exception("网关URL为空！！");
		}
		JSONObject params = convertParam(content);
		JSONObject validate = validate(params);
		if (!validate.getBooleanValue("success")) {
			log.error(validate.getString("errormsg"));
			throw new Exception(validate.getString("errormsg"));
		}
		String url = approveRestUrl + "/approve/service/query/batch/enable";
		try {
            URIBuilder builder = new URIBuilder(url).addParameter("appid", content.getAppid());
            url = builder.build().toString();
        } 
        catch (URISyntaxException e) {
            log.error(e.getMessage(),e);
        }
		String result = this.httpPost(url, params);
		JSONObject resultObj = JSON.parseObject(result);
		this.resultIsError(resultObj);
		return resultObj;
	}
	
	/**
	 * Removes the success flag from a successful reply; a false or absent flag leaves the object
	 * untouched. Every caller runs resultIsError first, so in this class the flag is always true
	 * here and is always removed.
	 */
	private JSONObject dealResult(JSONObject data) {
		if (data.getBooleanValue("success")) {
			data.remove("success");
		}
		return data;
	}
	
	/**
	 * Any reply whose success is false or absent counts as a failure. For example, {success:false,
	 * errormsg:"x"} is logged and thrown as Exception("x"), and a reply without errormsg throws
	 * with a null message.
	 */
	private void resultIsError(JSONObject result) throws Exception {
		if (!result.getBooleanValue("success")) {
			log.error(result.getString("errormsg"));
			throw new Exception(result.getString("errormsg"));
		}
	}
	
	/**
	 * Posts the JSON as UTF-8 application/json and decodes the body as UTF-8, with connect and
	 * socket timeouts both at 300000 ms (five minutes). In the fluent API, returnContent throws
	 * HttpResponseException, a ClientProtocolException, for status codes of 300 and above, so HTTP
	 * errors reach the first catch. Every failure leaves as an unchecked RuntimeException.
	 */
	private String httpPost(String url,JSONObject json){
		String response = null;
		try {
			response = Request.Post(url).bodyString(json.toJSONString(), ContentType.APPLICATION_JSON)
					.connectTimeout(300000).socketTimeout(300000).execute().returnContent().asString(Consts.UTF_8);
			return response;
		} 
		catch (ClientProtocolException e) {
			// response is still null whenever this block runs, because the assignment above only
			// completes on success. The thrown message is therefore "[url]:" followed by the full
			// stack trace.
			log.error(response + ",error:" + e.getMessage());
			if (StringUtils.isBlank(response))
				response = "[" + url + "]:" + ExceptionUtils.getFullStackTrace(e);
			throw new RuntimeException(response);
		} 
		catch (IOException e) {
			log.error(response + ",error:" + e.getMessage());
			if (StringUtils.isBlank(response))
				response = "[" + url + "]:" + ExceptionUtils.getFullStackTrace(e);
			throw new RuntimeException(response);
		}
		catch (Throwable e) {
			// Catches anything not handled above, including Errors. Here the message is only the
			// exception's own message, without the url.
			log.error(response + ",error:" + e.getMessage());
			if (StringUtils.isBlank(response))
				response = e.getMessage();
			throw new RuntimeException(response);
		}
	}
	
	/**
	 * Copies the VO's identity fields onto body keys of the same names. The appid is not among
	 * them because it travels as a query parameter. Null fields are stored as null, and fastjson's
	 * default serialization leaves them out of the posted body.
	 */
	private JSONObject convertParam(ApproveRestVO vo) {
		JSONObject params = new JSONObject();
		params.put("billType", vo.getBillType());
		params.put("gatewayId", vo.getGatewayId());
		params.put("tenantId", vo.getTenantId());
		params.put("userCode", vo.getUserCode());
		params.put("appcode", vo.getAppcode());
		params.put("orgId", vo.getOrgId());
		params.put("billId", vo.getBillId());
		return params;
	}
	
	/**
	 * Only billType, tenantId and userCode are required; gatewayId, appcode, orgId and billId may
	 * be blank. Messages for each missing field are concatenated, so blank billType and userCode
	 * give "billType不能为空！userCode不能为空！". The result always carries a boolean success, which
	 * callers test with getBooleanValue.
	 */
	private JSONObject validate(JSONObject params) {
		JSONObject result = new JSONObject();
		StringBuilder errormsg = new StringBuilder();
		if (StringUtils.isBlank(params.getString("billType"))) {
			errormsg.append("billType不能为空！");
		}
		if (StringUtils.isBlank(params.getString("tenantId"))) {
			errormsg.append("tenantId不能为空！");
		}
		if (StringUtils.isBlank(params.getString("userCode"))) {
			errormsg.append("userCode不能为空！");
		}
		if (StringUtils.isNotBlank(errormsg.toString())) {
			result.put("success", false);
			result.put("errormsg", errormsg.toString());
		} else {
			result.put("success", true);
		}
		return result;
	}
}
