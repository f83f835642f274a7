/*
 * Exposes service endpoints, registered under "org/roleUser", that read and change the links
 * between users and roles held in table org_role_user. Two queries resolve one side of a link
 * through a subquery on that table. The add methods give each new link row a fresh UUID from Util
 * before inserting it singly or in batch. The delete methods remove links for one fixed role or
 * user and a comma-separated list of the other side, building the IN condition with inClause. Each
 * method gets the persistence service and a response tied to the request, puts its result in the
 * response model, and keeps no state between calls.
 */
package com.zaldavan.sword.common.org.service;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.org.entity.OrgRole;
import com.zaldavan.sword.common.org.entity.OrgRoleUser;
import com.zaldavan.sword.common.org.entity.OrgUser;
import com.zaldavan.sword.common.org.util.Util;
import com.zaldavan.sword.common.util.ServiceResult;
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
import java.util.List;

@ServiceContainer(value = "org/roleUser", memo = "组织-角色人员表")
public class RoleUserService {

	/**
	 * @Description:查询出角色下的所有人员
	 */

	@Service(value = "getRoleUserByRoleUuid", memo = "查询出角色下的所有人员")
	public ISwordResponse getRoleUserByRoleUuid(ISwordRequest iReq)
			throws Exception {
		IPersistenceService dao = SwordPersistenceUtils
				.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory
				.createSwordResponseInstance(iReq);
		List<OrgUser> users = null;
		try {
			// Because the outer select filters org_user with IN rather than joining, each user
			// appears at most once even if the link table holds duplicate rows for the same role
			// and user.
			String sql = "select * from org_user where user_uuid in (SELECT user_uuid from org_role_user WHERE role_uuid=?)";
			List<Object> param = new ArrayList<Object>();
			param.add(iReq.getData("roleUuid"));
			users = dao.findAllBySql(OrgUser.class, sql,
					param.toArray());
			dRes.setModel(users);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("查询出角色下的所有人员异常");
		}
		return dRes;
	}

	/**
	 * @Description:查询出人员所属的所有角色
	 */

	@Service(value = "getRoleUserByUserUuid", memo = "查询出人员所属的所有角色")
	public ISwordResponse getRoleUserByUserUuid(ISwordRequest iReq)
			throws Exception {
		IPersistenceService dao = SwordPersistenceUtils
				.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory
				.createSwordResponseInstance(iReq);
		List<OrgRole> role = null;
		try {
			// Same shape as the role lookup above with the sides swapped: returns the roles linked
			// to the request field userUuid, each at most once.
			String sql = "select * from org_role where role_uuid in (SELECT role_uuid from org_role_user WHERE user_uuid=?)";
			List<Object> param = new ArrayList<Object>();
			param.add(iReq.getData("userUuid"));
			role = dao.findAllBySql(OrgRole.class, sql,
					param.toArray());
			dRes.setModel(role);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("查询出人员所属的所有角色异常");
		}
		return dRes;
	}

	/**
	 * @Description：增加人员与角色的关联关系
	 * @return : ISwordResponse
	 */

	@Service(value = "addRolePsnList", memo = "增加人员与角色的关联关系,多个")
	public ISwordResponse addRolePsnList(ISwordRequest iReq,
			List<OrgRoleUser> list)
			throws SwordBaseCheckedException {
		IPersistenceService dao = SwordPersistenceUtils
				.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory
				.createSwordResponseInstance(iReq);
		JSONObject json = new JSONObject();
		// Each item gets a new UUID that overwrites any uuid sent by the caller, so sending the
		// same list twice adds new rows instead of updating.
		for (OrgRoleUser orgRoleUser : list) {
			orgRoleUser.setUuid(Util.creatUUID());
		}
		// On success the model carries status true; on failure only a message is set and the
		// status key is absent, unlike addRolePsn, which starts status at false.
		if (dao.insertBatch(list)) {
			json.put("status", true);
			json.put("message", "保存成功.");
		} else {
			json.put("message", "保存失败.");
		}
		dRes.setModel(json);
		return dRes;
	}

