/*
 * Scanning this package makes a class annotated with @PreLoadService("preLoadDemo") a Spring bean
 * under that name, so the annotation works as a named component.
 */
package org.selnoto.common.utils.base;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class PreLoadServiceTest {

    @PreLoadService("preLoadDemo")
    public static class Demo {
    }

    @Test
    public void scannedAsNamedBean() {
        try (AnnotationConfigApplicationContext context =
                new AnnotationConfigApplicationContext(PreLoadServiceTest.class.getPackage().getName())) {
            assertTrue(context.getBean("preLoadDemo") instanceof Demo);
        }
    }
}
