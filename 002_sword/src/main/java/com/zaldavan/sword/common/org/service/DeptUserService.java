/*
 * Manages the department–user link table. It adds a link with a generated uuid, removes the link
 * for one department and user pair, and lists the organisation-unit ids of every department a user
 * belongs to. The add and remove handlers answer with a JSON object keyed code and message, while
 * the lookup puts a plain string array in the model.
 */
package com.zaldavan.sword.common.org.service;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.org.entity.OrgDeptUser;
import com.zaldavan.sword.common.org.util.Util;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.utils.SwordStringUtils;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 类描述:组织-部门人员关联表
 */
@ServiceContainer(value = "org/deptUser", memo = "组织-部门人员关联表")
public class DeptUserService {
	/**
	 * 添加人员与部门的关联关系
	 */
	@Service(value = "addDeptUser", memo = "增加人员与部门的关联关系")
	public ISwordResponse addDeptUser (ISwordRequest iReq,OrgDeptUser deptUser) throws SwordBaseCheckedException {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		JSONObject json = new JSONObject();
		json.put("code", false);
		// The uuid generated here replaces any uuid the caller sent. It is echoed back under uuid
		// only when the insert succeeds.
		String uuid = Util.creatUUID();
		deptUser.setUuid(uuid);
		if(dao.insert(deptUser)){
			json.put("code", true);
			json.put("uuid",uuid);
        	json.put("message", "添加成功.");
		}else{
			json.put("message", "添加失败.");
		}
        dRes.setModel(json);
		return dRes;
	}


	/**
	 * 删除人员与部门的关联关系数据
	 */
	@Service(value = "delDeptUser", memo = "删除人员与部门的关联关系")
	public ISwordResponse delDeptUser (ISwordRequest iReq) throws SwordBaseCheckedException {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);

		JSONObject json = new JSONObject();
        json.put("code", false);

		try{
			String sql = "delete from org_dept_user where dept_uuid=? and user_uuid=?";
	        List<Object> param = new ArrayList<Object>();
	        param.add(iReq.getData("deptUuid"));
	        param.add(iReq.getData("userUuid"));
	        // Both deptUuid and userUuid must match, so a user linked to several departments loses
	        // only the named link. A zero count is reported as failure.
	        int success = dao.deleteBySql(sql,param.toArray());
	        if (success>0) {
	        	json.put("code", true);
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

	/**
	 *根据用户id查询用户所在的组织信息并以数组的格式返回所在组织的独有id信息
	 * @param iReq
	 * @return
	 */
	@Service("getDeptOuIdArrByUserId")
	public ISwordResponse getDeptOuIdArrByDeptId(ISwordRequest iReq)throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		String user_uuid = (String)iReq.getData("userUuid");
		// A missing or empty userUuid returns the response with no model set rather than an empty
		// array, the same as an empty query result below.
		if(SwordStringUtils.isEmpty(user_uuid)){
			return dRes;
		}
		StringBuilder  strSQL =new StringBuilder();
		List<Object> param = new ArrayList<Object>();
		strSQL.append("select d.ou_dept_uuid from org_dept d where d.dept_uuid in(select du.dept_uuid from org_dept_user du where du.user_uuid = ?)");
		param.add(user_uuid);
		List<Map<String, Object>> mapList = dao.findAllBySql(strSQL.toString(),param.toArray());
		if(mapList == null || mapList.size()<=0){
			return dRes;
		}
		List<String> result = new ArrayList<String>();
		for (Map<String, Object> map : mapList) {
			// The row map is keyed by the camel-case form of the ou_dept_uuid column. Rows with an
			// empty value are skipped.
			String deptOuId = (String)map.get("ouDeptUuid");
			if(SwordStringUtils.isEmpty(deptOuId)){
				continue;
			}
			// ou_dept_uuid 以 "." 分隔各级组织id
			String[] deptOuIdArr = deptOuId.split("\\.");
			// Ids from all departments are appended without removing duplicates, so an id shared
			// by two departments appears twice. For example, a.b and a.c give [a, b, a, c].
			result.addAll(Arrays.asList(deptOuIdArr));
		}
		dRes.setModel(result.toArray(new String[]{}));
		return dRes;
	}

}
