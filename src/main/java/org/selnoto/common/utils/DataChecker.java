/*
 * Checks that the named fields of an object, or the elements of an array, hold non-blank values.
 * Both checks use one rule: a value fails when it is null, is empty after trimming its toString(),
 * or is the string "null". Scanning stops at the first failing value.
 */
package org.selnoto.common.utils;

import org.selnoto.common.utils.reflection.ReflectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 验证器，针对数据的合法性的验证。
 *
 */
public class DataChecker {
    private static final Logger logger = LoggerFactory.getLogger(DataChecker.class);

    private final static String NULL_STR = "null";

    /**
     * 该方法的实现是为了代替，不想声明变量来进行非空检测的代码。
     * 验证用户实体，某些属性非空的情况，如果为空，则返回false。
     *
     * @param target
     * @param nonEmptyFields
     * @return
     */
    public static boolean checkFieldsNonEmpty(Object target, String[] nonEmptyFields) {
        // A null target fails, but a null or empty field list passes, since there is nothing to
        // check.
        if (target == null) {
            return false;
        }
        if (nonEmptyFields == null || nonEmptyFields.length == 0) {
            return true;
        }
        Object fieldValue = null;
        for (String nonEmptyField : nonEmptyFields) {
            try {
                fieldValue = ReflectionUtils.getFieldValue(target, nonEmptyField);
            } catch (Exception e) {
                // A field that cannot be read, such as a misspelled name, is logged and counts as
                // a failure.
                logger.error(String.format("failure to get field value, fieldName is [%s], target is [%s]", nonEmptyField, target), e);
                return false;
            }
            // NULL_STR.equals matches only a String value, so a non-String whose toString() is
            // "null" passes.
            if (fieldValue == null || fieldValue.toString().trim().length() == 0 || NULL_STR.equals(fieldValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 对数组的元素是否非空，进行检测。
     *
     * @param items
     * @return
     */
    public static boolean checkItemNonEmpty(Object[] items) {
        // Unlike checkFieldsNonEmpty, an absent or empty array fails here.
        if (items == null || items.length == 0) {
            logger.warn("做数组条目非空检测时，传入的数组为空");
            return false;
        }
        for (Object item : items) {
            if (item == null || item.toString().trim().length() == 0 || NULL_STR.equals(item)) {
                return false;
            }
        }
        return true;
    }

	/* ---------------------------- for test ---------------------------- */

    public static void main(String[] args) {
        String originalFileName = "icon-48-groups.png";
        // substring keeps the dot, so this prints ".png".
        String fileSuffix = originalFileName.substring(originalFileName.lastIndexOf('.'));
        System.out.println(fileSuffix);
    }
}
