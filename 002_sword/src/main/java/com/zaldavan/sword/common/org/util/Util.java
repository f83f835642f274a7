/*
 * Static helpers for the department tree. initDeptOu loads every department and calls setDeptOu to
 * rebuild the dotted ou, ouDeptCode, ouDeptTreeId and ouDeptUuid paths below a given tree id.
 * findParentPath climbs parent links to build a dotted tree-id path, and two small helpers make
 * hyphen-free UUIDs and test for digit-only strings.
 */
package com.zaldavan.sword.common.org.util;

import com.zaldavan.sword.common.org.entity.OrgDept;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//共通方法
public class Util {
	/**
	 * 初始化时把dept的ou,treeId及ouCode设置上,为了在新增子节点或者更改节点父子关系时,可以难过当前建立的数结构更新所有ou、code及deptTreeId的值 
	 * @param dao
	 * @return
	 * @throws Exception 
	 */
	public static List<OrgDept> initDeptOu(IPersistenceService dao,String curTreeId) throws Exception{
		String sql = "SELECT * from org_dept";
		List<OrgDept> depts = dao.findAllBySql(OrgDept.class, sql, new Object[]{});
		Map<String,String> curOu = new HashMap<String, String>();
		//先检索到第一级,head
		for(OrgDept dept : depts){
			// For root, the top-level department's path values are set to its own fields before
			// the capture below reads them in the same iteration, so root seeds the walk. For any
			// other id, that department's stored path values are used.
			if(curTreeId.equals("root")){
				if(dept.getDeptTreeId().equals("root")){
					//第一级的部门名，部门cpde等于其自身
					dept.setOu(dept.getDeptName());
					dept.setOuDeptCode(dept.getDeptCode());
					dept.setOuDeptTreeId(dept.getDeptTreeId());
					dept.setOuDeptUuid(dept.getDeptUuid());
				}
			}
			if(curTreeId.equals(dept.getDeptTreeId())){
				//给下面程序递归提供初始值
				curOu.put("ou", dept.getOu());
				curOu.put("ouDeptCode", dept.getOuDeptCode());
				curOu.put("ouDeptTreeId", dept.getOuDeptTreeId());
				curOu.put("ouDeptUuid", dept.getOuDeptUuid());
			}
		}
		//递归检索到所有部门
		setDeptOu(depts,curTreeId,curOu);
		return depts;
	}
	
	public static void setDeptOu(List<OrgDept> depts,String curTreeId,Map<String,String> curOu) {
		for(OrgDept dept : depts){
			if(curTreeId.equals(dept.getPDeptTreeId())){
				Map<String,String> map = new HashMap<>();
				// Each child appends its own value to its parent's path, so parent ou HQ and child
				// Sales give HQ.Sales. The new map then seeds that child's own children.
				map.put("ou", curOu.get("ou")+"."+dept.getDeptName());
				map.put("ouDeptCode", curOu.get("ouDeptCode")+"."+dept.getDeptCode());
				map.put("ouDeptTreeId", curOu.get("ouDeptTreeId")+"."+dept.getDeptTreeId());
				map.put("ouDeptUuid", curOu.get("ouDeptUuid")+"."+dept.getDeptUuid());
				dept.setOu(map.get("ou"));
				dept.setOuDeptCode(map.get("ouDeptCode"));
				dept.setOuDeptTreeId(map.get("ouDeptTreeId"));
				dept.setOuDeptUuid(map.get("ouDeptUuid"));
				setDeptOu(depts,dept.getDeptTreeId(),map);
			}
		}
	}
	
	//查找父节点路径的递归
	public static void findParentPath(List<OrgDept> depts,String treeId,Map<String,String> map) {
		for(OrgDept dept : depts){
			String deptTreeId = dept.getDeptTreeId();
			if(treeId.equals(deptTreeId)){
				// Ids are prepended as the walk climbs, so leaf c under b under root ends as
				// root.b.c. Recursion stops once the root id has been added.
				String ou = map.get("treeIdOu") == null ? deptTreeId : deptTreeId+"."+map.get("treeIdOu");
				map.put("treeIdOu", ou);
				if(!treeId.equals("root")){
					findParentPath(depts,dept.getPDeptTreeId(),map);
				}
			}
		}
	}
	
	//生成uuid
	public static String creatUUID() {
		String uuid = UUID.randomUUID().toString().replace("-", "");
		return uuid;
	}
	//判断是否只由数字组成
	public static boolean  isInteger(String in) {
		// The anchors force the whole string to be digits.
		Pattern pattern = Pattern.compile("^[0-9]+$");
		Matcher mer = pattern.matcher(in);
		return mer.find();
	}
}
