/*
 * Value object that pairs a component's display name with the page key used to reach its monitor
 * view. ServerInfoService.getComponets builds one per known component manager class and returns a
 * list of them. Both fields start as null.
 */
package com.zaldavan.sword.monitor.serverInfo.model;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

/**
 * 服务器软件组件信息
 */
public class SwordComponentsVo implements IValueObject {
    /**
     * A fixed serialVersionUID keeps serialized copies compatible as long as the fields stay
     * unchanged.
     */
    private static final long serialVersionUID = 6633100346770215473L;

    /** 服务器软件 - 组件名称 */
    private String swordComponentsName = null;
    /** 服务器软件 - 组件页面跳转地址 */
    private String swordComponentsUrl = null;

    public String getSwordComponentsName() {
        return swordComponentsName;
    }

    public void setSwordComponentsName(String swordComponentsName) {
        this.swordComponentsName = swordComponentsName;
    }

    public String getSwordComponentsUrl() {
        return swordComponentsUrl;
    }

    /**
     * getComponets sets this to an empty string for components that have no monitor page.
     */
    public void setSwordComponentsUrl(String swordComponentsUrl) {
        this.swordComponentsUrl = swordComponentsUrl;
    }
}
