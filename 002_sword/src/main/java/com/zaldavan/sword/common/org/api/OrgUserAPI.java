/*
 * Answers user queries for the organization module. The current user's uuid comes from
 * SwordServerContext. Every lookup builds a SwordDefaultRequest carrying "userUuid", calls a
 * /org/user service by path and casts the response model. getCurrentUser chains the two steps: it
 * reads the context uuid, then queries the user service with it. Instances come from the lazily
 * created singleton.
 */
package com.zaldavan.sword.common.org.api;

import com.zaldavan.sword.common.org.vo.OrgDeptVo;
import com.zaldavan.sword.common.org.vo.OrgUserAllInfoVo;
import com.zaldavan.sword.common.org.vo.OrgUserVo;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.web.request.SwordDefaultRequest;
import com.zaldavan.sword.web.response.ISwordResponse;

import java.util.List;

/**
 * sword组织机构接口
 * 提供组织机构的基本信息
 */
public class OrgUserAPI {
	
	private static volatile OrgUserAPI api;
	private OrgUserAPI() {}
	
	/**
	 * Same double-checked locking as the other org APIs; the volatile field makes the
	 * unsynchronized first read see a fully built instance.
	 */
	protected static OrgUserAPI getInstance(){
		if (api == null) {
			synchronized (OrgUserAPI.class) {
				if (api == null) {
					api = new OrgUserAPI();
				}
			}
		}
		return api;
	}
	
	/**
	 * 获取当前用户的Uuid
	 * @return String
	 */
	public String getCurrentUserUuid() {
		// Returns whatever user id SwordServerContext holds; the result may be null, which
		// getCurrentUser checks.
		return SwordServerContext.getUserID();
	}
	
	/**
	 * 获取当前用户对象
	 * @return OrgUserVo
	 * @throws SwordBaseCheckedException
	 */
	public OrgUserVo getCurrentUser() throws SwordBaseCheckedException {
		String uuid = getCurrentUserUuid();
		OrgUserVo vo = null;
		// With no uuid in the context, no service call is made and null is returned instead of
		// querying with a null key.
		if(uuid != null){
			vo = getUserByUuid(uuid);
		}
		return vo;
	}
	
	/**
	 * 根据用户的Uuid查询相应的用户对象信息
	 * @param uuid
	 * @return OrgUserVo
	 * @throws SwordBaseCheckedException
	 */
	public OrgUserVo getUserByUuid(String uuid) throws SwordBaseCheckedException{
		SwordDefaultRequest iReq = new SwordDefaultRequest();
		iReq.addData("userUuid", uuid);
		ISwordResponse res = (ISwordResponse) SwordServiceUtils.callService("/org/user/getUserByUuid", iReq);
		OrgUserVo vo = (OrgUserVo) res.getModel();
		return vo;
	}
	
	/**
	 * 根据用户的Uuid查询所属的部门信息-返回部门数组，即该用户属于多个部门
	 * @param uuid
	 * @return List<OrgDeptVo>
	 * @throws SwordBaseCheckedException
	 */
	@SuppressWarnings("unchecked")
	public List<OrgDeptVo> getDeptByUserUuid(String uuid) throws SwordBaseCheckedException{
		SwordDefaultRequest iReq = new SwordDefaultRequest();
		iReq.addData("userUuid", uuid);
		ISwordResponse res = (ISwordResponse) SwordServiceUtils.callService("/org/user/getDeptByUserUuid", iReq);
		// Unchecked cast: a user may belong to several departments, and element types are not
		// verified here.
		List<OrgDeptVo> vo = (List<OrgDeptVo>) res.getModel();
		return vo;
	}
	
	/**
	 * 根据用户Uuid，获取用户所有信息的综合类
	 * @param uuid : 用户Uuid
	 * @return OrgUserAllInfoVo
	 * @throws SwordBaseCheckedException
	 */
	public OrgUserAllInfoVo getUserAllInfoByUuid(String uuid)
			throws SwordBaseCheckedException {
		SwordDefaultRequest iReq = new SwordDefaultRequest();
		iReq.addData("userUuid", uuid);
		ISwordResponse res = (ISwordResponse) SwordServiceUtils.callService("/org/user/getUserAllInfoByUuid", iReq);
		OrgUserAllInfoVo vo = (OrgUserAllInfoVo) res.getModel();
		return vo;
	}
}
