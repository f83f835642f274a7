/*
 * Serializable description of a client-side route: a name, handler and protocol component names, a
 * version, flags, and a list of protocol configurations handed out in round-robin order. The
 * protocol list is guarded by synchronizing on the list itself. The next index is transient, so a
 * deserialized copy starts its rotation at the first entry. Equality and hash code depend only on
 * the route name, so two routes with the same name count as the same set member or map key.
 */
package com.zaldavan.sword.kernel.base.mediation.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户端引用基本信息描述类
 * 
 * <p><b>目的</b>: 定义引用的基本信息.</p>
 * <p><b>功能</b>: 用于描述在客户端需要调用的服务的基本信息，主要包括了协议，服务，组件等等<br>
 */
public class RouteBaseInfo implements Serializable{

    /**
     * 序列号
     * 
     */
    private static final long serialVersionUID = 71598428971377290L;
    /**
     * 远程引用的名称
     */
    private String routeName;

    /**
     * 引用的协议，配置多个时轮流使用
     */
    private final List<IProtocolConf> protocolConfs = new ArrayList<IProtocolConf>(3);

    /**
     * 下次使用的协议下标
     */
    private transient int nextIndex = 0;

    /**
     * 引用的协议组件名称
     */
    private String protocolComponentName;
    
    /**
     * 引用的处理组件
     */
    private String routeHandlerName;
    
    /**
     * 是否启用自动同步
     */
    private boolean autoSynchronism = true;

    /**
     * 是否是共享引用，默认是不共享
     */
    private boolean shared = false;

    /**
     * 引用的版本号
     */
    private volatile String version;
    /**
     * 引用是否可以被覆盖
     */
    private boolean canRefresh;

    /**
     * 获取引用的名称
     * @return 获取引用的名称
     */
    public String getRouteName() {
        return routeName;
    }

    /**
     * 设置引用的名称
     * @param routeName 设置引用的名称
     */
    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    /**
     * 获取协议信息
     * @return 协议信息
     */
    public IProtocolConf getProtocolConf() {
        // Locking the list makes the bounds check, the wrap and the post-increment one atomic
        // step, so concurrent callers each get the next entry in turn.
        synchronized (protocolConfs) {
            if (protocolConfs.isEmpty()) {
                // An empty list yields null rather than an exception, and callers must handle it.
                return null;
            }
            // The index wraps before it is read, not after the increment, which also recovers when
            // the list has shrunk: with three entries the calls return 0, 1, 2, 0; if the list is
            // later cut to one entry, a stale index of 2 resets to 0.
            if (nextIndex >= protocolConfs.size()) {
                nextIndex = 0;
            }
            return protocolConfs.get(nextIndex++);
        }
    }

    /**
     * 设置引用的协议信息
     * @param protocolConf 设置引用的协议信息
     */
    public void setProtocolConf(IProtocolConf protocolConf) {
        synchronized (protocolConfs) {
            // Clearing and adding take the lock separately; a null argument leaves the list empty,
            // because addProtocolConf ignores null.
            protocolConfs.clear();
        }
        addProtocolConf(protocolConf);
    }

    /**
     * 增加引用的协议信息，为null时不增加
     * @param protocolConf 引用的协议信息
     */
    public void addProtocolConf(IProtocolConf protocolConf) {
        if (protocolConf == null) {
            return;
        }
        synchronized (protocolConfs) {
            protocolConfs.add(protocolConf);
        }
    }

    /**
     * 获取引用的处理组件名称
     * @return 引用的处理组件名称
     */
    public String getRouteHandlerName() {
        return routeHandlerName;
    }

    /**
     * 设置引用的处理组件名称
     * @param routeHandlerName 设置引用的处理组件名称
     */
    public void setRouteHandlerName(String routeHandlerName) {
        this.routeHandlerName = routeHandlerName;
    }
    
    /**
     * 获取引用的协议处理组件名称
     * @return 引用的协议处理组件名称
     */
    public String getProtocolComponentName() {
        return protocolComponentName;
    }

    /**
     * 设置引用的协议处理组件名称
     * @param protocolComponentName 设置引用的协议处理组件名称
     */
    public void setProtocolComponentName(String protocolComponentName) {
        this.protocolComponentName = protocolComponentName;
    }

    /**
     * 获取引用的版本号
     * @return 引用的版本号
     */
    public String getVersion() {
        return version;
    }

    /**
     * 设置引用的版本号
     * @param version 设置引用的版本号
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 引用是否可以被覆盖
     * @return 引用是否可以被覆盖
     */
    public boolean canRefresh() {
        return canRefresh;
    }

    /**
     * 设置引用是否可以被覆盖
     * @param canRefresh 引用是否可以被覆盖
     */
    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }
    
    /**
     * 是否启用自动同步, true表示启用自动同步, false表示不启用自动同步.
     * 
     * @return 是否启用自动同步
     */
    public boolean isAutoSynchronism() {
        return autoSynchronism;
    }
    
    /**
     * 设置是否启用自动同步
     * @param autoSynchronism 是否启用自动同步
     */
    public void setAutoSynchronism(boolean autoSynchronism) {
        this.autoSynchronism = autoSynchronism;
    }

    /**
     * 是否启用共享
     * @return 是否启用共享
     */
    public boolean isShared() {
        return shared;
    }

    /**
     * 设置是否可以共享
     * @param shared 是否可以共享
     */
    public void setShared(boolean shared) {
        this.shared = shared;
    }

    /**
     * 复制自身(不复制自动同步标志)
     * @return 复制之后的对象
     */
    public RouteBaseInfo copy() {
        // The copy's list holds the same protocol configuration objects as the original.
        // autoSynchronism is not passed on, so the copy keeps the default of true, and its
        // rotation starts at index 0.
        RouteBaseInfo newConf = new RouteBaseInfo();
        newConf.setRouteName(this.getRouteName());
        newConf.setRouteHandlerName(this.getRouteHandlerName());
        synchronized (this.protocolConfs) {
            newConf.protocolConfs.addAll(this.protocolConfs);
        }
        newConf.setProtocolComponentName(this.getProtocolComponentName());
        newConf.setShared(this.isShared());
        newConf.setVersion(this.getVersion());
        newConf.setCanRefresh(this.canRefresh());
        return newConf;
    }
    
    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        } else if(obj instanceof RouteBaseInfo) {
            // Only routeName is compared; a route whose name is null throws NullPointerException
            // here and in hashCode.
            return this.routeName.equals(((RouteBaseInfo)obj).getRouteName());
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return this.routeName.hashCode();
    }
}
