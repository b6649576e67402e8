/*
 * Unboxes a Long or Integer and turns null into 0, so callers need no null check.
 */
package org.selnoto.common.utils;

/**
 * Number 工具类
 *
 */
public class NumberUtils {

    private static final int zero = 0;

    /**
     * 如果number为空，则返回0
     * @param number
     * @return
     */
    public static long null2Zero(Long number) {

        return number == null ? zero : number;
    }

    public static int null2Zero(Integer number) {

        return number == null ? zero : number;
    }


}
