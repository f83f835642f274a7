/*
 * Maps a handler name to a route handler instance and keeps each instance in a static map for
 * reuse. The names "startsWith", "regex" and "any" pick built-in handlers regardless of case. Any
 * other name is loaded as a class name.
 */
package com.zaldavan.sword.mediation.sender.route;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 路由匹配器工厂：1.提供路由匹配器的实例缓存，相同路由匹配器只会被实例化一次;2.根据某些内置的规则实例化路由匹配器，
 * 方便系统快速挑选需要的路由匹配器
 * 
 * 
 */
public class RouteHandlerFactory {

	private static Map<String, IRouteHandler> routeHandlerIndex = new ConcurrentHashMap<String, IRouteHandler>(
			3);

	/**
	 * 获取路由匹配器实例
	 * 
	 * @param handlerName
	 *            路由匹配器名字
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public static IRouteHandler getRouteHandler(String handlerName)
			throws SwordBaseCheckedException {
		if (handlerName == null || handlerName.isEmpty()) {
			return null;
		}
		// The cache key is the name exactly as given, so "Regex" and "regex" are cached under
		// separate keys with separate instances.
		IRouteHandler handler = routeHandlerIndex.get(handlerName);

		if (handler != null) {
			return handler;
		}
		if (handlerName.equalsIgnoreCase("startsWith")) {
			handler = new StartwithRouteHandler();
		} else if (handlerName.equalsIgnoreCase("regex")) {
			handler = new RegexRouteHandler();
		} else if (handlerName.equalsIgnoreCase("any")) {
			handler = new AnyRouteHandler();
		} else {
			try {
				// Loaded through this class's loader without running static initializers first.
				// The class must implement IRouteHandler and have a usable no-argument
				// constructor, or the failure is wrapped.
				handler = Class.forName(handlerName, false,
						RouteHandlerFactory.class.getClassLoader())
						.asSubclass(IRouteHandler.class).newInstance();
			} catch (Exception ex) {
				throw new SwordBaseCheckedException(
						"生成模糊路由匹配器实例" + handlerName + "的实例时发生异常", ex);
			}
		}
		routeHandlerIndex.put(handlerName, handler);
		return handler;
	}

}
