/*
 * Immutable description of one @Service method, built from reflection on the method and from its
 * annotation. It holds the names used to look up and register the service, the parameter and
 * return type names, and the flags copied from the annotation. It also fills in missing trailing
 * arguments when a call passes fewer than the method declares. Instances count as equal by service
 * name, class name, method name and parameter types, so the same service scanned again compares
 * equal.
 */
package com.zaldavan.sword.core.kernel.platform.component.service;

import com.zaldavan.sword.core.kernel.base.annotation.DataElement;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * 服务描述信息，由服务管理器扫描@Service方法时生成，生成服务代理类及调用服务时使用
 */
public class SwordServiceInfo {

	/**服务全名，有版本号时为"短名_版本号"*/
	public final String serviceName;

	/**容器名加服务名，无版本号时与serviceName相同*/
	public final String serviceShortName;

	public final Class<?> serviceClass;

	public final String serviceClassName;

	public final String methodName;

	/**服务方法在服务类中的索引*/
	public final int serviceMethodIndex;

	/**参数类型名(Class.getName())*/
	public final String[] methodParameters;

	public final int methodParameterCount;

	/**
	 * Parameter type names for injection: Class.getName() for plain classes (e.g. "[Lx.Y;"), the
	 * generic form for parameterized types (e.g. "java.util.List<x.Y>"); a type with several
	 * arguments is known by its last one (Map&lt;String, String&gt; as "java.lang.String>").
	 */
	public final String[] methodParametersforInject;

	public final Type[] parameterGeneTypes;

	/**返回值类型名(Class.getName())，无返回值时为null*/
	public final String returnType;

	public final boolean isStatic;

	public final boolean isVarArgs;

	public final String version;

	public final String memo;

	public final String deprecatedInfo;

	public final boolean autoShare;

	public final boolean singleMode;

	public final boolean simulation;

	public final boolean cacheValue;

	/**结果缓存时间(毫秒)，0表示不过期*/
	public final int valueCacheTimeout;

	public final boolean syncCall;

	public final String transaction;

	/**返回值数据元(@DataElement)的安全级别，返回值不是数据元时为null*/
	public final Byte securityLevel;

	//缺少的参数按此创建，非值对象参数为null
	private final SwordServiceParameterCreator[] parameterCreators;

	public SwordServiceInfo(String serviceName, Class<?> serviceClass, Method method, Service annotation,
			int serviceMethodIndex, boolean forcedCacheResult, boolean singleMode, boolean simulation) {
		this.serviceShortName = serviceName;
		this.version = annotation.version().trim();
		// For example, service "order.query" with version "2" gets the full name "order.query_2",
		// while a blank version keeps "order.query".
		this.serviceName = "".equals(this.version) ? serviceName : serviceName + "_" + this.version;
		this.serviceClass = serviceClass;
		this.serviceClassName = serviceClass.getName();
		this.methodName = method.getName();
		this.serviceMethodIndex = serviceMethodIndex;
		final Class<?>[] types = method.getParameterTypes();
		this.parameterGeneTypes = method.getGenericParameterTypes();
		this.methodParameterCount = types.length;
		this.methodParameters = new String[types.length];
		this.methodParametersforInject = new String[types.length];
		this.parameterCreators = new SwordServiceParameterCreator[types.length];
		for (int i = 0; i < types.length; i++) {
			this.methodParameters[i] = types[i].getName();
			final String typeName = parameterGeneTypes[i].getTypeName();
			// A plain Class keeps its getName(), while a parameterized type keeps the text after
			// its last ", ". So "java.util.List<x.Y>" has no ", " (lastIndexOf gives -1, plus 1 is
			// 0) and stays whole, and "java.util.Map<java.lang.String, java.lang.String>" becomes
			// "java.lang.String>".
			this.methodParametersforInject[i] = parameterGeneTypes[i] instanceof Class ? types[i].getName()
					: typeName.substring(typeName.lastIndexOf(", ") + 1).trim();
			// Only concrete IValueObject types get a creator; for interfaces, abstract classes and
			// all other types the creator stays null.
			if (IValueObject.class.isAssignableFrom(types[i]) && !types[i].isInterface()
					&& !Modifier.isAbstract(types[i].getModifiers())) {
				this.parameterCreators[i] = new SwordServiceParameterCreator(this.serviceName, i, types[i].getName());
			}
		}
		// null for void: the proxy generator then stores no return value
		this.returnType = method.getReturnType() == void.class ? null : method.getReturnType().getName();
		// Read from the return type's class, so the level applies only when that class carries
		// @DataElement. void and unannotated types give null.
		final DataElement dataElement = method.getReturnType().getAnnotation(DataElement.class);
		this.securityLevel = dataElement == null ? null : Byte.valueOf(dataElement.securityLevel());
		this.isStatic = Modifier.isStatic(method.getModifiers());
		this.isVarArgs = method.isVarArgs();
		this.memo = annotation.memo();
		this.deprecatedInfo = annotation.deprecated();
		this.autoShare = annotation.autoShare();
		this.singleMode = singleMode;
		this.simulation = simulation;
		this.cacheValue = forcedCacheResult || annotation.cacheValue();
		// The timeout comes from the service manager when this object is built, not from the
		// annotation.
		this.valueCacheTimeout = SwordComponentRef.serviceManager.getValueCacheTimeout();
		this.syncCall = annotation.syncCall();
		this.transaction = annotation.transaction();
	}

	/**
	 * 调用参数少于服务方法参数时补齐：缺少的值对象参数新建实例，其余为null
	 */
	public Object[] processServiceCallParameter(Object[] args) throws SwordBaseCheckedException {
		// Arrays.copyOf pads with nulls or cuts off extra arguments. For example, one argument and
		// three declared parameters give [arg, ?, ?], and the loop then fills positions 1 and 2.
		final Object[] parameters = Arrays.copyOf(args, methodParameterCount);
		// Starts after the last argument that was supplied, so a call with as many or more
		// arguments than declared creates nothing.
		for (int i = args.length; i < methodParameterCount; i++) {
			if (parameterCreators[i] != null) {
				parameters[i] = parameterCreators[i].newInstanceof();
			}
		}
		return parameters;
	}

	/**
	 * The same service of the same class and method is equal even when the class was loaded
	 * again (hot swap), so a rescan replaces its own entry.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SwordServiceInfo))
			return false;
		final SwordServiceInfo other = (SwordServiceInfo) obj;
		// The class is compared by name, not by Class object, so a reloaded class with the same
		// name still counts as equal.
		return serviceName.equals(other.serviceName) && serviceClassName.equals(other.serviceClassName)
				&& methodName.equals(other.methodName) && Arrays.equals(methodParameters, other.methodParameters);
	}

	@Override
	public int hashCode() {
		// Hashing only the service name fits equals, because equal objects always share a service
		// name.
		return serviceName.hashCode();
	}
}
