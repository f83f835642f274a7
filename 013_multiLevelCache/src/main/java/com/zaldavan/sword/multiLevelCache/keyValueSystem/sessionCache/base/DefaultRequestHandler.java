/*
 * Dispatches each incoming session cache socket request by its service name. A heartbeat is
 * answered with "success", while put, get, delete and clear are handed to the static
 * SwordSessionCacheDataManager. Exceptions raised while handling are stored on the response and
 * logged rather than thrown, so the reply still carries the request's message id. Puts without a
 * positive timeout fall back to a default timeout that is set statically.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.base;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.container.SwordSocketRequest;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.container.SwordSocketResponse;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.handler.IRequestHandler;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.dataManager.SwordSessionCacheData;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.dataManager.SwordSessionCacheDataManager;

public class DefaultRequestHandler implements IRequestHandler {

	private static final SwordLogUtils log = SwordLogUtils.getLogger(DefaultRequestHandler.class);

    /**
     * Shared by every handler instance, and volatile so that a value written through the setter is
     * seen by the threads handling requests. It replaces the converted per-request timeout
     * directly, so it must use that unit (seconds × 1000).
     */
    private static volatile long defaultDataTimeout;
    
    /**
     * 处理请求
     * 
     * @param request SwordSocketRequest 请求对象
     * @return SwordSocketResponse 返回对象
     */
    @Override
    public SwordSocketResponse processRequest(SwordSocketRequest request) throws SwordBaseCheckedException
    {
        String cmd = request.getServiceName();
        SwordSocketResponse response = new SwordSocketResponse();
        // The message id is copied before any processing so the caller can match this response to
        // its request, even when handling fails.
        response.setMessageId(request.getMessageId());
        
        try {
            Object[] params = request.getParameter();
            
            // 处理心跳包
            if (cmd.equals(SwordSessionCacheConstants.SWORD_CACHE_DATA_HEARTBEAT_EVENT))
            {
                response.setResponseValue("success");
            }
            else
            {
                // For every command except the heartbeat, params[0] must be the key array; a
                // missing or wrong-typed element throws here and is caught below.
                Object[] keys = (Object[]) params[0];
                // 保存缓存
                if (cmd.equals(SwordSessionCacheConstants.SWORD_CACHE_DATA_PUT))
                {
                    // params[2] is a Long in seconds: 30 becomes 30000, while 0 or a negative
                    // value falls back to defaultDataTimeout; a null value fails on unboxing and
                    // is caught.
                    long timeout = ((Long)params[2]) * 1000;
                    SwordSessionCacheData cacheData = new SwordSessionCacheData(keys, params[1],
                            timeout > 0 ? timeout : defaultDataTimeout);
                    SwordSessionCacheDataManager.put(cacheData);
                } 
                // 查询缓存
                else if (cmd.equals(SwordSessionCacheConstants.SWORD_CACHE_DATA_GET))
                {
                    // The stored value, or whatever the data manager returns for a miss, becomes
                    // the response value; put, delete and clear leave it unset.
                    response.setResponseValue(SwordSessionCacheDataManager.get(keys));
                }
                // 删除缓存
                else if (cmd.equals(SwordSessionCacheConstants.SWORD_CACHE_DATA_DELETE))
                {
                    SwordSessionCacheDataManager.delete(keys);
                }
                // 清空所有缓存
                else if (cmd.equals(SwordSessionCacheConstants.SWORD_CACHE_DATA_CLEAR))
                {
                    // A service name matching none of these branches falls through with no value
                    // and no exception on the response.
                    SwordSessionCacheDataManager.clearAllData();
                }
            }
        } catch (Exception ex) {
        	// The failure travels back to the caller inside the response instead of being thrown
        	// from this method.
        	response.setException(ex);
        	log.error("处理接收的消息时异常", ex);
        }
        return response;
    }
    
    /**
     * 设置DataTimeOut
     * @param defaultTimeout
     */
    public static void setDefaultDataTimeout(long defaultTimeout)
    {
        DefaultRequestHandler.defaultDataTimeout = defaultTimeout;
    }

}