	@Service(value = "addRolePsn", memo = "增加人员与角色的关联关系")
	public ISwordResponse addRolePsn(ISwordRequest iReq,
			OrgRoleUser orgRoleUser) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils
				.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory
				.createSwordResponseInstance(iReq);
		JSONObject json = new JSONObject();
		// Status defaults to false so the model always has it; the generated uuid is returned only
		// when the insert reports success.
		json.put("status", false);
		String uuid = null;
		try {
			uuid = Util.creatUUID();
			orgRoleUser.setUuid(uuid);
			if (dao.insert(orgRoleUser)) {
				json.put("status", true);
				json.put("uuid", uuid);
				json.put("message", "保存成功.");
			} else {
				json.put("message", "保存失败.");
			}
			dRes.setModel(json);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("增加人员与角色的关联关系");
		}
		return dRes;
	}

	/**
	 * @$Description	: 增加角色-人员（多）
	 */
	@Service(value = "addRolePsns", memo = "增加角色-人员（多）")
	public ISwordResponse addRolePsns(ISwordRequest iReq)
			throws Exception {
		IPersistenceService dao = SwordPersistenceUtils
				.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory
				.createSwordResponseInstance(iReq);
		ServiceResult sr = new ServiceResult();
		try{
			String roleUUID = iReq.getData("roleUuid");
			String userUUIDs  = iReq.getData("userUuid");
			// roleUuid holds one id and userUuid a comma-separated list; if either is empty
			// nothing is inserted, yet the result below still reports success.
			if(!SwordStringUtils.isEmpty(roleUUID) && !SwordStringUtils.isEmpty(userUUIDs)){
				String[] userUUIDArr = userUUIDs.split(",");			
				
				List<OrgRoleUser> list = new ArrayList<OrgRoleUser>();
				
				for(String userUUID:userUUIDArr){			
					// Empty pieces are skipped: "u1,,u2" splits into u1, "" and u2, so only two
					// rows are built.
					if(!SwordStringUtils.isEmpty(userUUID)){
						OrgRoleUser orgRoleUser = new OrgRoleUser();
						orgRoleUser.setUuid(Util.creatUUID());
						orgRoleUser.setRoleUuid(roleUUID);
						orgRoleUser.setUserUuid(userUUID);
						list.add(orgRoleUser);
					}
				}
				
				// Inputs such as ",," yield no ids, and the batch call is skipped; the insertBatch
				// result is not checked, so sr reports success whenever no exception occurs.
				if(list.size() > 0){
					dao.insertBatch(list);
				}
				
			}
			sr.set(true, "操作成功");
			dRes.setModel(sr);
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("增加角色-人员（多）");
		}
		dRes.setModel(sr);
		return dRes;
	}

	/**
	 * @$Description	: 增加人员与角色的关联关系
	 */
	@Service(value = "addPsnRoles", memo = "增加人员与角色的关联关系")
	public ISwordResponse addPsnRoles(ISwordRequest iReq)
			throws Exception {
		IPersistenceService dao = SwordPersistenceUtils
				.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory
				.createSwordResponseInstance(iReq);
		ServiceResult sr = new ServiceResult();
		try{
			String userUUID = iReq.getData("userUuid");
			String roleUUIDs  = iReq.getData("roleUuid");
			// Mirrors addRolePsns with the sides swapped: userUuid holds one id and roleUuid a
			// comma-separated list.
			if(!SwordStringUtils.isEmpty(userUUID) && !SwordStringUtils.isEmpty(roleUUIDs)){
				String[] roleUUIDArr = roleUUIDs.split(",");			
				
				List<OrgRoleUser> list = new ArrayList<OrgRoleUser>();
				
				for(String roleUUID:roleUUIDArr){			
					if(!SwordStringUtils.isEmpty(roleUUID)){
						OrgRoleUser orgRoleUser = new OrgRoleUser();
						orgRoleUser.setUuid(Util.creatUUID());
						orgRoleUser.setUserUuid(userUUID);
						orgRoleUser.setRoleUuid(roleUUID);
						list.add(orgRoleUser);
					}
				}
				
				if(list.size() > 0){
					dao.insertBatch(list);
				}
				
			}
			sr.set(true, "操作成功");
			dRes.setModel(sr);
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("增加人员与角色的关联关系");
		}
		dRes.setModel(sr);
		return dRes;
	}	
	
	/**
	 * @$Description	: 根据角色（一个）人员（多个）关联关系
	 */
	@Service(value = "delRoleUser", memo = "根据角色（一个）人员（多个）关联关系")
	public ISwordResponse delUserRole(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils
				.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory
				.createSwordResponseInstance(iReq);
		ServiceResult sr = new ServiceResult();
		try{
			String role_uuid = iReq.getData("roleUuid");
			String user_uuid = iReq.getData("userUuid");
			// Only null is checked, and split pieces are not filtered, so "u1,,u2" binds three
			// placeholders, one of them an empty string. role_uuid must be added to param first
			// because it fills the first placeholder; inClause then appends one value per user id.
			if(role_uuid != null && user_uuid != null){
				String[] uuidAr = user_uuid.split(",");
				List<Object> param = new ArrayList<Object>();
				param.add(role_uuid);
				String sql_in = inClause("user_uuid", uuidAr, 500, param);
				// Example: roleUuid r1 and userUuid "u1,u2" give "delete from org_role_user where
				// role_uuid=?  and (user_uuid in (?,?))" with params [r1, u1, u2].
				String sql = new StringBuilder("delete").append(" from org_role_user where role_uuid=? ").append(sql_in).toString();
				dao.deleteBySql(sql, param.toArray());
			}
			sr.set(true, "删除成功");
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("根据角色（一个）人员（多个）关联关系");
		}
		dRes.setModel(sr);
		return dRes;
	}	

	/**
	 * @$Description	: 根据人员（一个）与角色（多个）的关联关系
	 */
	@Service(value = "delUserRole", memo = "根据人员（一个）与角色（多个）的关联关系")
	public ISwordResponse delRoleUser(ISwordRequest iReq) throws Exception{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		ServiceResult sr = new ServiceResult();
		try{
			String user_uuid = iReq.getData("userUuid");
			String role_uuid = iReq.getData("roleUuid");
			// Same as delUserRole with the sides swapped: user_uuid fills the first placeholder
			// and each listed role id follows.
			if(user_uuid != null && role_uuid != null){
				String[] uuidAr = role_uuid.split(",");
				List<Object> param = new ArrayList<Object>();
				param.add(user_uuid);
				String sql_in = inClause("role_uuid", uuidAr, 500, param);
				String sql = new StringBuilder("delete").append(" from org_role_user where user_uuid =? ").append(sql_in).toString();
				dao.deleteBySql(sql, param.toArray());
			}
			sr.set(true, "删除成功");
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("根据人员（一个）与角色（多个）的关联关系");
		}
		dRes.setModel(sr);
		return dRes;
	}

	/**
	 * Builds an AND condition with one "?" per value and appends each value to param in the same
	 * order, so the caller must already have added the values for earlier placeholders. Values go
	 * into groups of at most size placeholders joined by OR. Example with size 2 and values a, b,
	 * c: " and (col in (?,?) or col in (?))", and param gains a, b, c.
	 */
	private static String inClause(String column, String[] values, int size, List<Object> param) {
		// An empty array yields a condition that is never true, so the delete removes nothing; for
		// example "," splits to zero pieces because String.split drops trailing empty strings.
		if (values.length == 0) {
			return " and 1=0";
		}
		StringBuilder sb = new StringBuilder(" and (");
		for (int i = 0; i < values.length; i++) {
			// A remainder of zero starts a new group; from the second group on, the previous IN
			// list is closed and joined with OR first.
			if (i % size == 0) {
				if (i > 0) {
					sb.append(") or ");
				}
				sb.append(column).append(" in (");
			} else {
				sb.append(",");
			}
			sb.append("?");
			param.add(values[i]);
		}
		// The first ")" closes the last IN list and the second closes the group opened by " and
		// (".
		return sb.append("))").toString();
	}
	
	
}
