/*
 * Combines the processers' results map and the collected exceptions into the single value the
 * engine returns.
 */
package com.zaldavan.sword.core.kernel.base.parallelComputing;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.Collection;
import java.util.Map;

public interface ISwordPCReducer {

	Object reduce(Map results, Collection<SwordBaseCheckedException> exceptions) throws SwordBaseCheckedException;

}
