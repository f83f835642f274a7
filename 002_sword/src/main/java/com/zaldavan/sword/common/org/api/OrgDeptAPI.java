/*
 * Fetches department data through the platform's /org/dept services. Each method puts the
 * department uuid into a SwordDefaultRequest under "deptUuid", calls SwordServiceUtils.callService
 * with a fixed path and casts the response model to the expected type. The only shared state is
 * the lazily created singleton returned by getInstance.
 */
package com.zaldavan.sword.common.org.api;

import com.zaldavan.sword.common.org.vo.OrgDeptVo;
import com.zaldavan.sword.common.org.vo.OrgUserVo;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.web.request.SwordDefaultRequest;
import com.zaldavan.sword.web.response.ISwordResponse;

import java.util.List;

/**
 * 组织机构-部门
 */
public class OrgDeptAPI {
	/**
	 * volatile, so a thread that finds this non-null in the unsynchronized first check also sees a
	 * fully constructed object.
	 */
	private static volatile OrgDeptAPI api;
	private OrgDeptAPI() {}

	protected static OrgDeptAPI getInstance() {
		if (api == null) {
			synchronized (OrgDeptAPI.class) {
				// Checked again inside the lock because two threads can both pass the outer check;
				// only the first one to lock creates the instance.
				if (api == null) {
					api = new OrgDeptAPI();
				}
			}
		}
		return api;
	}
	
	/**
	 * 根据部门Uuid得到OrgDeptVo对象
	 * @param uuid
	 * @return OrgDeptVo
	 * @throws SwordBaseCheckedException 
	 */
	public OrgDeptVo getDeptByUuid(String uuid) throws SwordBaseCheckedException {
		SwordDefaultRequest iReq = new SwordDefaultRequest();
		iReq.addData("deptUuid", uuid);
		ISwordResponse res = (ISwordResponse) SwordServiceUtils.callService("/org/dept/getDeptByDeptUuid", iReq);
		OrgDeptVo vo = (OrgDeptVo) res.getModel();
		return vo;
	}
	
	/**
	 * 根据部门Uuid，得到该部门下的所有用户信息
	 * @param uuid
	 * @return List<OrgUserVo>
	 * @throws SwordBaseCheckedException 
	 */
	@SuppressWarnings("unchecked")
	public List<OrgUserVo> getUsersByDeptUuid(String uuid) throws SwordBaseCheckedException{
		SwordDefaultRequest iReq = new SwordDefaultRequest();
		iReq.addData("deptUuid", uuid);
		ISwordResponse res = (ISwordResponse) SwordServiceUtils.callService("/org/dept/getUsersByDeptUuid", iReq);
		List<OrgUserVo> vo = (List<OrgUserVo>) res.getModel();
		return vo;
	}
	
}
