/*
 * Turns approval-service JSON into objects with a Jackson mapper that skips properties the target
 * class lacks. Parse errors become the unchecked ServiceException.
 */
package org.selnoto.common.bpm.utils;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.selnoto.common.domain.ServiceException;

/**
 * 审批服务返回的json转换成对象，忽略对象中没有的属性
 *
 */
public class JsonResultUtil {
    private ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public <T> T toObject(String json, Class<T> clazz) {
        try {
            return mapper.readValue(json, clazz);
        } catch (IOException e) {
            // The message keeps the full reply text, and the IOException is kept as the cause.
            throw new ServiceException("审批服务返回结果解析失败：" + json, e);
        }
    }
}
