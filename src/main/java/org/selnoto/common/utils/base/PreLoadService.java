/*
 * Runtime-retained annotation meta-annotated with Spring's @Service, so component scanning
 * registers an annotated class as a service bean.
 */
package org.selnoto.common.utils.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.springframework.stereotype.Service;

/**
 * Spring 预加载的服务
 * 
 */

@Retention(RetentionPolicy.RUNTIME) 
@Service
public @interface PreLoadService
{
	String value() default "";
}
