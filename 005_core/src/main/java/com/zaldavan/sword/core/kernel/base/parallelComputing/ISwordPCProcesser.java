/*
 * Handles one work parameter. It writes its output into the results map the reducer later receives
 * and reports progress through WorkAchieved.
 */
package com.zaldavan.sword.core.kernel.base.parallelComputing;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.component.parallelComputing.AbsSwordPCEngine;

import java.util.Map;

public interface ISwordPCProcesser {

	void processer(Object param, Map results,AbsSwordPCEngine.WorkAchieved workAchieved) throws SwordBaseCheckedException;

}
