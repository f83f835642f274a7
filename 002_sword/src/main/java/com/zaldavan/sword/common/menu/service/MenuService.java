/*
 * Maintains the menu table pd_web_menu, whose rows are directories (menu_type "1") or entity menus
 * (menu_type "2") linked by menu_pid, and turns menu lists into JSON trees. The service methods
 * read, save and delete rows; deleting also removes the matching grants from pd_web_menu_auth. The
 * inner MenuTree indexes a list by menu id and hangs each node under its parent. It emits either
 * the full nested tree or a two-level form in which each first-level directory keeps only the
 * entity menus beneath it. Sibling order follows the input list, which the queries sort by
 * menu_order.
 */
package com.zaldavan.sword.common.menu.service;

import com.alibaba.fastjson.JSONArray;
import com.zaldavan.sword.common.menu.entity.Menu;
import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.utils.SwordStringUtils;
import com.zaldavan.sword.utils.sqlUtils.SQLUtil;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.request.SwordDefaultRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordDefaultResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 菜单管理
 *
 */
@ServiceContainer(value="/menu/", memo="菜单管理")
public class MenuService {

	/**
	 * 获取所有目录,没有目录时创建根目录
	 */
	@Service(value = "getSort", memo = "获取菜单的目录")
	public ISwordResponse getMenuSort(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();

		List<Object> params = new ArrayList<Object>();
		params.add("1"); // `menu_type`: '菜单类型(1为目录 2为实体)'

		// Only directories are read; when none exist, a root directory with id "root" and an empty
		// parent id is inserted and returned, so the result is never empty.
		List<Menu> list = dao.findAllBySql(Menu.class,"select * from pd_web_menu a where a.menu_type = ? order by a.menu_order asc", params.toArray());
		if (list == null || list.size() == 0) {
			if (list == null) {
				list = new ArrayList<Menu>();
			}
			Menu menu = new Menu();
			menu.setMenuId("root");
			menu.setMenuName("根目录");
			menu.setMenuDesc("根目录");
			menu.setMenuOrder(1);
			menu.setMenuType("1");
			menu.setMenuPid("");
			dao.insert(menu);
			list.add(menu);
		}
		res.setModel(list);
		return res;
	}

	@Service(value = "getBySort", memo = "根据菜单目录获取菜单")
	public ISwordResponse getMenuSub(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		List<Menu> result = new ArrayList<Menu>();
		String menuPid = (String) req.getData("menuPid");
		// A blank menuPid yields an empty list without touching the database; otherwise only
		// entity menus directly under that parent are returned, with no directories and no deeper
		// levels.
		if (menuPid == null || menuPid.trim().equals("")) {
			;
		} else {
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			List<Object> params = new ArrayList<Object>();
			params.add(menuPid);
			params.add("2");

			result = dao.findAllBySql(Menu.class, "select * from pd_web_menu where menu_pid = ? and menu_type= ? order by menu_order asc",
					params.toArray());
		}
		res.setModel(result);
		return res;
	}

	@Service(value = "getById", memo = "获取某一菜单或分类")
	public ISwordResponse getMenu(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		String menuId = (String) req.getData("menuId");
		if (!SwordStringUtils.isEmpty(menuId)) {
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			List<Object> params = new ArrayList<Object>();
			params.add(menuId);
			// The left join adds the parent's name as menu_parent, left null when no row has the
			// parent id; the model is a map, not a Menu, and stays unset for a blank menuId.
			String sql ="select s.*, s2.menu_name menu_parent from (select * from pd_web_menu s1 where s1.menu_id = ?) s  left join pd_web_menu s2 on s.menu_pid = s2.menu_id";
			Map map = dao.findOneBySql(sql, params.toArray());
			res.setModel(map);
		}
		return res;
	}

	@Service(value = "getByRouter", memo = "根据路由地址获取菜单")
	public ISwordResponse getMenuByRouter(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		String menuRouter = (String) req.getData("menuRouter");
		if (!SwordStringUtils.isEmpty(menuRouter)) {
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			List<Object> params = new ArrayList<Object>();
			params.add(menuRouter);
			String sql ="select * from pd_web_menu s where s.menu_router = ? ";
			List<Menu> list = dao.findAllBySql(Menu.class, sql, params.toArray());
			res.setModel(list);
		}
		return res;
	}

