/*
 * Registers a service named changeLog in the root service container. It answers every request with
 * a response whose view is a fixed HTML page under WEB-INF, and it reads nothing from the request
 * beyond building the response from it.
 */
package com.zaldavan.sword.common.changeLog.service;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

@ServiceContainer("/")
public class ChangeLogService {

    @SuppressWarnings("unused")
    @Service(value = "changeLog",memo = "更新说明")
    public ISwordResponse changeLog(ISwordRequest req) {
        // 根据请求生成返回数据封装工具类
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
        try {
            /*
             * 根据请求返回对应页面，viewName是页面地址。
             */
            res.setViewName("/WEB-INF/RELEASE/RELEASE.html");
        } catch (Exception e) {
            // A failure while setting the view is only printed. The response is still returned,
            // possibly with no view name set.
            e.printStackTrace();
        }
        return res;
    }

}
