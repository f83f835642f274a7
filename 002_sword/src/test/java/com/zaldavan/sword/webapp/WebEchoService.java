package com.zaldavan.sword.webapp;

import com.zaldavan.sword.common.fileupload.support.FileUploadSupport;
import com.zaldavan.sword.common.menu.entity.Menu;
import com.zaldavan.sword.common.pageInfo.entity.PageInfo;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.web.components.grid.Page;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/** Web services of the tests: they hand back what reached them from the request. */
@ServiceContainer("/test/web")
public class WebEchoService {

    /** A request parameter, the URI parameter, a VO built from the form's JSON and a List of VOs. */
    @Service("echo")
    public ISwordResponse echo(ISwordRequest req, String uriParameter, List<PageInfo> list) {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
        res.addAttribute("name", req.getData("name"));
        res.addAttribute("uriParameter", uriParameter);
        res.setModel(list);
        return res;
    }

    @Service("vo")
    public ISwordResponse vo(ISwordRequest req, PageInfo vo) {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
        res.setModel(vo);
        return res;
    }

    /** A VO with a number field, built from the form's JSON. */
    @Service("menu")
    public ISwordResponse menu(ISwordRequest req, Menu menu) {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
        res.setModel(menu);
        return res;
    }

    /** One page of pd_web_pageinfo as the paging parameters curPage, pageSize, field and order ask. */
    @Service("pages")
    public ISwordResponse pages(ISwordRequest req) throws Exception {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
        res.setModel(new Page(req).getData(PageInfo.class, "select * from pd_web_pageinfo", null));
        return res;
    }

    /** Hands the request to FileUploadSupport.uploadFile inside a service call, where the persistence it reads is open. */
    @Service("upload")
    public ISwordResponse upload(ISwordRequest req, HttpServletRequest request) {
        new FileUploadSupport().uploadFile(request, null);
        return SwordResponseFactory.createSwordResponseInstance(req);
    }

    /** Names a view, so a request that is not Ajax is forwarded to it. */
    @Service("view")
    public ISwordResponse view(ISwordRequest req) {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
        res.setViewName("/test-view");
        res.addAttribute("title", req.getData("title"));
        res.setModel("the model");
        return res;
    }
}