	@Service(value = "save", memo = "保存")
	public ISwordResponse saveMenu(ISwordRequest req, Menu menu) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		// A present menu id means update; otherwise a 32-character id is made from a UUID without
		// dashes and the row is inserted. The saved menu is returned inside the result.
		if (!SwordStringUtils.isEmpty(menu.getMenuId())) {
			dao.update(menu);
		} else {
			menu.setMenuId(UUID.randomUUID().toString().replace("-", ""));
			dao.insert(menu);
		}
		res.setModel(new ServiceResult(true, "操作成功", menu));
		return res;
	}

	@Service(value = "delete", memo = "删除菜单实体")
	public ISwordResponse deleteMenu(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		// ids arrives as a string array, but only its first element is used, split on commas, so
		// "a,b" deletes menus a and b. When ids is missing, nothing is deleted and no model is
		// set.
		String[] ids = (String[]) req.getDataMap().get("ids");

		if (null!=ids && ids.length > 0) {
			ids = ids[0].split(",");

			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			dao.deleteBatchByPrimaryKey(Menu.class, ids);

			// 删除相关权限
			List<Object> params = new ArrayList<Object>();
			// Grants pointing at the deleted menus are removed as well.
			String sql_in = inClause("menu_id", Arrays.asList(ids), params);
			String sql = "delete from pd_web_menu_auth where 1=1 " + sql_in;
			dao.deleteBySql(sql, params.toArray());

			res.setModel(new ServiceResult(true, "操作成功", null));
		}
		return res;
	}

	@Service(value = "deleteSort", memo = "删除目录")
	public ISwordResponse deleteMenuSort(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		String[] ids = (String[]) req.getDataMap().get("ids");

		if (null!=ids && ids.length>0) {
			ids = ids[0].split(",");

			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			// 可以删除目录,但不能删除根目录或包含子目录的目录
			for (String id : ids) {
				if (id.equals("root")) {
					res.setModel(new ServiceResult(false, "所删除的目录包含根目录，不允许删除"));
					return res;
				}
			}
			List<Object> params = new ArrayList<Object>();
			// Counts every row whose parent is one of the ids, directories and entities alike; a
			// single child aborts the whole batch before anything is deleted. The cast expects the
			// persistence layer to return the count as a BigInteger.
			String sql_in = inClause("menu_pid", Arrays.asList(ids), params);
			String sql = "select count(1) count from pd_web_menu s where 1=1 " + sql_in;
			Map<String, Object> map = dao.findOneBySql(sql, params.toArray());
			BigInteger count = (BigInteger) map.get("count");
			if (count.intValue() > 0) {
				res.setModel(new ServiceResult(false, "所删除的目录包含子目录或实体，不允许删除"));
				return res;
			}

			// 删除目录及其相关权限
			dao.deleteBatchByPrimaryKey(Menu.class, ids);
			params = new ArrayList<Object>();
			sql_in = inClause("menu_id", Arrays.asList(ids), params);
			sql = "delete from pd_web_menu_auth where 1=1 " + sql_in;
			dao.deleteBySql(sql, params.toArray());

			res.setModel(new ServiceResult(true, "操作成功"));
		}
		return res;
	}

	/**
	 * Same builder as in the auth service: placeholders in groups of 500 joined by or, values
	 * appended to params, and " and 1=0" for an empty list.
	 */
	private static String inClause(String column, List<String> values, List<Object> params) {
		if (values.isEmpty()) {
			return " and 1=0";
		}
		StringBuilder sb = new StringBuilder(" and (");
		for (int i = 0; i < values.size(); i++) {
			if (i % 500 == 0) {
				if (i > 0) {
					sb.append(") or ");
				}
				sb.append(column).append(" in (");
			} else {
				sb.append(",");
			}
			sb.append("?");
			params.add(values.get(i));
		}
		sb.append("))");
		return sb.toString();
	}

	@Service(value = "getMenuAll", memo = "获取所有菜单和目录")
	public ISwordResponse getMenuAll(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();

		List<Menu> menuList = dao.findAllBySql(Menu.class,"select * from pd_web_menu s order by s.menu_order asc", null);
		res.setModel(menuList);
		return res;
	}

	/**
	 * 对外提供方法,返回json数组对象
	 */
	@Service(value = "getMenuJsonByList", memo = "获取菜单json")
	public JSONArray getMenuJsonByList(List<Menu> menuList) throws Exception{
		// Registered as a service that takes a plain menu list, so callers such as the menu
		// controller pass the list directly and get the JSON array back rather than a response
		// object.
		return new MenuTree(menuList).makeTree().getJson();
	}
	@Service(value = "getMenuJsonLevel2ByList", memo = "获取菜单json(两级)")
	public JSONArray getMenuTreeLevel2ByList(List<Menu> menuList) throws Exception{
		return new MenuTree(menuList).makeTree().getJsonLevel2();
	}

	@Service(value = "getMenuJson", memo = "获取所有菜单json")
	public ISwordResponse getMenuJson(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();

		List<Menu> menuList = dao.findAllBySql(Menu.class,"select * from pd_web_menu s order by s.menu_order asc", null);
		res.setModel(new MenuTree(menuList).makeTree().getJson());
		return res;
	}

	/**
	 * A tree is single-use: makeTree fills map and root from list, and getJsonLevel2 rewrites the
	 * nodes' children, so each call builds a fresh instance.
	 */
	private class MenuTree {
		public List<Menu> list;
		/**
		 * Index from menu id to node; for a duplicate menu id only the last node is kept.
		 */
		private HashMap<String, MenuTreeNode> map = new HashMap<String, MenuTreeNode>();
		/**
		 * Top-level nodes, meaning those whose parent id is not in map; stays null for an empty
		 * list.
		 */
		private List<MenuTreeNode> root;

		public MenuTree(List<Menu> list) {
			this.list = list;
		}

		/**
		 * Two passes let a child listed before its parent still find it. The first pass indexes
		 * every node, and the second attaches each node to its parent or to root. For [B with
		 * parent A, A with parent X], where X is absent, B goes under A and A becomes a root.
		 * Menus whose parent is missing from the list, such as a granted menu whose directory was
		 * not granted, also become roots.
		 */
		public MenuTree makeTree() {
			for (Menu menu : list) {
				MenuTreeNode node = new MenuTreeNode(menu);
				map.put(menu.getMenuId(), node);
			}

			for (Menu menu : list) {
				if (map.containsKey(menu.getMenuPid())) {
					map.get(menu.getMenuPid()).addSubMenu(map.get(menu.getMenuId()));
				} else {
					if (root == null) {
						root = new ArrayList<MenuTreeNode>();
					}
					root.add(map.get(menu.getMenuId()));
				}
			}
			return this;
		}

		public JSONArray getJson() {
			return (JSONArray) JSONArray.toJSON(root);
		}

		/**
		 * Only the first root's children form the first level. Each of them has its subMenu
		 * replaced by the entity menus beneath it, and the directories in between are flattened
		 * away. A first-level directory with children B (a directory holding entity C) and entity
		 * D ends up with children [C, D]. Returns null when the tree has no root.
		 */
		public JSONArray getJsonLevel2(){
			if(root != null){
				List<MenuTreeNode> firstLevelList = root.get(0).subMenu;
				if(firstLevelList != null && firstLevelList.size() > 0){
					for (MenuTreeNode node : firstLevelList) {
						List<MenuTreeNode> leafNodeList = getSubLeafNode(node);
						node.subMenu = leafNodeList;
					}
				}
				return (JSONArray) JSONArray.toJSON(firstLevelList);
			} else {
				return null;
			}
		}

		/**
		 * Walks depth-first in sibling order; an entity node is taken as it is, and its own
		 * children are not searched.
		 */
		private List<MenuTreeNode> getSubLeafNode(MenuTreeNode parent){
			List<MenuTreeNode> list = new ArrayList<MenuTree.MenuTreeNode>();
			if(parent.subMenu != null && parent.subMenu.size() > 0){
				for (MenuTreeNode node : parent.subMenu) {
					if("2".equals(node.getMenu().getMenuType())){
						list.add(node);
					} else {
						list.addAll(getSubLeafNode(node));
					}
				}
			}

			return list;
		}

		private class MenuTreeNode {
			private Menu menu;
			/**
			 * Created on the first addSubMenu, so a leaf keeps null rather than an empty list.
			 */
			private List<MenuTreeNode> subMenu;

			public MenuTreeNode() {

			}

			public MenuTreeNode(Menu menu) {
				this.menu = menu;
			}

			public void addSubMenu(MenuTreeNode sub) {
				if (subMenu == null) {
					subMenu = new ArrayList<MenuTreeNode>();
				}
				subMenu.add(sub);
			}

			public Menu getMenu() {
				return menu;
			}

			public void setMenu(Menu menu) {
				this.menu = menu;
			}

			public List<MenuTreeNode> getSubMenu() {
				return subMenu;
			}

			public void setSubMenu(List<MenuTreeNode> subMenu) {
				this.subMenu = subMenu;
			}


		}
	}

	@Service(value="validateExist",memo="检验菜单路由地址是否已经存在")
	public ISwordResponse validateMenuRouterExist(ISwordRequest req) throws Exception{
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		boolean result = true;
		String menuRouter = (String)req.getData("menuRouter");
		String menuId = (String)req.getData("menuId");
		if (!SwordStringUtils.isEmpty(menuRouter)) {

			SwordDefaultRequest swordRequest = (SwordDefaultRequest)req;
			swordRequest.addData("menuRouter", menuRouter);

			// Finds the menus using this router through the getByRouter service, reusing the same
			// request.
			SwordDefaultResponse swordResponse = (SwordDefaultResponse) SwordServiceUtils.callService("/menu/getByRouter", new Object[]{req});
			List<Menu> list = (List<Menu>)swordResponse.getModel();
			// The router counts as free when no menu uses it, or when the one menu using it is the
			// menu being edited. A new menu without a menuId whose router is already taken gets
			// false, as does any router shared by two or more menus.
			if(list != null && list.size() > 0){
				if(list.size() > 1){
					result = false;
				} else {
					String id = list.get(0).getMenuId();
					if(!id.equals(menuId)){
						result = false;
					}
				}
			}
		}

		res.setModel(result);
		return res;
	}
}
