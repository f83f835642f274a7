/*
 * Runs a batch of unit test jobs in parallel and hands each job's results to a subclass for
 * reporting. runTest fixes the order of steps: it refuses to run in develop mode, lets check
 * validate the setup, loads the job items with getTestData, then fires them all on a parallel
 * computing engine. Each worker parses its item into an XML root with parseTestData, runs it
 * through SwordUnitTestJobRunner, counts passes and failures, and calls saveReport.
 */
package com.zaldavan.sword.unitTest.runner;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCProcesser;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.component.parallelComputing.AbsSwordPCEngine;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordParallelComputingUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 单元测试执行器
 */
public abstract class AbsSwordUnitTestRunner<T> {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(AbsSwordUnitTestRunner.class);

	public final void runTest() throws SwordBaseCheckedException {

		// Develop mode is reported by throwing, while a false check only returns quietly with
		// nothing run.
		if (SwordServerContext.isDevelopMode()) {
			throw new SwordBaseCheckedException("单元测试只能在非开发模式下执行");
		}

		if (!check()) {
			return;
		}

		try {
			LinkedList<T> testDatas = getTestData();
			if (testDatas.isEmpty()) {
				log.warn("没有单元测试任务数据，结束测试");
				return;
			}

			log.info("开始启动单元测试:并行测试模式，待测试任务集" + testDatas.size() + "个......");

			// Both sizing arguments are the item count, so for example 5 job files give an engine
			// sized 5 and 5.
			ISwordPCEngine pcEngine = SwordParallelComputingUtils.createPCEngine("UnitTest", testDatas.size(),
					testDatas.size(), SwordParallelComputingUtils.ParallelComputingMode.ThreadGroup);

			pcEngine.fire(testDatas, new ISwordPCProcesser() {
				@SuppressWarnings("unchecked")
				public void processer(Object arg, Map result, AbsSwordPCEngine.WorkAchieved achieved)
						throws SwordBaseCheckedException {
					T testData = (T) arg;
					runUnitTestJob(testData, parseTestData(testData));
				}
			}, null, true);

			// Failures inside workers are collected by the engine instead of escaping fire, so
			// they are only logged here and runTest still returns normally.
			for (SwordBaseCheckedException ex : pcEngine.getExceptions()) {
				log.error(ex);
			}

		} catch (SwordBaseCheckedException ex) {
			log.error(ex);
		} finally {
			log.info("单元测试执行完毕......");
		}
	}

	/**
	 * These abstract methods are package-private, so any implementation must live in this package.
	 */
	abstract boolean check();

	abstract LinkedList<T> getTestData() throws SwordBaseCheckedException;

	abstract Element parseTestData(T testData) throws SwordBaseCheckedException;

	private void runUnitTestJob(T testData, Element rootElement) throws SwordBaseCheckedException {

		List<SwordUnitTestRunResult> testResults = new SwordUnitTestJobRunner(rootElement).runTestJob();

		int passed = 0;
		int failed = 0;

		for (SwordUnitTestRunResult result : testResults) {
			if (result.isPassed()) {
				passed++;
			} else {
				failed++;
			}
		}

		// title is null when the root element has no such attribute; passed plus failed always
		// equals the number of results.
		saveReport(rootElement.attributeValue("title"), testData, testResults, passed, failed);

	}

	abstract void saveReport(String title, T testData, List<SwordUnitTestRunResult> testResults, int passed, int failed);
}
