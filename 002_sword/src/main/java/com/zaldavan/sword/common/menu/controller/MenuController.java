/*
 * Serves the current session user's menus as JSON. It reads the login info from the session and
 * fetches either every menu or only the user's authorized menus through the service layer. It then
 * turns that list into a full nested tree or a two-level tree, depending on the level parameter.
 * The JSON object written to the response holds the tree under "model", or stays empty when no
 * user is logged in or no menus come back.
 */
package com.zaldavan.sword.common.menu.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.login.base.ILoginInfo;
import com.zaldavan.sword.common.menu.entity.Menu;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.web.controller.AbsSwordController;
import com.zaldavan.sword.web.controller.SwordController;
import com.zaldavan.sword.web.request.SwordDefaultRequest;
import com.zaldavan.sword.web.response.SwordDefaultResponse;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取某个用户的菜单json
 *
 */
@SwordController(value="getMenuJson")
public class MenuController extends AbsSwordController{

    @Override
    public void doAction(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        JSONObject result = new JSONObject();
        // 用户信息
        ILoginInfo loginInfo = (ILoginInfo) request.getSession().getAttribute("user_info");
        if (null!=loginInfo) {
            List<Menu> menuList = null;
            SwordDefaultResponse swordRes = null;
            String userCode = loginInfo.getUserCode();
            String userId = loginInfo.getUserID();
            SwordDefaultRequest iReq = null;

            // The account code "swordadmin", in any letter case, sees the whole menu table; every
            // other user is limited to menus granted in the auth table, looked up by the user id
            // under the "userUuid" key.
            if ("swordadmin".equalsIgnoreCase(userCode)) {
                iReq = new SwordDefaultRequest(request);
                swordRes = (SwordDefaultResponse) SwordServiceUtils.callService("/menu/getMenuAll", new Object[]{iReq});
                menuList = (List<Menu>) swordRes.getModel();
            } else {
                iReq = new SwordDefaultRequest(request);
                iReq.addData("userUuid", userId);
                swordRes = (SwordDefaultResponse) SwordServiceUtils.callService("/menu/auth/getMenuByUser", new Object[]{iReq});
                menuList = (List<Menu>) swordRes.getModel();
            }

            if (null!=menuList && menuList.size()>0) {
                String level = request.getParameter("level");
                // Only a level of exactly "2" picks the two-level form; a missing or different
                // value yields the full nested tree.
                if ("2".equals(level)) {
                    JSONArray json = (JSONArray) SwordServiceUtils.callService("/menu/getMenuJsonLevel2ByList", new Object[]{menuList});
                    result.put("model", json);
                } else {
                    JSONArray json = (JSONArray) SwordServiceUtils.callService("/menu/getMenuJsonByList", new Object[]{menuList});
                    result.put("model", json);
                }
            }
        }

        writeToPage(response, result);
    }
}
