/*
 * Loads config.properties, important.properties and application.properties from the classpath into
 * one Properties object and serves values from it. The files are loaded in that order, so when a
 * key is in several files the later file wins: with a=1 in config.properties and a=2 in
 * application.properties, getPropertyByKey("a") returns "2". Loading happens only once, with no
 * reload afterwards.
 */
package org.selnoto.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读取配置，属性文件为 "config.properties"、"important.properties"、"application.properties"
 * 三个文件的内容中，同一个key的值以"application.properties"的为准，如果存在的话
 *
 */


public class PropertyUtil {
    private static final Logger logger = LoggerFactory.getLogger(PropertyUtil.class);

    private static Properties prop = null;

    static {
        prop = new Properties();
        // Runs once, using the context class loader of the thread that first initialises this
        // class.
        loadData();
    }

    private static void loadData() {
        //config.properties
        InputStream in = null;
        try {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream("config.properties");
            // An absent file is skipped without logging. Only read errors are logged, and loading
            // still goes on to the next file.
            if (in != null) {
                prop.load(in);
            }
        } catch (IOException e) {
            logger.error("加载config.properties失败", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.error("Fail to close inputStream", e);
                }
            }
        }
        //important.properties
        InputStream in2 = null;
        try {
            in2 = Thread.currentThread().getContextClassLoader().getResourceAsStream("important.properties");
            if (in2 != null) {
                prop.load(in2);
            }
        } catch (IOException e) {
            logger.error("加载important.properties失败", e);
        } finally {
            if (in2 != null) {
                try {
                    in2.close();
                } catch (IOException e) {
                    logger.error("Fail to close inputStream", e);
                }
            }
        }
        //application.properties
        InputStream in3 = null;
        try {
            in3 = Thread.currentThread().getContextClassLoader().getResourceAsStream("application.properties");
            if (in3 != null) {
                prop.load(in3);
            }
        } catch (IOException e) {
            logger.error("加载application.properties失败", e);
        } finally {
            if (in3 != null) {
                try {
                    in3.close();
                } catch (IOException e) {
                    logger.error("Fail to close inputStream", e);
                }
            }
        }
    }

    /**
     * 根据 指定的键，获得【配置文件】中的内容。
     *
     * @param key 键
     * @return 值
     */
    public static String getPropertyByKey(String key) {
        String value = prop.getProperty(key);
        // A missing or whitespace-only value is returned as an empty string.
        return StringUtils.isBlank(value) ? "" : value;
    }
}
