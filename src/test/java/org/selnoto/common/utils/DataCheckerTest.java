/*
 * Checks DataChecker's two emptiness tests: the named fields of an object, including fields
 * declared in a superclass, and every item of an array. A blank string and the literal text "null"
 * count as empty.
 */
package org.selnoto.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataCheckerTest {

    static class Base {
        private String code = "c1";
    }

    static class User extends Base {
        private String name;
        private Integer age = 3;
    }

    @Test
    public void checkFieldsNonEmpty() {
        User user = new User();
        user.name = "张三";
        assertTrue(DataChecker.checkFieldsNonEmpty(user, new String[] {"name", "age", "code"}));
        // A null name list passes; a null object, or a name with no matching field, fails.
        assertTrue(DataChecker.checkFieldsNonEmpty(user, null));
        assertFalse(DataChecker.checkFieldsNonEmpty(null, new String[] {"name"}));
        assertFalse(DataChecker.checkFieldsNonEmpty(user, new String[] {"name", "missing"}));
        user.name = " ";
        assertFalse(DataChecker.checkFieldsNonEmpty(user, new String[] {"name"}));
        user.name = "null";
        assertFalse(DataChecker.checkFieldsNonEmpty(user, new String[] {"name"}));
        user.name = null;
        // age is set but name is null, so the check fails: every named field must be non-empty.
        assertFalse(DataChecker.checkFieldsNonEmpty(user, new String[] {"age", "name"}));
    }

    @Test
    public void checkItemNonEmpty() {
        assertTrue(DataChecker.checkItemNonEmpty(new Object[] {"a", 1}));
        // An empty or null array fails, and so does any single empty item.
        assertFalse(DataChecker.checkItemNonEmpty(new Object[0]));
        assertFalse(DataChecker.checkItemNonEmpty(null));
        assertFalse(DataChecker.checkItemNonEmpty(new Object[] {"a", ""}));
        assertFalse(DataChecker.checkItemNonEmpty(new Object[] {"null"}));
        assertFalse(DataChecker.checkItemNonEmpty(new Object[] {"a", null}));
    }
}
