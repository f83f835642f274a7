/*
 * Runs a batch of service unit tests described by an XML element and collects one pass/fail result
 * per test case. SwordUnitTestDataParser turns the element into one map per case, and a
 * parallel-computing engine hands each map to a processer callback on a worker thread. Each
 * callback calls the named service with the recorded input, then checks the outcome in one of
 * three ways: an expected exception (same class and code), a JavaScript assertion, or a recursive
 * comparison of expected and actual values. The comparison helpers build HTML-style messages that
 * use <br> and &nbsp; indentation by nesting level, and they return null when nothing differs. The
 * static script engine and compiled wrapper are shared by all threads, but each assertion gets
 * fresh bindings.
 */
package com.zaldavan.sword.unitTest.runner;

import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCProcesser;
import com.zaldavan.sword.kernel.platform.component.parallelComputing.AbsSwordPCEngine;
import com.zaldavan.sword.kernel.platform.component.utils.ObjectUtils;
import com.zaldavan.sword.kernel.platform.component.utils.SystemUtils;
import com.zaldavan.sword.kernel.platform.component.utils.serialize.OtherObject;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordParallelComputingUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.dom4j.Element;

class SwordUnitTestJobRunner {

	private static final SwordLogUtils log = SwordLogUtils
			.getLogger(SwordUnitTestJobRunner.class);

	private static ScriptEngine engine;
	static {
		// getEngineByName returns null when no engine is registered under this name; the cast in
		// the next static block relies on this engine.
		engine = new ScriptEngineManager().getEngineByName("javascript");
	}

	private static CompiledScript function;
	static {
		Compilable compilable = (Compilable) engine;
		// The wrapper defines assert and calls it at once, so eval runs the case's expression
		// inside the function, where v1 (expected) and v2 (actual) are visible as parameters. The
		// value of the last expression becomes the script result.
		String script = "function assert(assertScript,v1,v2){ return eval(assertScript); } "
				+ "assert(assertScript, v1, v2)";
		try {
			function = compilable.compile(script);
		} catch (ScriptException ex) {
			log.error(new SwordBaseCheckedException("编译自定义脚本方法时发生异常，请检查自定义比较脚本的正确性",
					ex));
		}
	}

	private final Element rootElement;

	public SwordUnitTestJobRunner(Element rootElement) {
		this.rootElement = rootElement;
	}

	public List<SwordUnitTestRunResult> runTestJob()
			throws SwordBaseCheckedException {
		LinkedList<Map<String, Object>> testDatas = SwordUnitTestDataParser
				.getTestJobInfos(rootElement);
		// Vector is used because processer callbacks on several worker threads add to this list at
		// the same time, and Vector's methods are synchronized.
		final List<SwordUnitTestRunResult> testResults = new Vector<SwordUnitTestRunResult>();

		// The thread count comes from the nThread property and defaults to five times the
		// processor count, for example 40 on an 8-core machine. A non-numeric value makes parseInt
		// throw NumberFormatException.
		int nThreads = Integer.parseInt(System.getProperty("nThread", ""
				+ SystemUtils.getAvailableProcessors() * 5));
		ISwordPCEngine pcEngine = SwordParallelComputingUtils.createPCEngine(
				"UnitTest", nThreads, testDatas.size(),
				SwordParallelComputingUtils.ParallelComputingMode.ThreadGroup);
		pcEngine.enableProcesserIndependentTPMonitor();
		pcEngine.fire(testDatas, new ISwordPCProcesser() {

			@SuppressWarnings("unchecked")
			public void processer(Object arg, Map extra,
					AbsSwordPCEngine.WorkAchieved achieved)
					throws SwordBaseCheckedException {
				Map<String, Object> testData = (Map<String, Object>) arg;
				if (testData == null
						|| (testData.size() == 1 && testData
								.containsKey("SessionInfo"))) {
					// 跳过空数据或只包含会话信息的数据
					return;
				}
				// The session is restored on the worker thread before the service call in
				// testService.
				SwordUnitTestDataParser.recoverSession(testData);

				String serviceName = testData.get("service_name").toString();
				log.info("开始测试服务:" + serviceName);
				SwordUnitTestRunResult result = null;
				try {
					result = testService(testData);
				} catch (Throwable ex) {
					result = new SwordUnitTestRunResult(
							testData.get("testCaseMemo"), serviceName, false,
							"测试执行过程中发生异常:" + ex.getMessage(), -1);
				}
				if (result.isPassed()) {
					log.info("测试通过，耗时(ms):" + result.getTime());
				} else {
					log.info("测试不通过:" + result.getDescription());
				}
				testResults.add(result);
			}
		}, null, true);
		return testResults;
	}

