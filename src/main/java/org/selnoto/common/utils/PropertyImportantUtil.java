/*
 * Serves values from important.properties on the classpath. The file is loaded when the class is
 * initialised and reloaded every five seconds on a background scheduler thread. Each reload merges
 * into the same Properties object, so changed values are picked up, but keys deleted from the file
 * keep their last values.
 */
package org.selnoto.common.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读取配置，"important.properties"
 *
 */
public class PropertyImportantUtil {
    private static final Logger logger = LoggerFactory.getLogger(PropertyImportantUtil.class);

    private static Properties prop = null;

    static {
        prop = new Properties();
        loadData();
        Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    private static void loadData() {
        InputStream in = null;
        try {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream("important.properties");
            // A missing resource is logged as an error, at startup and on every reload, and
            // earlier values stay in place.
            if (in == null) {
                throw new FileNotFoundException("important.properties");
            }
            prop.load(in);
        } catch (IOException e) {
            logger.error("加载important.properties失败", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.error("Fail to close inputStream", e);
                }
            }
        }
    }

    /**
     * 根据 指定的键，获得配置文件中的内容。
     *
     * @param key 键
     * @return 值
     */
    public static String getPropertyByKey(String key) {
        String value = prop.getProperty(key);
        // Missing and whitespace-only values both come back as an empty string, never null.
        return StringUtils.isBlank(value) ? "" : value;
    }

}
