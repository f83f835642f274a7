package com.zaldavan.sword.tools.sample;

import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

/**
 * Writes a performance log for PerformanceLogFileParser: starts the platform of src/test/resources/performance
 * (performance component; its log goes to target/performance.log), calls sample_order with 1, 2 and 3, stops.
 */
public class PerformanceLogSample {

	public static void main(String[] args) throws Exception {
		// The platform is started from the sword.xml first on the class path.
		SwordPlatformManager.startPlatform();
		for (int qty = 1; qty <= 3; qty++) {
			// A qty of 1, 2 and 3 makes sample_price sleep 20, 40 and 60 ms.
			System.out.println(SwordServiceUtils.callLocalService("sample_order", qty));
		}
		// the component's data processor writes what was collected once per cycle (100 ms)
		Thread.sleep(1000);
		SwordPlatformManager.stopPlatform();
	}
}
