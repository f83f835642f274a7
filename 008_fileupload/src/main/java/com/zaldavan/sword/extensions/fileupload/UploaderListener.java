/*
 * Ties the UploadManager singleton to the web application lifecycle: startup creates it eagerly,
 * and shutdown calls closeInstance.
 */
package com.zaldavan.sword.extensions.fileupload;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class UploaderListener implements ServletContextListener {

	@Override
	public void contextDestroyed(ServletContextEvent arg0) {
		UploadManager.getInstance().closeInstance();
	}

	@Override
	public void contextInitialized(ServletContextEvent arg0) {
		UploadManager.getInstance();
	}
}
