/*
 * Splits a parallel job into a LinkedList of work parameters, the same form the fire overloads
 * also accept directly.
 */
package com.zaldavan.sword.core.kernel.base.parallelComputing;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.LinkedList;

public interface ISwordPCMapper {

	/**
	 * 任务Map分解
	 * 
	 * @throws SwordBaseCheckedException
	 */
	LinkedList map() throws SwordBaseCheckedException;

}
