/*
 * Produces string IDs from random UUIDs in the standard 36-character hyphenated form.
 */
package org.selnoto.common.utils;

import java.util.UUID;

/**
 * ID生成器
 *
 */
public final class IDGenerator {

    /**
     * 生成唯一ID
     *
     * @return
     */
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
