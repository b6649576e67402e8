/*
 * Reads a named field's value from an object, searching its class and superclasses and lifting
 * private access. A null target fails at getClass, and a missing field raises
 * IllegalArgumentException.
 */
package org.selnoto.common.utils.reflection;

import java.lang.reflect.Field;

/**
 * 反射工具类
 *
 */
public class ReflectionUtils {

    /**
     * 读取对象的属性值，包括私有属性和父类中的属性
     *
     * @param target    对象
     * @param fieldName 属性名
     * @return 属性值
     * @throws IllegalArgumentException 属性不存在时
     */
    public static Object getFieldValue(Object target, String fieldName) {
        Field field = org.springframework.util.ReflectionUtils.findField(target.getClass(), fieldName);
        if (field == null) {
            throw new IllegalArgumentException(String.format("属性[%s]在[%s]中不存在", fieldName, target.getClass()));
        }
        // Without this step, reading a private field would fail with an access error.
        org.springframework.util.ReflectionUtils.makeAccessible(field);
        return org.springframework.util.ReflectionUtils.getField(field, target);
    }
}
