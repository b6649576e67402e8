/*
 * getProperties merges the set locations in order, so a later file overrides earlier ones:
 * shared.key takes the application value, while keys only in config.properties survive.
 */
package org.selnoto.common.utils.spring;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;

public class SpringPropertyPlaceholderConfigurerTest {

    @Test
    public void mergedProperties() throws Exception {
        SpringPropertyPlaceholderConfigurer configurer = new SpringPropertyPlaceholderConfigurer();
        configurer.setLocations(new ClassPathResource("config.properties"), new ClassPathResource("application.properties"));
        Properties properties = configurer.getProperties();
        assertEquals("application", properties.getProperty("shared.key"));
        assertEquals("from-config", properties.getProperty("config.key"));
    }
}
