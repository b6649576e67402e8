/*
 * Holds the parameters the caller fills before each approval call and passes to the adapter. It
 * has no logic of its own: every field is a plain getter and setter pair, and unset fields stay
 * null. The example sets baseUrl, appid, billType, tenantId and userCode.
 */
package com.yonyou.cpu.commons.domain.bpm;

/**
 * 审批接口参数，由调用方赋值
 *
 */
public class ApproveRestVO {
    private String baseUrl;// 审批服务网关地址
    private String appid;
    private String billType;// 单据类型，批量查询时以逗号分隔
    private String gatewayId;
    private String tenantId;// 租户
    private String userCode;// 当前用户
    private String appcode;
    private String orgId;
    /**
     * The example flow leaves this null and hands the bill id to the adapter as a separate
     * argument.
     */
    private String billId;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getAppcode() {
        return appcode;
    }

    public void setAppcode(String appcode) {
        this.appcode = appcode;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }
}
