/*
 * Removes one department–post–user link row, identified by the three uuids sent in the request,
 * and reports the outcome as a status and message JSON object.
 */
package com.zaldavan.sword.common.org.service;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述:组织-部门岗位人员关联表操作
 */
@ServiceContainer(value = "org/deptGwUser", memo = "组织-部门岗位人员关联表操作")
public class DeptGwUserService {

	/**
	 * 删除部门岗位人员关联关系数据
	 */
	@Service(value = "delDeptGwUser", memo = "删除部门岗位人员的关联关系")
	public ISwordResponse delDeptGwUser (ISwordRequest iReq) throws SwordBaseCheckedException {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);

		JSONObject json = new JSONObject();
        // Status starts false, so every path except a positive delete count reports failure.
        json.put("status", false);

		try{
			String sql = "delete from org_dept_gw_user where dept_uuid=? and gw_uuid=? and user_uuid=?";
	        List<Object> param = new ArrayList<Object>();
	        param.add(iReq.getData("deptUuid"));
	        param.add(iReq.getData("gwUuid"));
	        param.add(iReq.getData("userUuid"));
	        // The return value is the number of rows removed. Zero means no row matched all three
	        // uuids, and that is reported as failure.
	        int success = dao.deleteBySql(sql,param.toArray());
	        if (success>0) {
	        	json.put("status", true);
	        	json.put("message", "移除成功.");
			} else {
				json.put("message", "移除失败.");
			}

	        dRes.setModel(json);
		}catch(Exception e){
			json.put("message", "移除失败.");
			dRes.setModel(json);
			e.printStackTrace();
		}

        return dRes;
	}
}