	/**
	 * The checks run in a fixed order: the service call, then the expected-exception checks when
	 * CachedException is present, otherwise the Assert script if one is given, otherwise a
	 * structural comparison with ReturnValue. The first failing check returns its result at once.
	 */
	private SwordUnitTestRunResult testService(Map<String, Object> serviceInfo) {
		// Strict mode is on only for "all" (case-insensitive). Otherwise an expected null inside a
		// VO, PO, array or collection is ignored, and map sizes are not checked.
		String compareType = System.getProperty("compareType", "all");
		boolean allCompare = "all".equalsIgnoreCase(compareType);
		Object testCaseMemo = serviceInfo.get("testCaseMemo");
		long time = -1;
		String serviceName = serviceInfo.get("service_name").toString();
		Object[] inputParamter = null;
		Object returnValue = null;
		SwordBaseCheckedException catchedException = null;
		String assertScript = null;

		Object value = null;
		SwordBaseCheckedException exception = null;
		if (serviceInfo.containsKey("InputParameter")) {
			inputParamter = (Object[]) serviceInfo.get("InputParameter");
		}
		if (serviceInfo.containsKey("ReturnValue")) {
			returnValue = serviceInfo.get("ReturnValue");
		}
		if (serviceInfo.containsKey("CachedException")) {
			catchedException = (SwordBaseCheckedException) serviceInfo
					.get("CachedException");
		}
		try {
			// Because the finally block runs, time holds the elapsed nanoseconds even when the
			// call throws.
			time = System.nanoTime();
			value = SwordServiceUtils.callService(serviceName, inputParamter);
		} catch (SwordBaseCheckedException ex) {
			exception = ex;
		} catch (Exception ex) {
			// 非SwordBaseCheckedException异常直接判为不通过
			return new SwordUnitTestRunResult(testCaseMemo, serviceName, false,
					ex.toString(), 0);
		} finally {
			time = System.nanoTime() - time;
		}
		// Nanoseconds are converted to milliseconds, for example 2,500,000 ns gives 2.5.
		double execTime = time / (1000 * 1000.0);
		if (catchedException != null) {
			if (exception == null) {
				// 要求发生异常，却没有发生
				return new SwordUnitTestRunResult(testCaseMemo, serviceName,
						false, "要求服务执行抛出异常:" + catchedException.getCode()
								+ "，但服务却成功执行:" + value, execTime);
			} else {
				// Exact class equality is required, so a subclass of the expected exception does
				// not match.
				if (!catchedException.getClass().equals(exception.getClass())) {
					// 类型不一致的异常
					return new SwordUnitTestRunResult(testCaseMemo,
							serviceName, false, "要求抛出异常:"
									+ catchedException.getClass().getName()
									+ "类型异常，但实际测试中服务抛出的是"
									+ exception.getClass().getName() + "类型异常:"
									+ ObjectUtils.exceptionToString(exception),
							execTime);
				}
				// && binds tighter than ||, so this fails when exactly one of the two codes is
				// null. When both codes are null the case passes, and messages are never compared.
				if (catchedException.getCode() != null
						&& exception.getCode() == null
						|| catchedException.getCode() == null
						&& exception.getCode() != null) {
					return new SwordUnitTestRunResult(testCaseMemo,
							serviceName, false, "要求抛出异常:"
									+ catchedException.getCode()
									+ "，但实际测试中服务抛出的异常是:"
									+ ObjectUtils.exceptionToString(exception),
							execTime);
				}
				if (catchedException.getCode() != null
						&& !catchedException.getCode().equals(exception.getCode())) {
					// 不相等的异常code
					return new SwordUnitTestRunResult(testCaseMemo,
							serviceName, false, "要求抛出异常:"
									+ catchedException.getCode()
									+ "，但实际测试中服务抛出的异常是:"
									+ ObjectUtils.exceptionToString(exception),
							execTime);
				}
				// 异常类型和code都相同，这里不再比较异常的内容
			}
		} else {
			if (exception != null) {
				// 不要求发生异常，但实际发生异常
				return new SwordUnitTestRunResult(testCaseMemo, serviceName,
						false, "要求返回结果" + returnValue + "，但实际测试服务抛出异常:"
								+ ObjectUtils.exceptionToString(exception),
						execTime);
			}

			// An Assert script takes precedence over the structural comparison; ReturnValue then
			// only reaches the script as v1.
			if (serviceInfo.get("Assert") != null) {
				assertScript = serviceInfo.get("Assert").toString();
				String errorMsg = null;
				try {
					// A null script result means pass. Any non-null result is turned into text and
					// used as the failure message, so a script that evaluates to "bad" fails the
					// case with "bad".
					if ((errorMsg = runAssertScript(assertScript, returnValue,
							value)) != null) {
						return new SwordUnitTestRunResult(testCaseMemo,
								serviceName, false, errorMsg, execTime);
					}
				} catch (SwordBaseCheckedException ex) {
					return new SwordUnitTestRunResult(testCaseMemo,
							serviceName, false, "表达式" + assertScript
									+ "执行失败:"
									+ ObjectUtils.exceptionToString(ex),
							execTime);
				}
				// 无断言异常的情况表示测试通过
			} else {
				if (returnValue != null) {
					if (value == null) {
						// 要求有返回值，但实际调用结果为null
						return new SwordUnitTestRunResult(testCaseMemo,
								serviceName, false, "要求返回结果" + returnValue
										+ "，但实际测试服务没有返回值或返回值是null",
								execTime);
					} else {
						String errorMsg = null;
						if ((errorMsg = compareObject(allCompare, 0,
								returnValue, value)) != null) {
							return new SwordUnitTestRunResult(testCaseMemo,
									serviceName, false, errorMsg, execTime);
						}
					}
				} else {
					if (value != null) {
						// 要求无返回值，或返回值null，但实际调用结果非null
						return new SwordUnitTestRunResult(testCaseMemo,
								serviceName, false, "要求无返回值或返回值为null，但实际测试服务返回值是"
										+ value, execTime);
					}
				}
			}
		}
		// This is reached only when an expected exception matched, the assertion returned null, or
		// the return values compared equal.
		return new SwordUnitTestRunResult(testCaseMemo, serviceName, true,
				"测试通过", execTime);
	}

