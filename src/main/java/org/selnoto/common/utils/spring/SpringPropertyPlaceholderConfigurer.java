/*
 * Exposes the properties this placeholder configurer has resolved, so code can read configuration
 * values directly.
 */
package org.selnoto.common.utils.spring;

import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * 扩展Spring的PropertyPlaceholderConfigurer类,提供获取配置文件属性方法
 */
public class SpringPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer
{
	/**
	 * 获取配置文件属性
	 * @return
	 * @throws IOException
	 */
	public Properties getProperties() throws IOException
	{
		// Each call re-reads the configured locations and merges them with any local properties,
		// so file read failures surface as IOException.
		return this.mergeProperties();	
	}
}
