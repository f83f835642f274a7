/*
 * Looks up roles and their members through the /org/role services. Each method passes the role
 * uuid under "roleUuid" and casts the response model, so a model of another type raises
 * ClassCastException. Instances come from the lazily created singleton in getInstance.
 */
package com.zaldavan.sword.common.org.api;

import com.zaldavan.sword.common.org.vo.OrgRoleVo;
import com.zaldavan.sword.common.org.vo.OrgUserVo;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.web.request.SwordDefaultRequest;
import com.zaldavan.sword.web.response.ISwordResponse;

import java.util.List;

/**
 * sword组织机构接口
 * 提供组织机构的基本信息
 */
public class OrgRoleAPI {
	private static volatile OrgRoleAPI api;
	private OrgRoleAPI() {}
	
	/**
	 * Double-checked locking on the class object, together with the volatile field, creates at
	 * most one instance even when the first calls are concurrent.
	 */
	protected static OrgRoleAPI getInstance(){
		if (api == null) {
			synchronized (OrgRoleAPI.class) {
				if (api == null) {
					api = new OrgRoleAPI();
				}
			}
		}
		return api;
	}
	
	/**
	 * 根据uuid查询角色对象
	 */
	public OrgRoleVo getRoleByUuid(String uuid) throws SwordBaseCheckedException{
		SwordDefaultRequest iReq = new SwordDefaultRequest();
		iReq.addData("roleUuid", uuid);
		ISwordResponse res = (ISwordResponse) SwordServiceUtils.callService("/org/role/getRoleByUuid", iReq);
		OrgRoleVo vo = (OrgRoleVo) res.getModel();
		return vo;
	}
	
	/**
	 * 根据角色UUID查询该角色下的所有用户成员信息
	 */
	@SuppressWarnings("unchecked")
	public List<OrgUserVo> getRoleMembersByUuid(String uuid) throws SwordBaseCheckedException{
		SwordDefaultRequest iReq = new SwordDefaultRequest();
		iReq.addData("roleUuid", uuid);
		ISwordResponse res = (ISwordResponse) SwordServiceUtils.callService("/org/role/getRoleMembersByUuid", iReq);
		// Unchecked cast: element types are checked only when a caller reads an element.
		List<OrgUserVo> vos = (List<OrgUserVo>) res.getModel();
		return vos;
	}
	
}