	/**
	 * Compares expected against actual recursively and returns a message, or null when they match.
	 * level is the nesting depth, used only to indent messages from nested containers.
	 */
	@SuppressWarnings({ "rawtypes" })
	private String compareObject(boolean allCompare, int level,
			Object returnValue, Object value) {
		StringBuilder errorMsg = new StringBuilder();
		// The same reference, including both values being null, counts as a match.
		if (returnValue == value) {
		} else if (returnValue == null && value != null) {
			errorMsg.append("要求值为null，但测试结果值为").append(value);
		} else if (returnValue != null && value == null) {
			errorMsg.append("要求值为").append(returnValue)
					.append("，但测试结果值为null");
		} else if (returnValue != null && value != null) {
			// Strings are trimmed on both sides, so " a " matches "a".
			if (returnValue instanceof String) {
				returnValue = returnValue.toString().trim();
			}
			if (value instanceof String) {
				value = value.toString().trim();
			}
			// An OtherObject carries an expected class name and a value. When the name equals the
			// actual class name, oo.value is compared with the actual value's toString(). For
			// example, if oo.value is "1.50" and the actual BigDecimal prints "1.50", they match.
			if (returnValue instanceof OtherObject) {
				OtherObject oo = (OtherObject) returnValue;
				if (oo.clazz.equals(value.getClass().getName())) {
					// 要求类型和测试返回类型一致，按字符串形式比较
					String str = compareObject(allCompare, level, oo.value,
							value.toString());
					if (str != null) {
						errorMsg.append(str);
					}
				} else {
					errorMsg.append("测试结果值与要求值类型不一致:")
							.append("要求结果类型是").append(oo.clazz)
							.append("，实测试服务返回结果类型是")
							.append(value.getClass().getName());
				}
			} else {
				// Classes must match exactly: an ArrayList against a LinkedList, or an Integer
				// against a Long, is reported as a type mismatch even when the contents agree.
				if (!returnValue.getClass().equals(value.getClass())) {
					errorMsg.append("测试结果值与要求值类型不一致:").append("要求结果类型是")
							.append(returnValue.getClass().getName())
							.append("，实测试服务返回结果类型是")
							.append(value.getClass().getName());
				} else {
					if (returnValue instanceof Collection<?>) {
						compareCollection(allCompare, level,
								(Collection) returnValue, (Collection<?>) value,
								errorMsg);
					} else if (returnValue instanceof Object[]) {
						compareArray(allCompare, level,
								(Object[]) returnValue, (Object[]) value,
								errorMsg);
					} else if (returnValue instanceof Map) {
						compareMap(allCompare, level, (Map) returnValue,
								(Map) value, errorMsg);
					} else if (returnValue instanceof IPersistObject) {
						comparePO(allCompare, level,
								(IPersistObject) returnValue,
								(IPersistObject) value, errorMsg);
					} else if (returnValue instanceof IValueObject) {
						compareVO(allCompare, level,
								(IValueObject) returnValue,
								(IValueObject) value, errorMsg);
					} else {
						if (!returnValue.equals(value)) {
							errorMsg.append("要求返回结果").append(returnValue)
									.append("，但实际测试服务返回结果是")
									.append(value);
						}
					}
				}
			}

		}
		// An empty builder becomes null, which is the "no difference" signal every caller checks.
		String str = errorMsg.toString();
		if (str.length() == 0) {
			str = null;
		}
		return str;
	}

