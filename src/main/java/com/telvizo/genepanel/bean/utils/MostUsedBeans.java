/*
 * Fetches named beans from the shared context. Each call goes through MainApp.getSpringAppContext,
 * which builds the context on first use.
 */
package com.telvizo.genepanel.bean.utils;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.entities.dao.GPREntityDaoFactory;

/**
 * Beans of MainApp's Spring context that many classes use.
 */
public class MostUsedBeans {

	public static UserInfo getUserInfo() {
		// Passing the class makes Spring check the bean's type as well as its name.
		return MainApp.getSpringAppContext().getBean("UserInfo", UserInfo.class);
	}

	public static GPREntityDaoFactory getIgprFactoryInstance() {
		return MainApp.getSpringAppContext().getBean("GPREntityDaoFactory", GPREntityDaoFactory.class);
	}
}
