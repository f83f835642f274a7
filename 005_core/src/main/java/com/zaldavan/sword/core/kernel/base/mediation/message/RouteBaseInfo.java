/*
 * Holds one service route: its name, handler and component names, sharing flags, a version and a
 * list of protocol configurations, and hands those configurations out in turn so callers spread
 * load across them. getProtocolConf walks the list backwards under a lock on the list, with the
 * cursor kept in a transient field, so a deserialized or copied instance starts over at index 0.
 * Identity for equals and hashCode is the route name alone.
 */
package com.zaldavan.sword.core.kernel.base.mediation.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类 名 称：RouteBaseInfo
 * 内容摘要：路由基本信息
 */
public class RouteBaseInfo implements Serializable {

	private static final long serialVersionUID = 71598428971377290L;

	/**
	 * 路由名称
	 */
	private String routeName;
	
	/**
	 * 轮询协议配置的下一个下标
	 */
	private transient int nextIndex = 0;
	
	/**
	 * 协议配置列表
	 */
	private List<IProtocolConf> protocolConf = new ArrayList<IProtocolConf>(3);
	
	/**
	 * 被调用的组件名称
	 */
	private String protocolComponentName;
	
	/**
	 * 路由处理器名称
	 */
	private String routeHandlerName;
	
	/**
	 * 是否自动同步到其他服务器
	 */
	private boolean autoSynchronism = true;
	
	/**
	 * 是否在消息中介下所有服务器间共享
	 */
	private boolean shared = false;
	
	/**
	 * Volatile, so a version set by one thread is seen by threads calling getVersion without any
	 * locking.
	 */
	private volatile String version;
	
	/**
	 * Reported by canRefresh() and set by setCanRefresh; it defaults to false.
	 */
	private boolean canRefresh;
	
	/**
	 * 方法名：getRouteName
	 * 功能说明：获得服务路由名称
	 * @return
	 */
	public String getRouteName() {
		return routeName;
	}

	/**
	 * 方法名：setRouteName
	 * 功能说明：设置服务路由名称
	 * @param routeName
	 */
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	/**
	 * 方法名：getProtocolConf
	 * 功能说明：获得协议配置
	 * @return
	 */
	public IProtocolConf getProtocolConf() {
		// With no configurations there is nothing to pick, so callers get null.
		if(protocolConf.isEmpty()){
			return null;
		}
		//完成负载均衡的轮询调用协议配置
		int maxIndex = protocolConf.size() - 1;
		// A single configuration skips the lock and the cursor entirely.
		if(maxIndex == 0){
			return protocolConf.get(0);
		}else{
			//不考虑是否为0的情况，如果为0，其实就等同于默认第一个
			int index = 0;
			// Reading and moving the cursor happen together under the list's monitor, so
			// concurrent callers each take a different slot. With three entries (maxIndex 2) and
			// the cursor at 0, calls return 0, 2, 1, 0, 2, 1: the post-decrement yields the
			// current slot and a negative cursor wraps to maxIndex.
			synchronized(protocolConf){
				index = nextIndex--;
				if(nextIndex < 0){
					nextIndex = maxIndex;
				}
			}
			// The lookup runs outside the lock, using the index captured inside it.
			return protocolConf.get(index);
		}
	}

	/**
	 * 方法名：addProtocolConf
	 * 功能说明：增加协议配置
	 * @param protocolConf
	 */
	public void addProtocolConf(IProtocolConf protocolConf) {
		// Recreates the list if it is null before adding.
		if(this.protocolConf == null){
			this.protocolConf = new ArrayList<IProtocolConf>(3);
		}
		this.protocolConf.add(protocolConf);
	}
	
	/**
	 * 方法名：getRouteHandlerName
	 * 功能说明：获得路由处理器名称
	 * @return
	 */
	public String getRouteHandlerName() {
		return routeHandlerName;
	}

	/**
	 * 方法名：setRouteHandlerName
	 * 功能说明：设置路由处理器名称
	 * @param routeHandlerName
	 */
	public void setRouteHandlerName(String routeHandlerName) {
		this.routeHandlerName = routeHandlerName;
	}

	/**
	 * @return the protocolComponentName
	 */
	public String getProtocolComponentName() {
		return protocolComponentName;
	}

	/**
	 * @param protocolComponentName the protocolComponentName to set
	 */
	public void setProtocolComponentName(String protocolComponentName) {
		this.protocolComponentName = protocolComponentName;
	}

	/**
	 * 方法名：getVersion
	 * 功能说明：获得消息路由信息的版本号
	 * @return
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 方法名：setVersion
	 * 功能说明：设置消息路由信息的版本号
	 * @param version
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * 方法名：canRefresh
	 * 功能说明：标示消息路由信息是否可被刷新
	 * @return
	 */
	public boolean canRefresh() {
		return canRefresh;
	}

	/**
	 * 方法名：setCanRefresh
	 * 功能说明：设置消息路由信息是否可被刷新的标记
	 * @param canRefresh
	 */
	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public boolean isAutoSynchronism() {
		return autoSynchronism;
	}

	public void setAutoSynchronism(boolean autoSynchronism) {
		this.autoSynchronism = autoSynchronism;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}	

	/**
	 * Builds a new instance with its own list holding the same configuration objects, so adding to
	 * the copy does not change this route's list, and the copy's cursor starts at 0.
	 */
	public RouteBaseInfo copy(){
		RouteBaseInfo result = new RouteBaseInfo();
		
		result.setRouteName(this.getRouteName());
		result.setRouteHandlerName(this.getRouteHandlerName());
		for(IProtocolConf conf : this.protocolConf){
			result.addProtocolConf(conf);
		}
		result.setProtocolComponentName(this.getProtocolComponentName());
		result.setShared(this.isShared());
		result.setVersion(this.getVersion());
		result.setCanRefresh(this.canRefresh());
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof RouteBaseInfo)) {
			return false;
		}
		// Only the route name is compared, so routes with the same name but different
		// configurations are equal; routeName must be set before comparing, since it is
		// dereferenced.
		return routeName.equals(((RouteBaseInfo) obj).getRouteName());
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing only the route name.
		return routeName.hashCode();
	}

}
