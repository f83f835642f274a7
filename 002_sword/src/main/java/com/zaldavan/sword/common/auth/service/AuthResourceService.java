/*
 * Serves the "/auth/res/" management calls over the acl_res table, where res_type "1" rows are
 * categories and res_type "2" rows are resources linked to a category through res_pid. Each
 * handler builds its response from the request, fetches a persistence service for that call, reads
 * or writes rows and puts the result into the response model. Several handlers call sibling
 * handlers by path through SwordServiceUtils.callService and merge those rows with the registered
 * service containers, marking service URLs that are already stored as resources. Batch deletes
 * take a comma-joined id string and use inClause to build matching placeholder lists.
 */
package com.zaldavan.sword.common.auth.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.auth.entity.AuthResource;
import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.platform.component.service.SwordServiceContainerSimpleInfo;
import com.zaldavan.sword.core.kernel.platform.component.service.SwordServiceSimpleInfo;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.utils.SwordStringUtils;

import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.request.SwordDefaultRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordDefaultResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@ServiceContainer(value = "/auth/res/", memo = "功能资源管理")
public class AuthResourceService {
	
	//获取所有的资源信息，树形展示（目录和资源关联）
	@Service(value = "getAll", memo = "获取所有资源")
	public ISwordResponse getResTree(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		// No filter, so categories and resources both come back; getResByService relies on this
		// full set to map every stored URL to its row.
		List<AuthResource> list = dao.findAllBySql(AuthResource.class, "select * from acl_res", null);
		res.setModel(list);
		return res;
	}
	
	//获取目录列表
	@Service(value = "getSort", memo = "获取资源分类")
	public ISwordResponse getResSort(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		List<Object> params = new ArrayList<Object>();
		// "1" selects category rows only, ordered by res_order.
		params.add("1");
		List<AuthResource> list = dao.findAllBySql(AuthResource.class, "select * from acl_res a where a.res_type=? order by a.res_order", params.toArray());
		res.setModel(list);
		return res;
	}
	
	//根据目录获取资源信息
	@Service(value = "getBySort", memo = "获取资源分类下的资源")
	public ISwordResponse getResSub(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		List<AuthResource> result = new ArrayList<AuthResource>();
		String resPid = req.getData("resPid");
		// A null or blank resPid skips the query and the model is an empty list rather than null.
		if(resPid != null && !resPid.trim().equals("")){
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			List<Object> params = new ArrayList<Object>();
			params.add(resPid);
			// Only resources of type "2" directly under the given category are returned.
			params.add("2");
			result = dao.findAllBySql(AuthResource.class, "select * from acl_res where res_pid = ? and res_type= ? ", params.toArray());
		}
		res.setModel(result);
		return res;
	}
	
	//获取所有要防御CSRF的资源信息
	@Service(value = "getResCSRF", memo = "获取所有要防御CSRF的资源实体")
	public ISwordResponse getResCSRF(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		List<AuthResource> result = new ArrayList<AuthResource>();
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		List<Object> params = new ArrayList<Object>();
		params.add("2");
		// res_type is bound as the string "2" while the enable flag is bound as the Integer 1.
		params.add(1);
		result = dao.findAllBySql(AuthResource.class, "select * from acl_res where res_type= ? and is_csrf_enable = ? order by res_url", params.toArray());
		res.setModel(result);
		return res;
	}	
	
	//获取所有启用资源的信息
	@Service(value = "getResEnable", memo = "获取所有启用的资源实体")
	public ISwordResponse getResEnable(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		List<AuthResource> result = new ArrayList<AuthResource>();
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		List<Object> params = new ArrayList<Object>();
		params.add("2");
		params.add(1);
		result = dao.findAllBySql(AuthResource.class, "select * from acl_res where res_type= ? and is_enable = ? order by res_url", params.toArray());
		res.setModel(result);
		return res;
	}
	
