// Stand-in of the host platform: see the README.
package com.belrorel.util;

import com.belrorel.util.config.ContextProperties;

import java.util.Map;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The platform's beans: its own context file, /context.xml, and the context file of every
 * plug-in, /plugin-context.xml, found on the classpath, started on the first call of get().
 */
public class Context {

	private static Context instance;

	private final ClassPathXmlApplicationContext beans = new ClassPathXmlApplicationContext("classpath:context.xml",
			"classpath*:plugin-context.xml");

	private final ContextProperties properties = new ContextProperties();

	public static synchronized Context get() {
		if (instance == null)
			instance = new Context();
		return instance;
	}

	public <T> T getBean(Class<T> type) {
		return beans.getBean(type);
	}

	public Object getBean(String name) {
		return beans.getBean(name);
	}

	public <T> Map<String, T> getBeansOfType(Class<T> type) {
		return beans.getBeansOfType(type);
	}

	public ContextProperties getProperties() {
		return properties;
	}
}
