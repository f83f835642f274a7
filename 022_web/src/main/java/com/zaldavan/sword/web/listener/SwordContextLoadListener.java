/*
 * Hooks platform startup into servlet context initialization: when the container starts the web
 * application it calls startPlatform between two console messages, and context destruction runs no
 * code.
 */
package com.zaldavan.sword.web.listener;

import com.zaldavan.sword.core.kernel.platform.SwordPlatformManager;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

@WebListener
public class SwordContextLoadListener implements ServletContextListener {
	@Override
	public void contextInitialized(ServletContextEvent sce) {
		System.out.println("====开始启动Sword平台............!");
		SwordPlatformManager.startPlatform();
		System.out.println("====Sword平台启动完成............!");
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {

	}

}
