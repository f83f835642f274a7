/*
 * Defines the seven monitored metrics. Each one is tied to a lookup key, a description, a storage
 * flag and the path of the collection service that gathers it. getCollectionItemEnum turns a
 * stored key back into its constant, which is how string settings map onto these items.
 */
package com.zaldavan.sword.monitor.collectionConfig;

/**
 * 指标采集枚举类
 */
public enum CollectionItemEnum {
	//CPU采集服务：CPU系统占比
	CPU("CPUSYSTEMRATIO","CPU系统占比采集",true,"/collectionService/collectCpuRatio"),
	//内存采集服务：可用MEM内存占比
	MEMORY("MEMAVALIABLE","可用MEM内存占比采集",true,"/collectionService/collectMemoryRatio"),
	//当前Web线程数占比采集服务
	CURRENT_WEB_THREADS("CURRENTWEBTHREADS","当前Web线程数占比采集",true,"/collectionService/collectCurrentWebThreadsRatio"),
	//正在运行的Web线程数占比采集服务
	BUSY_WEB_THREADS("BUSYWEBTHREADS","正在运行的Web线程数占比采集",true,"/collectionService/collectBusyWebThreadsRatio"),
	//Http请求错误数占比采集服务
	HTTP_ERROR_COUNT("HTTPERRORCOUNT","Http请求错误数占比采集",true,"/collectionService/collectHttpErrorCountRatio"),
	//持久层连接数占比采集服务
	PERSISSTENCE_CONNECT_COUNT("PERSISTENCECONNECTCOUNT","持久层连接数占比采集",true,"/collectionService/collectPersisstenceConnectCountRatio"),
	//第二级缓存内存占比采集服务
	SECOND_CACHE("SECONDCACHE","第二级缓存内存占比采集",true,"/collectionService/collectSecondCacheRatio")
	;
	
	
	//指标采集key值
	private String key = null;
	//描述
	private String desc = null;
	//指标采集后是否暂不入库，由告警判断接口判断是否需要告警和入库
	private boolean isActiveCollection = true;
	//对应采集服务的service名称
	private String serviceName = "";
	
	/**
	 * Every constant currently passes true for isActiveCollection, so all metrics follow the
	 * default storage path.
	 */
	CollectionItemEnum(String key,String desc,boolean isActiveCollection,String serviceName) {
		this.key = key;
		this.desc = desc;
		this.isActiveCollection = isActiveCollection;
		this.serviceName = serviceName;
	}
	
	/**
	 * 获取指标采集描述
	 * @return
	 */
	public String getDesc() {
		return desc;
	}
	
	/**
	 * 指标采集是否需要自动入库，true,默认为真，由采集触发直接入库  false：由告警数据判断是否需要入库
	 * @return
	 */
	public boolean isActiveCollection() {
		return isActiveCollection;
	}
	
	/**
	 * 获取采集服务对应的service名称
	 * @return
	 */
	public String getServiceName() {
		return serviceName;
	}
	
	/**
	 * 设置采集service需要对应的service名称
	 * @param serviceName
	 */
	public void setServiceName(String serviceName) {
		// Enum constants are single instances, so a change here is seen by every caller using that
		// constant for the life of the JVM.
		this.serviceName = serviceName;
	}
	
	public String getKey() {
		return key;
	}

	/**
	 * Lookup is by key, not by constant name: CPUSYSTEMRATIO returns CPU, while CPU returns null,
	 * as does any unknown or differently cased key.
	 */
	public static CollectionItemEnum getCollectionItemEnum(String name) {
		// This null check is required because switching on a null String throws
		// NullPointerException.
		if(name == null)
			return null;
		switch (name) {
		case "CPUSYSTEMRATIO":
			return CollectionItemEnum.CPU;
		case "MEMAVALIABLE":
			return CollectionItemEnum.MEMORY;
		case "CURRENTWEBTHREADS":
			return CollectionItemEnum.CURRENT_WEB_THREADS;
		case "BUSYWEBTHREADS":
			return CollectionItemEnum.BUSY_WEB_THREADS;
		case "HTTPERRORCOUNT":
			return CollectionItemEnum.HTTP_ERROR_COUNT;
		case "PERSISTENCECONNECTCOUNT":
			return CollectionItemEnum.PERSISSTENCE_CONNECT_COUNT;
		case "SECONDCACHE":
			return CollectionItemEnum.SECOND_CACHE;
		default:
			return null;
		}
	}
}
