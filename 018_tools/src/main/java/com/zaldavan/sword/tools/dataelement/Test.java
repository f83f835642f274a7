/*
 * Starts the platform, prepares the generator's environment, then calls the business data element
 * file generation three times for the same code, printing a separator line around each run, and
 * finally stops the platform.
 */
package com.zaldavan.sword.tools.dataelement;

import com.zaldavan.sword.kernel.platform.SwordPlatformManager;

public class Test {
	public static void main(String args[]) throws Exception {
		SwordPlatformManager.startPlatform();
		DEClassFileGenerater.setEnv();
		
		System.out.println("=====================================================================");
		DEClassFileGenerater.generateBussineseDataElementFileFile("YSJRGJFZTZJE");
		System.out.println("=====================================================================");
		DEClassFileGenerater.generateBussineseDataElementFileFile("YSJRGJFZTZJE");
		System.out.println("=====================================================================");
		DEClassFileGenerater.generateBussineseDataElementFileFile("YSJRGJFZTZJE");
		System.out.println("=====================================================================");
		
		// Reached only if every generation call returns normally, because main rethrows exceptions
		// and has no finally block.
		SwordPlatformManager.stopPlatform();
	}
	
}
