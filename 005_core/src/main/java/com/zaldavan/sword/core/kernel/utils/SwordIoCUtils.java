package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;

/**
 * IoC容器工具类
 * 提供容器中bean实例的查询方法
 */
public class SwordIoCUtils {
	
	/**
	 * 查询IoC组件是否正在运行中
	 * @return boolean 查询的结果true正在运行，false没有启动
	 */
	public static boolean isRunning(){
		// The container counts as running exactly when the manager reference is set; no other
		// state is consulted.
		if(SwordComponentRef.iocManager != null){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 根据类型查询bean实例
	 * @param <T>
	 * @param cls
	 * @return T 返回的bean实例，未找到返回null
	 */
    public static <T> T findBean(Class<T> cls){  
		// Returns null both when the container is not running and when no bean matches, so callers
		// cannot tell the two apart.
		if(isRunning()) {
			return SwordComponentRef.iocManager.findBean(cls);
		}
		
		return null;
    }  
    
    /**
     * 根据bean名称和类型查询bean实例
     * @param name
     * @param cls
     * @return  T 返回的bean实例，未找到返回null
     */
    public static <T> T findBean(String name, Class<T> cls){
		if(isRunning()) {
			return SwordComponentRef.iocManager.findBean(name, cls);
		}
		
		return null;
    }
    
    /**
     * 实例从容器中取得逻辑为： 
     * 查找beanName指定的Bean，找到则返回，找不到查找defaultBeanName，找到则返回，找不到返回null
     * @param beanName
     * @param defaultBeanName
     * @param cls
     * @return  T 返回的bean实例，未找到返回null
     */
    public static <T> T findBean(String beanName, String defaultBeanName, Class<T> cls){
    	T instance = findBean(beanName, cls);
    	if(instance == null) {
        	// The default name is tried whenever the first lookup yields null, including when the
        	// container is not running, in which case both lookups return null.
        	instance = findBean(defaultBeanName, cls);
    	}
    	
    	return instance;
    }
}
