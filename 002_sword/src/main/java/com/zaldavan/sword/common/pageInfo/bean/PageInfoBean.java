/*
 * Loads the page customization once, at construction, by calling the /pageinfo/getPageInfo
 * service. It then exposes the system name, login background, home logo and theme.
 */
package com.zaldavan.sword.common.pageInfo.bean;

import com.zaldavan.sword.common.pageInfo.entity.PageInfo;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.web.request.SwordDefaultRequest;
import com.zaldavan.sword.web.response.ISwordResponse;

public class PageInfoBean {
	
	private PageInfo pageInfo;
	
	/** 相当于构造方法 */
	public PageInfoBean() throws Exception{
		ISwordResponse customInfoRes=(ISwordResponse) SwordServiceUtils.callService("/pageinfo/getPageInfo", new SwordDefaultRequest());
		pageInfo = (PageInfo)customInfoRes.getModel();
	}
	
	//系统名称
	public String getSystemName() {
		// PageInfoService.getPageInfo sets no model when its table is empty, so pageInfo may be
		// null here. Each getter then returns an empty string.
		if(pageInfo != null)
			return pageInfo.getSystemName();
		return "";
	}
	//登录页背景
	public String getLoginBgUrl() {
		if(pageInfo != null)
			return pageInfo.getLoginBgUrl();
		return "";
	}
	//主页logo
	public String getHomeLogoUrl() {
		if(pageInfo != null)
			return pageInfo.getHomeLogoUrl();
		return "";
	}
	//皮肤颜色
	public String getTheme() {
		if(pageInfo != null)
			return pageInfo.getTheme();
		return "";
	}

}
