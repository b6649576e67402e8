/*
 * Lists bill types, each pairing a lowercase string code with a display name; there is no lookup
 * map, so resolving a code means scanning values().
 */
package org.selnoto.common.bpm.utils;

/**
 * 单据类型枚举
 */
public enum BillTypeEnum {

    YCBUYOFFER("ycbuyoffer", "询价单"),
    YCPRICEDECISION("ycpricedecision", "询报价定标单"),
    /**
     * The constant name and the code differ here, so look up by getCode() rather than by name().
     */
    PRICEDECISION("ycbiddecision", "定标单"),
    CPUPROJECTDEF("ycprojectdef", "采购立项单"),
    NOTICE("ycbidnotice", "招标公告"),
    PREQUALFICATION("ycprequalfication", "资格预审"),
    DECISIONNOTICE("ycdecisionnotice", "发中标通知"),
    CONTRACT("yccontract", "合同"),
    BIDDOC("ycbiddoc", "标书"),
    TALKS("ycbidtalk", "谈判"),
    YCMALL("ycmallofficeorder", "云彩超市-办公用品"),
    YCINDMALL("ycmallindustryorder", "云彩超市-工业品");
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    BillTypeEnum (String code, String name) {
        this.code = code;
        this.name = name;
    }

}
