/*
 * Lazily builds a single Spring context from config/applicationContext.xml on the first call.
 * Every later call returns that same context.
 */
package com.telvizo.framework.main;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Holds the program's Spring context, built once from config/applicationContext.xml.
 */
public class MainApp {

	private static ApplicationContext springAppContext;

	/**
	 * The method is synchronized so two threads making the first call at the same time cannot each
	 * build a context.
	 */
	public static synchronized ApplicationContext getSpringAppContext() {
		if (springAppContext == null) {
			springAppContext = new ClassPathXmlApplicationContext("config/applicationContext.xml");
		}
		return springAppContext;
	}
}
