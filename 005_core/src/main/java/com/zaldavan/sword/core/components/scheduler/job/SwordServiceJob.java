/*
 * Job body that invokes a named platform service. It looks up the service's parameter type names,
 * builds an argument array from the run's context, and calls the service with that array. Only the
 * first three positions can receive a value: the job parameter map or a bean filled from the job
 * parameters. Every later position, and any type that cannot be loaded or filled, gets null. A
 * missing service, a failed bean creation or a failed service call is thrown on to the caller;
 * SwordJobProxy then records the run as a failure.
 */
package com.zaldavan.sword.core.components.scheduler.job;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.component.service.SwordServiceInfo;
import com.zaldavan.sword.core.kernel.utils.SwordBeanFactory;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务层业务任务实现 <br>
 * 
 */
public class SwordServiceJob implements ISwordJob {
	private final static SwordLogUtils logger = SwordLogUtils.getLogger(SwordServiceJob.class);
	private String serviceName = null;

	public SwordServiceJob(String serviceName) {
		this.serviceName = serviceName;
	}

	public void excute(SwordJobContext context) throws Exception {
		SwordServiceInfo info = SwordServiceUtils.getServiceInfo(this.serviceName);
		logger.debug("中从SwordJobContext中获取service的name为" + this.serviceName);
		// Without service info the parameter types are unknown, so the run stops here with an
		// exception.
		if (info == null) {
			logger.error("框架内找不到名称对应的service服务:" + this.serviceName);
			throw new Exception("框架内找不到名称对应的service服务:" + this.serviceName);
		}

		// 取得任务参数对应的Map
		Map<String, String> paraServiceMap = context.getJobParams();

		String[] params = info.methodParametersforInject;

		// 现在开始真正的新建方法 的参数的Object[]
		Object[] methodParams = null;
		// 如果有参数的话
		if (params != null) {
			// The array length always matches the declared parameter count; when params is null,
			// methodParams stays null and callService receives null as its argument array.
			methodParams = new Object[params.length];

			// 当参数大于等于0 小于等于2的时候 进行注入
			for (int i = 0; i < params.length; i++) {
				// Only indexes 0, 1 and 2 are filled; for a five-parameter service, positions 3
				// and 4 are null.
				if (i > 2) {
					// 如果大于2就不注入了
					logger.debug("参数个数大于三，不予注入。大于部分全部设置为null");
					methodParams[i] = null;
					continue;
				}
				// 否则进行注入
				String paramType = params[i];

				logger.debug("参数的类型为" + paramType);

				// 如果paramType是Map<String,String>的话 就把任务参数Map置入methodParams[i]中
				if ("java.lang.String>".equals(paramType)) {
					methodParams[i] = paraServiceMap;
					continue;
				}
				// ISwordRequest类型的参数不注入，保持null
				if (!"com.zaldavan.sword.web.request.ISwordRequest".equals(paramType)) {
					// 加载参数类型对应的Class
					Class clazz = null;
					try {
						clazz = Class.forName(paramType);
					} catch (ClassNotFoundException ex) {
						logger.debug("找不到类" + paramType + "的定义" + " 此时参数为null");
						methodParams[i] = null;
					}
					// clazz is null only after a failed load, and the slot was already set to null
					// in that catch.
					if (clazz == null) {
						continue;
					}
					// 取到对应参数类型的Object
					Object obj = clazz.newInstance();

					// 如果是IValueObject类型的 就使用SwordBeanFactory.createBean注入
					if (obj instanceof IValueObject) {
						logger.debug("在SwordServiceUtil开始 注入的参数是IValueObject型");

						// 首先得到当前SwordJobContext的任务参数
						Map<String, String> jobParamsMap = context.getJobParams();

						// 复制一份参数Map
						Map<String, String> transformMap = new HashMap();
						// The copy iterates the context's map directly, so a context with a null
						// parameter map throws a NullPointerException here.
						for (String key : jobParamsMap.keySet()) {
							transformMap.put(key, (String) jobParamsMap.get(key));
						}
						// 进行填充
						obj = SwordBeanFactory.createBean(clazz, (Map) transformMap);
						// 放入MethodParams数组
						methodParams[i] = obj;
					} else {
						// 不是IValueObject类型的 不能注入 只能传null了
						logger.debug(obj.toString() + "不是IValueObject的实例，无法进行注入，因此参数设为null");
						methodParams[i] = null;
					}
				}
			}
		}
		// Service errors are printed and rethrown, so the proxy records the run as a
		// failure.
		try {
			SwordServiceUtils.callService(this.serviceName, methodParams);
		} catch (SwordBaseCheckedException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