	/**
	 * Only the expected object's field names are visited, so extra fields on the actual object are
	 * never checked. errorCount is used only to put a line break and indentation before the second
	 * and later messages.
	 */
	private void compareVO(boolean allCompare, int level,
			IValueObject returnValue, IValueObject value, StringBuilder errorMsg) {
		int errorCount = 0;
		for (String fieldName : returnValue.fieldNames()) {
			Object f1 = returnValue.getFieldValue(fieldName);
			Object f2 = value.getFieldValue(fieldName);
			String str = null;
			if (f1 == null && f2 != null) {
				if (allCompare) {
					if (errorCount > 0) {
						errorMsg.append(space(level));
					}
					errorMsg.append("要求VO属性").append(fieldName)
							.append("值为null，值测试结果为").append(f2);
					errorCount++;
				}
			} else if (f1 != null && f2 == null) {
				if (errorCount > 0) {
					errorMsg.append(space(level));
				}
				errorMsg.append("要求VO属性").append(fieldName).append("值为")
						.append(f1).append("，值测试结果为null");
				errorCount++;
			} else if ((str = compareObject(allCompare, level + 1, f1, f2)) != null) {
				if (errorCount > 0) {
					errorMsg.append(space(level));
				}
				errorMsg.append("VO属性").append(fieldName).append("不相等:")
						.append(str);
				errorCount++;
			}
		}
	}

	/**
	 * Fields are paired by index, which compareObject's exact-class check makes line up. Non-null
	 * fields are compared with fields()[i].equals rather than by recursing through compareObject.
	 */
	private void comparePO(boolean allCompare, int level,
			IPersistObject returnValue, IPersistObject value,
			StringBuilder errorMsg) {
		int errorCount = 0;
		for (int i = 0; i < returnValue.fields().length; i++) {
			if (returnValue.fields()[i].value == null
					&& value.fields()[i].value == null) {
			} else if (returnValue.fields()[i].value == null
					&& value.fields()[i].value != null) {
				if (allCompare) {
					if (errorCount > 0) {
						errorMsg.append(space(level));
					}
					errorMsg.append("要求PO属性")
							.append(returnValue.fieldNames()[i])
							.append("值为null，值测试结果为")
							.append(value.fields()[i]);
					errorCount++;
				}
			} else if (returnValue.fields()[i].value != null
					&& value.fields()[i].value == null) {
				if (errorCount > 0) {
					errorMsg.append(space(level));
				}
				errorMsg.append("要求PO属性")
						.append(returnValue.fieldNames()[i]).append("值为")
						.append(returnValue.fields()[i]).append("，但测试结果为null");
				errorCount++;
			} else if (!returnValue.fields()[i].equals(value.fields()[i])) {
				if (errorCount > 0) {
					errorMsg.append(space(level));
				}
				errorMsg.append("要求PO属性")
						.append(returnValue.fieldNames()[i]).append("值为")
						.append(returnValue.fields()[i])
						.append("，但值测试结果为")
						.append(value.fields()[i]);
				errorCount++;
			}
		}
	}

