package org.selnoto.common.utils.fastjson;

import com.alibaba.fastjson.JSON;

/**
 * fastjson 工具类
 *
 */
public class JsonFastUtil {

    /**
     * 对象转成json字符串
     *
     * @param obj
     * @return
     */
    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
