/*
 * null2Zero turns a null Long or Integer into 0 and passes other values through; IDGenerator gives
 * a different canonical UUID string on each call.
 */
package org.selnoto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.UUID;

import org.junit.Test;

public class NumberUtilsTest {

    @Test
    public void null2Zero() {
        assertEquals(0L, NumberUtils.null2Zero((Long) null));
        assertEquals(7L, NumberUtils.null2Zero(Long.valueOf(7)));
        assertEquals(0, NumberUtils.null2Zero((Integer) null));
        assertEquals(5, NumberUtils.null2Zero(Integer.valueOf(5)));
    }

    @Test
    public void generateId() {
        String id = IDGenerator.generate();
        // Parsing and printing back gives the same text only when the id is already in lowercase,
        // hyphenated UUID form.
        assertEquals(id, UUID.fromString(id).toString());
        assertNotEquals(id, IDGenerator.generate());
    }
}