	/**
	 * In strict mode a size difference is reported and no entries are compared. Otherwise each
	 * expected key is looked up in the actual map; a missing key reads as null and fails unless
	 * the expected value is also null.
	 */
	private void compareMap(boolean allCompare, int level,
			Map<?, ?> returnValue, Map<?, ?> value, StringBuilder errorMsg) {
		int errorCount = 0;
		if (allCompare && returnValue.size() != value.size()) {
			if (errorCount > 0) {
				errorMsg.append(space(level));
			}
			errorMsg.append("正确结果的Map键值数量为").append(returnValue.size())
					.append("，与单元测试结果的Map键值数量")
					.append(value.size()).append("不等");
		} else {
			for (Object key : returnValue.keySet()) {
				String str = compareObject(allCompare, level + 1,
						returnValue.get(key), value.get(key));
				if (str != null) {
					if (errorCount > 0) {
						errorMsg.append(space(level));
					}
					errorMsg.append("Map中键值为").append(key).append("的元素不相等:")
							.append(str);
					errorCount++;
				}
			}
		}
	}

	/**
	 * A length difference stops all element comparison. In non-strict mode, elements whose
	 * expected value is null are skipped. Element messages are separated by a bare <br> without
	 * level indentation.
	 */
	private void compareArray(boolean allCompare, int level,
			Object[] returnValue, Object[] value, StringBuilder errorMsg) {
		int errorCount = 0;
		if (returnValue.length != value.length) {
			errorMsg.append("要求结果数组长度为").append(returnValue.length)
					.append("，但测试结果List长度为").append(value.length);
		} else {
			for (int i = 0; i < returnValue.length; i++) {
				if (!allCompare && returnValue[i] == null && value[i] != null) {
					continue;
				}
				String str = compareObject(allCompare, level + 1,
						returnValue[i], value[i]);
				if (str != null) {
					if (errorCount > 0) {
						errorMsg.append("<br>");
					}
					errorMsg.append("数组中第" + i + "个元素不相等:").append(str);
					errorCount++;
				}
			}
		}
	}

	/**
	 * Elements are paired by iteration order, so for unordered collections the result depends on
	 * each collection's iteration order. i counts skipped elements too, so reported positions stay
	 * accurate.
	 */
	private void compareCollection(boolean allCompare, int level,
			Collection<?> returnValue, Collection<?> value, StringBuilder errorMsg) {
		int errorCount = 0;
		if (returnValue.size() != value.size()) {
			errorMsg.append("要求结果Collection长度为").append(returnValue.size())
					.append("，但测试结果Collection长度为").append(value.size());
		} else {
			Iterator<?> itr1 = returnValue.iterator();
			Iterator<?> itr2 = value.iterator();
			int i = 0;
			while (itr1.hasNext()) {
				Object obj1 = itr1.next();
				Object obj2 = itr2.next();
				if (!allCompare && obj1 == null && obj2 != null) {
					i++;
					continue;
				}
				String str = compareObject(allCompare, level + 1, obj1, obj2);
				if (str != null) {
					if (errorCount > 0) {
						errorMsg.append("<br>");
					}
					errorMsg.append("Collection中第" + i + "个元素不相等:")
							.append(str);
					errorCount++;
				}
				i++;
			}
		}
	}

	/**
	 * Level 0 gives an empty string; level 2 gives <br> followed by eight &nbsp; entities.
	 */
	private String space(int level) {
		String space = "";
		if (level > 0) {
			for (int i = 0; i < level; i++) {
				space += "&nbsp;&nbsp;&nbsp;&nbsp;";
			}
			space = "<br>" + space;
		}
		return space;
	}

	/**
	 * Each call gets new Bindings, so concurrent threads share the compiled script but not its
	 * variables. A ScriptException is returned as a failure message with its stack trace rather
	 * than thrown.
	 */
	private String runAssertScript(String assertScript, Object returnValue,
			Object value) throws SwordBaseCheckedException {
		Object result = null;
		Bindings bindings = engine.createBindings();
		bindings.put("assertScript", assertScript);
		bindings.put("v1", returnValue);
		bindings.put("v2", value);
		try {
			result = function.eval(bindings);
		} catch (ScriptException ex) {
			StringWriter writer = new StringWriter();
			ex.printStackTrace(new PrintWriter(writer));
			return "执行自定义脚本时发生错误:" + writer.toString();
		}
		return result == null ? null : result.toString();
	}
}