	//获取所有资源的信息
	@Service(value = "getResAll", memo = "获取所有资源实体")
	public ISwordResponse getResAll(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		List<AuthResource> result = new ArrayList<AuthResource>();
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		List<Object> params = new ArrayList<Object>();
		params.add("2");
		// Only type "2" rows, ordered by URL; searchService builds its set of already-stored URLs
		// from this result.
		result = dao.findAllBySql(AuthResource.class, "select * from acl_res where res_type= ? order by res_url", params.toArray());
		res.setModel(result);
		return res;
	}
	
	//根据ID获取资源分类
	@Service(value = "getById", memo = "根据id获取某一资源或资源分类")
	public ISwordResponse getResById(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		String resId = req.getData("resId");
		// With a null or blank resId the model is never set.
		if(resId != null && !resId.trim().equals("")){
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			List<Object> params = new ArrayList<Object>();
			params.add(resId);
			AuthResource resource = (AuthResource) dao.findOneByPrimaryKey(AuthResource.class, resId);
			// The entity is turned into a JSONObject so a display-only "resParent" key can sit
			// beside the entity fields.
			JSONObject result = (JSONObject) JSONObject.toJSON(resource);
			// The parent lookup runs only when the resource exists and has a non-empty resPid; if
			// the parent row is gone the key is simply left out.
			if(resource != null && !SwordStringUtils.isEmpty(resource.getResPid())){
				AuthResource resParent = (AuthResource) dao.findOneByPrimaryKey(AuthResource.class, resource.getResPid());
				if(resParent != null){
					result.put("resParent", resParent.getResName());
				}
			}
			res.setModel(result);
		}
		return res;
	}
	
	//根据URL获取AuthResource
	@Service(value = "getByUrl", memo = "根据url获取资源")
	public ISwordResponse getResByUrl(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		String resUrl = req.getData("resUrl");
		// An empty URL sets the model to null; otherwise the model is a list, because this query
		// does not limit matches to one row.
		if(!SwordStringUtils.isEmpty(resUrl)){
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			String sql = "select * from acl_res a where a.res_url = ?";
			List<Object> params = new ArrayList<Object>();
			params.add(resUrl);
			List<AuthResource> result = dao.findAllBySql(AuthResource.class, sql, params.toArray());
			res.setModel(result);
		}else{
			res.setModel(null);
		}		
		return res;
	}
	
