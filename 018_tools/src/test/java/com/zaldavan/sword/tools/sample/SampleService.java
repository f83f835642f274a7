package com.zaldavan.sword.tools.sample;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

/** Sample services of the tools' tests: sample_order calls sample_price, so a call is two levels deep. */
@ServiceContainer
public class SampleService {

	@Service(serviceName = "sample_order", memo = "示例下单")
	public String order(Integer qty) throws SwordBaseCheckedException {
		// The nested call makes sample_price a level-2 entry under sample_order in the performance
		// log.
		return "order of " + qty + ": " + SwordServiceUtils.callLocalService("sample_price", qty);
	}

	@Service(serviceName = "sample_price")
	public Long price(Integer qty) throws InterruptedException {
		// The sleep is 20 ms per unit, so the three calls have distinct minimum times of 20, 40
		// and 60 ms.
		Thread.sleep(20L * qty);
		return 10L * qty;
	}
}
