/*
 * Offers two platform services. One reads a value of UNITTEST_DEMO by id through the keyed
 * statement unitTestDemo_queryName. The other doubles a quantity and refuses negative ones with
 * code UT-DEMO-01.
 */
package com.zaldavan.sword.unitTest.sample;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.service.BizBaseService;

/** Demo services whose calls are recorded and replayed: a query of table UNITTEST_DEMO, a computation and a refusal. */
@ServiceContainer
public class UnitTestDemoService extends BizBaseService {

	public UnitTestDemoService() throws SwordBaseCheckedException {
		super();
	}

	@Service(serviceName = "unitTestDemo_queryName", memo = "按编号查询名称")
	public String queryName(String id) throws SwordBaseCheckedException {
		SQLParam param = new SQLParam();
		param.addParam(id);
		// The statement text is found by its key, with id as its one bind parameter.
		return (String) getPersistenceService().queryColumnByKey("unitTestDemo_queryName", param, 1);
	}

	@Service(serviceName = "unitTestDemo_doubleQty", memo = "数量加倍，负数拒绝")
	public Integer doubleQty(Integer qty) throws SwordBaseCheckedException {
		// Unboxing makes a null qty throw NullPointerException here. Zero passes the check and
		// gives 0.
		if (qty < 0) {
			throw new SwordBaseCheckedException("UT-DEMO-01");
		}
		return qty * 2;
	}
}