	/**
	 * 保存资源分类、资源信息
	 */
	@Service(value = "save", memo = "保存资源或分类")
	public ISwordResponse saveRes(ISwordRequest req, AuthResource resource) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		if (resource != null) {
			// A non-empty resId means the row already exists and is updated; otherwise a new id is
			// made from a random UUID with its four dashes removed, leaving 32 hex characters,
			// e.g. 36 characters down to 32.
			if (resource.getResId() != null && resource.getResId().length() > 0) {
				dao.update(resource);
			}else{
				resource.setResId(UUID.randomUUID().toString().replace("-", ""));
				dao.insert(resource);
			}
			// The saved entity is returned in the result so the caller receives the generated id
			// after an insert.
			res.setModel(new ServiceResult(true, "操作成功", resource));
		} else {
			res.setModel(new ServiceResult(false, "操作失败"));
		}
		return res;
	}
	
	//删除资源分类
	@Service(value = "deleteSort", memo = "删除资源分类")
	public ISwordResponse deleteSort(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		// "ids" arrives as a String[] whose first element carries all ids joined by commas;
		// ["a,b,c"] becomes three ids and any further elements are ignored.
		String[] ids = (String[]) req.getDataMap().get("ids");
		if(ids != null && ids.length > 0){
			ids = ids[0].split(",");
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			// For three ids this yields " and a.res_pid in (?,?,?)", so the query counts rows
			// whose parent is any of the categories to be deleted.
			String sql_in = inClause("a.res_pid", ids.length);
			String sql = new StringBuilder("select count(1) count  from acl_res a where 1=1 ").append(sql_in).toString();			
			Map map = dao.findOneBySql(sql, (Object[]) ids);
			// The count is read through the "count" alias and cast to BigInteger.
			BigInteger count = (BigInteger) map.get("count");
			// A single child under any listed category blocks the whole batch; nothing is deleted
			// in that case.
			if(count.intValue() > 0){
				res.setModel(new ServiceResult(false, "要删除的目录里包含有子目录或者资源，不允许删除"));
			}else{
				dao.deleteBatchByPrimaryKey(AuthResource.class, ids);
				res.setModel(new ServiceResult(true, "操作成功", null));
			}
		}
		return res;
	}
	
	//删除资源实体
	@Service(value = "delete", memo = "删除资源实体")
	public ISwordResponse deleteRes(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		String[] ids = (String[]) req.getDataMap().get("ids");
		if(ids != null && ids.length > 0){
			// Same id parsing as deleteSort, but resources are deleted without any child check.
			ids = ids[0].split(",");
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			dao.deleteBatchByPrimaryKey(AuthResource.class, ids);
			//删除对应的权限信息
			String sql_in = inClause("res_id", ids.length);
			String sql = new StringBuilder("delete from acl_res_auth where 1=1 ").append(sql_in).toString();
			dao.deleteBySql(sql, (Object[]) ids);
			res.setModel(new ServiceResult(true, "操作成功", null));
		}
		return res;
	}
	
	//根据服务保存资源
	@Service(value = "saveResByService", memo = "根据服务保存资源")
	public ISwordResponse saveResByService(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		String resJsonStr = req.getData("resList");
		// The "resList" data is a JSON array parsed straight into entities.
		List<AuthResource> resList = JSONArray.parseArray(resJsonStr, AuthResource.class);
		String resPid = req.getData("resPid");
		if(resList != null && resList.size() > 0 && !SwordStringUtils.isEmpty(resPid)){
			//如果上级资源主键ID不为空
			if(!SwordStringUtils.isEmpty(resPid)){
				// Every parsed entry gets a fresh id, is enabled, is placed under resPid and is
				// typed as a resource, whatever those fields held in the JSON.
				for(AuthResource resource:resList){
					resource.setResId(UUID.randomUUID().toString().replace("-", ""));
					resource.setIsEnable(1);
					resource.setResPid(resPid);
					resource.setResType("2");
				}
			}
			// All entries go in one batch insert, and its boolean result decides the message.
			boolean success = dao.insertBatch(resList);
			String message = success ? "操作成功" : "操作失败"; 
			res.setModel(new ServiceResult(success, message));
		}else{
			// An empty list or missing resPid writes nothing and is still reported as a success.
			res.setModel(new ServiceResult("true", "操作成功"));
		}
		return res;
	}
	
	//获取所有服务，并标记已保存为资源的服务
	@Service(value = "getResByService", memo = "获取所有服役")
	public ISwordResponse getResByService(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		SwordDefaultRequest swordRequest = (SwordDefaultRequest)req;
		// The full acl_res list is fetched through the dispatcher with the same request, not by a
		// direct query.
		SwordDefaultResponse swordResponse = (SwordDefaultResponse)SwordServiceUtils.callService("/auth/res/getAll", new Object[]{req});
		List<AuthResource> authList = (List) swordResponse.getModel();
		Map<String, AuthResource> authMap = new HashMap<String, AuthResource>();
		// Rows are keyed by URL; rows without a URL are skipped and a later row with the same URL
		// replaces an earlier one.
		for(AuthResource auth:authList){
			if(!SwordStringUtils.isEmpty(auth.getResUrl())){
				authMap.put(auth.getResUrl(), auth);
			}
		}
		List<JSONObject> result = new ArrayList<JSONObject>();
		List<SwordServiceContainerSimpleInfo> list = SwordServiceUtils.getAllServiceSimpleInfo();
		if(list != null && list.size() > 0){
			// Each registered container becomes a parent node, followed in the flat result list by
			// its service nodes.
			for(SwordServiceContainerSimpleInfo sortServiceInfo:list){
				boolean checked_sort = false;
				AuthResource authSort = new AuthResource();
				authSort.setResId(UUID.randomUUID().toString().replace("-", ""));
				authSort.setResName(SwordStringUtils.isEmpty(sortServiceInfo.getMemo())?"资源分类":sortServiceInfo.getMemo());
				authSort.setResUrl(sortServiceInfo.getName());
				authSort.setResPid("");
				authSort.setResType("1");
				String sortUrl = sortServiceInfo.getName();
				// If the container name is already stored as a URL, its stored id replaces the
				// random one, so saved nodes carry their database ids.
				if(authMap.containsKey(sortUrl)){
					checked_sort = true;
					authSort.setResId(authMap.get(sortUrl).getResId());
				}
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("resId", authSort.getResId());
				jsonObj.put("resName", authSort.getResName());
				jsonObj.put("resUrl", authSort.getResUrl());
				jsonObj.put("isParent", true);
				jsonObj.put("resType", authSort.getResType());
				// Both keys get the same flag, so an already-saved entry comes out checked and
				// disabled, and an unsaved one neither.
				jsonObj.put("checked", checked_sort);
				jsonObj.put("chkDisabled", checked_sort);
				result.add(jsonObj);
				List<SwordServiceSimpleInfo> serviceList = sortServiceInfo.getAllServiceInfo();
				if(serviceList != null && serviceList.size() > 0){
					for(SwordServiceSimpleInfo serviceInfo:sortServiceInfo.getAllServiceInfo()){
						boolean checked = false;
						AuthResource auth = new AuthResource();
						auth.setResId(UUID.randomUUID().toString().replace("-", ""));
						auth.setResName(SwordStringUtils.isEmpty(serviceInfo.getMemo())?"资源实体":serviceInfo.getMemo());
						auth.setResUrl(serviceInfo.getName());
						auth.setResType("2");
						// The child points at the parent's id, which is either the stored id or a
						// random id that exists only in this response.
						auth.setResPid(authSort.getResId());
						String resUrl = serviceInfo.getName();
						if(authMap.containsKey(resUrl)){
							checked = true;
							auth.setResId(authMap.get(resUrl).getResId());
						}				
						jsonObj = new JSONObject();
						jsonObj.put("resId", auth.getResId());
						jsonObj.put("resName", auth.getResName());
						jsonObj.put("resUrl", auth.getResUrl());
						jsonObj.put("resType", auth.getResType());
						jsonObj.put("resPid", auth.getResPid());
						jsonObj.put("checked", checked);
						jsonObj.put("chkDisabled", checked);
						result.add(jsonObj);
					}
				}
			}
		}
		res.setModel(result);
		return res;
	}
	
	//根据过滤条件，查询服务
	@SuppressWarnings("unchecked")
	@Service(value = "searchService", memo = "查找服务")
	public ISwordResponse searchService(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		// The search term is matched as a case-sensitive substring through indexOf.
		String param = req.getData("search");
		Map<String, Boolean> urlResMap = new HashMap<String, Boolean>();
		SwordDefaultRequest swordRequest = (SwordDefaultRequest)req;
		SwordDefaultResponse swordResponse = (SwordDefaultResponse)SwordServiceUtils.callService("/auth/res/getResAll", new Object[]{req});		
		List<AuthResource> resourceHasList = (List)swordResponse.getModel();
		if(resourceHasList != null && resourceHasList.size() > 0){
			for(AuthResource resource:resourceHasList){
				// Only stored type "2" rows feed this set, keyed by their URL.
				urlResMap.put(resource.getResUrl(), true);
			}
		}
		List<JSONObject> result = new ArrayList<JSONObject>();
		// An empty term or exactly "/" returns an empty result list without scanning the
		// containers.
		if(!SwordStringUtils.isEmpty(param) && !param.equals("/")){			
			List<SwordServiceContainerSimpleInfo> containerList = SwordServiceUtils.getAllServiceSimpleInfo();
			for(SwordServiceContainerSimpleInfo containerInfo:containerList){
				//1.定义临时变量，保存当前rsop的所有服务
				List<SwordServiceSimpleInfo> serviceList = containerInfo.getAllServiceInfo();
				List<SwordServiceSimpleInfo> tempList = new ArrayList<SwordServiceSimpleInfo>();
				//2.如果资源分类的名称或者备注包含有输入的参数，那么显示此资源分类下所有资源
				if((SwordStringUtils.isEmpty(containerInfo.getName()) || containerInfo.getName().indexOf(param) == -1)
					&& (SwordStringUtils.isEmpty(containerInfo.getMemo()) || containerInfo.getMemo().indexOf(param) == -1)){
					//3.如果分类名称和备注都不包含输入的参数，对服务进行检索
					for(SwordServiceSimpleInfo serviceInfo:serviceList){
						// Otherwise a service is kept only when its own name or memo contains the
						// term.
						if((!SwordStringUtils.isEmpty(serviceInfo.getName()) && serviceInfo.getName().indexOf(param) != -1)
							||(!SwordStringUtils.isEmpty(serviceInfo.getMemo()) && serviceInfo.getMemo().indexOf(param) != -1)){
							tempList.add(serviceInfo);
						}
					}
				}else{
					//4.将serviceList的内容全部赋值给临时变量，进行显示
					tempList = serviceList;
				}
				//5.如果临时变量的长度为0,表示没有符合条件数据
				if(tempList.size() > 0){					
					JSONObject containerJson = new JSONObject();
					containerJson.put("resId", UUID.randomUUID().toString().replace("-", ""));
					containerJson.put("resName", containerInfo.getMemo());
					// resText reads "memo[name]"; String.valueOf turns a null memo into the text
					// "null".
					containerJson.put("resText",new StringBuilder(String.valueOf(containerInfo.getMemo())).append("[").append(containerInfo.getName()).append("]").toString());
					containerJson.put("resUrl", containerInfo.getName());
					containerJson.put("resType", "1");
					containerJson.put("isParent", true);
					// "isExist" is only put when true and is absent otherwise.
					if(urlResMap.containsKey(containerInfo.getName())){
						containerJson.put("isExist", true);
					}
					result.add(containerJson);
					for(SwordServiceSimpleInfo serviceInfo:tempList){
						JSONObject serviceJson = new JSONObject();
						serviceJson.put("resId", UUID.randomUUID().toString().replace("-", ""));
						serviceJson.put("resName", serviceInfo.getMemo());
						serviceJson.put("resText",new StringBuilder(String.valueOf(serviceInfo.getMemo())).append("[").append(serviceInfo.getName()).append("]").toString());
						serviceJson.put("resUrl", serviceInfo.getName());
						serviceJson.put("resType", "2");
						// Each service node links to the random resId generated for its container
						// node just above.
						serviceJson.put("resPid", containerJson.get("resId"));
						if(urlResMap.containsKey(serviceInfo.getName())){
							serviceJson.put("isExist", true);
						}
						result.add(serviceJson);
					}
				}
			}
		}		
		res.setModel(result);
		return res;
	}
	
	//验证资源是否存在（资源URL是否在数据库中已存在）
	@SuppressWarnings("unchecked")
	@Service(value = "validateExist", memo = "检验资源是否存在")
	public ISwordResponse validateResExist(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		// The check passes unless the URL is used by more than one row, or by one row whose id
		// differs from resId; e.g. editing row X with its own URL gives one match with id X and
		// passes, while a new row (resId null) reusing a stored URL fails.
		boolean result = true;//默认校验通过
		String resUrl = req.getData("resUrl");
		String resId = req.getData("resId");
		if(!SwordStringUtils.isEmpty(resUrl)){
			SwordDefaultRequest swordRequest = (SwordDefaultRequest)req;
			// resUrl is written back into the request before it is passed to getByUrl, which reads
			// it from there.
			swordRequest.addData("resUrl", resUrl);
			SwordDefaultResponse swordResponse = (SwordDefaultResponse)SwordServiceUtils.callService("/auth/res/getByUrl", new Object[]{req});
			List<AuthResource> list = (List)swordResponse.getModel();
			if(list != null && list.size() > 0){
				if(list.size() > 1){
					result = false;
				} else if(!list.get(0).getResId().equals(resId)){
					//如果长度为1，那么判断此资源ID与传入的资源ID是否一致
					result = false;
				}
			}
		}
		res.setModel(result);
		return res;
	}
	
	/**
	 * Produces " and column in (?,...,?)" with count placeholders joined by commas; both callers
	 * pass the length of a split result.
	 */
	private static String inClause(String column, int count) {
		StringBuilder sb = new StringBuilder(" and ").append(column).append(" in (");
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.append(")").toString();
	}
	
}
