/*
 * Checks PropertyUtil, which answers from the config, important and application resources, where
 * shared.key resolves to the application value. It also checks PropertyImportantUtil, which sees
 * only important.properties, picks up edits to that file without a restart, and gives "" when the
 * file can't be found. Blank and missing keys both give "" rather than null.
 */
package org.selnoto.common.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class PropertyUtilTest {

    @Test
    public void laterFileWins() {
        assertEquals("application", PropertyUtil.getPropertyByKey("shared.key"));
        assertEquals("from-config", PropertyUtil.getPropertyByKey("config.key"));
        assertEquals("from-important", PropertyUtil.getPropertyByKey("important.key"));
        assertEquals("", PropertyUtil.getPropertyByKey("blank.key"));
        assertEquals("", PropertyUtil.getPropertyByKey("missing.key"));
    }

    @Test
    public void importantIsReloaded() throws Exception {
        assertEquals("important", PropertyImportantUtil.getPropertyByKey("shared.key"));
        // config.key is empty here because this class does not read config.properties.
        assertEquals("", PropertyImportantUtil.getPropertyByKey("config.key"));
        // The resource is edited in place in the test classes folder, so it must be a plain file,
        // not inside a jar.
        File file = new File(getClass().getClassLoader().getResource("important.properties").toURI());
        byte[] original = Files.readAllBytes(file.toPath());
        try {
            Files.write(file.toPath(), "shared.key=changed\n".getBytes(StandardCharsets.ISO_8859_1));
            // The new value is not seen at once, so the loop polls every 200 ms for up to 15 s
            // before the assert decides.
            long deadline = System.currentTimeMillis() + 15000;
            while (!"changed".equals(PropertyImportantUtil.getPropertyByKey("shared.key"))
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(200);
            }
            assertEquals("changed", PropertyImportantUtil.getPropertyByKey("shared.key"));
        } finally {
            // The original bytes are restored whatever happens, because other tests, in any order,
            // expect the original values.
            Files.write(file.toPath(), original);
        }
    }

    @Test
    public void importantMissingIsEmpty() throws Exception {
        String name = PropertyImportantUtil.class.getName();
        URL classes = PropertyImportantUtil.class.getProtectionDomain().getCodeSource().getLocation();
        // Loads PropertyImportantUtil and its nested classes child-first, so a fresh copy runs its
        // static setup, while getResource returning null makes the properties file look absent.
        ClassLoader withoutFile = new URLClassLoader(new URL[]{classes}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                return className.startsWith(name) ? findClass(className) : super.loadClass(className, resolve);
            }

            @Override
            public URL getResource(String resource) {
                return null;
            }
        };
        ClassLoader original = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(withoutFile);
        try {
            // Initialising here runs the static setup without the file. The method is called by
            // reflection because this Class is not the one the test was compiled against.
            Class<?> util = Class.forName(name, true, withoutFile);
            assertEquals("", util.getMethod("getPropertyByKey", String.class).invoke(null, "shared.key"));
        } finally {
            Thread.currentThread().setContextClassLoader(original);
        }
    }
}
