/*
 * Lists four bill statuses, each pairing a numeric string code with a display name, and fills a
 * static code-to-name map when the enum class initialises.
 */
package org.selnoto.common.bpm.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 单据状态枚举
 */
public enum BillStatusEnum {

    FREE("0", "自由"),
    APPROVIND("2", "审批中"),
    /**
     * Codes do not follow declaration order: APPROVED is "1" and APPROVIND is "2", so ordinal() is
     * not the code.
     */
    APPROVED("1", "审批通过"),
    UNAPPROVED("3", "审批不通过");

    /**
     * The static block below fills this map once. The setters do not update it.
     */
    public static Map<String,String> code2name = new HashMap<>();

    static {
        code2name.put(FREE.getCode(), FREE.getName());
        code2name.put(APPROVIND.getCode(), APPROVIND.getName());
        code2name.put(APPROVED.getCode(), APPROVED.getName());
        code2name.put(UNAPPROVED.getCode(), UNAPPROVED.getName());
    }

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

    BillStatusEnum (String code, String name) {
        this.code = code;
        this.name = name;
    }
}
