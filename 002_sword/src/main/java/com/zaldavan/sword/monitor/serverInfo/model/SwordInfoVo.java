/*
 * Value object that carries what the server-info page shows about a license. It holds the
 * license's bound values as text, a validity flag, the running-mode label, the list of allowed
 * component names and the path of the file being shown. ServerInfoService.getSwordInfo fills it
 * from a SwordInfo instance. The component list starts as an empty ArrayList, so callers can
 * append to it through the getter without calling the setter first.
 */
package com.zaldavan.sword.monitor.serverInfo.model;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器软件信息
 */
public class SwordInfoVo implements IValueObject {
    private static final long serialVersionUID = -8130036412924987011L;

    /** 服务器软件 - MAC地址 */
    private String swordInfoMacAddress = null;
    /** 服务器软件 - 根机构 */
    private String swordInfoOrgRootName = null;
    /** 服务器软件 - 最大用户数 */
    private String swordInfoMaxUser = null;
    /** 服务器软件 - 运行模式 */
    private String runningModel = null;
    /** 许可证是否合法 */
    private Boolean isLegalLicense = null;
    /** 当前展示的目标文件路径 */
    private String filePath = null;
    /** 服务器软件 - 服务器包含组件 */
    private List<String> swordInfoComponents = new ArrayList<String>();

    public String getSwordInfoMacAddress() {
        return swordInfoMacAddress;
    }

    public void setSwordInfoMacAddress(String swordInfoMacAddress) {
        this.swordInfoMacAddress = swordInfoMacAddress;
    }

    public String getSwordInfoOrgRootName() {
        return swordInfoOrgRootName;
    }

    public void setSwordInfoOrgRootName(String swordInfoOrgRootName) {
        this.swordInfoOrgRootName = swordInfoOrgRootName;
    }

    public String getSwordInfoMaxUser() {
        return swordInfoMaxUser;
    }

    public void setSwordInfoMaxUser(String swordInfoMaxUser) {
        this.swordInfoMaxUser = swordInfoMaxUser;
    }

    /**
     * Returns the stored list itself. getSwordInfo depends on this, because it adds component
     * names through this getter.
     */
    public List<String> getSwordInfoComponents() {
        return swordInfoComponents;
    }

    /**
     * If a caller sets this to null, the next append made through getSwordInfoComponents throws
     * NullPointerException.
     */
    public void setSwordInfoComponents(List<String> swordInfoComponents) {
        this.swordInfoComponents = swordInfoComponents;
    }

    public String getRunningModel() {
        return runningModel;
    }

    public void setRunningModel(String runningModel) {
        this.runningModel = runningModel;
    }

    /**
     * This is a Boolean wrapper, so it stays null until set. getSwordInfo always sets it to true
     * or false.
     */
    public Boolean getIsLegalLicense() {
        return isLegalLicense;
    }

    public void setIsLegalLicense(Boolean isLegalLicense) {
        this.isLegalLicense = isLegalLicense;
    }

    /**
     * null when the vo describes the license the server is running now. showNewFile sets it to the
     * uploaded file's local path. upgradeLicense reads a request field with the same name.
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
