package com.zaldavan.sword.kernel.base.mediation.message;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求对象
 */
public interface IMediationRequest extends IMediationMessage {

    /**
     * 返回请求的服务名称
     * @return 请求的服务名称
     */
    public String getServiceName();

    /**
     * 返回请求的服务参数
     * @return 请求的服务参数
     */
    public Object[] getServiceParam();

    /**
     * 返回用户ID
     * @return 用户ID,UserID： 访问用户标识
     */
    public String getUserID();

    /**
     * 返回机构ID
     * @return 机构ID,OrgID： 访问用户所属机构
     */
    public String getOrgID();

    /**
     * 系统内部上下文
     */
    public ConcurrentHashMap<Object, Object> getSystemContext();

    /**
     * 返回应用服务器上下文
     */
    public ConcurrentHashMap<Object, Object> getApplicationContext();

    /**
     * 客户端用户共享数据
     */
    public ConcurrentHashMap<Object, Object> getTmpData();

    /**
     * 返回服务请求所经过的服务器列表
     * @return 服务请求所经过的服务器列表
     */
    public String[] getServers();

}
