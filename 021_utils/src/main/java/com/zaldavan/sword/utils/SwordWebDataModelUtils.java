/*
 * Collects the data for one web response in a per-instance map: each add method stores a list, map
 * or string under a widget name or a fixed key, and getResData returns the map. List widgets are
 * tagged by writing a TYPE entry into the first row, and form controls also get FORMNAME in the
 * last row, so the caller's maps are modified. Paging parameters go into a nested map created on
 * first use. The static getCacheJson serializes a list of string maps as JSON text.
 */
package com.zaldavan.sword.utils;

import com.zaldavan.sword.kernel.base.persistence.FenYePageParam;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SwordWebDataModelUtils {
	protected static final SwordLogUtils log = SwordLogUtils.getLogger(SwordWebDataModelUtils.class);

	/**
	 * currentSwordTree客户端缓存对象类型
	 */
	private static final String TREE = "tree";
	
	/**
	 * currentSwordSelect客户端缓存对象类型
	 */
	private static final String SELECT = "select";
	
	/**
	 * currentSwordMultSelect客户端缓存对象类型
	 */
	private static final String MULTISELECT = "multiselect";
	
	/**
	 * currentSwordRadio客户端缓存对象类型
	 */
	private static final String RADIO = "radio";
	
	/**
	 * 页面重定向页面名
	 */
	private static final String PAGE = "PAGE";
	
	/**
	 * 页面消息内容
	 */
	private static final String MESSAGE = "MESSAGE";
	
	/**
	 * currentSwordCheckBox客户端缓存对象类型
	 */
	private static final String CHECKBOX = "checkbox";
	
	
	/**
	 * 页面表单名
	 */
	private static final String FORMNAME = "FORMNAME";
	
	
	/**
	 * 字段名称
	 */
	private static final String KEY_TYPE = "TYPE";
		
	/**
	 * jstl标签名前缀
	 */
	private static final String JSTL = "jstl_";
	
	/**
	 * chart标签名前缀
	 */
	private static final String CHART = "chart_";
	
	/**
	 * 数据为null时记录的条数
	 */
	private static final int NaN = -1;
	
	/**
	 * Keyed by widget name or by fixed keys such as PAGE, MESSAGE and SWORD_PAGE_PARAM; a later
	 * add with the same key replaces the earlier value.
	 */
	private Map<String,Object> resData = null;
	
	/**
	 * Created on first use and stored in resData at that moment, so grids added later share the
	 * same nested map.
	 */
	private Map<String, Object> pageParamCache = null;

	/**
	 * 将fp缓存起来
	 * @param gridName
	 * @param fp
	 */
	private void addPageParam(String gridName,FenYePageParam fp) {
		if (pageParamCache == null) {
			pageParamCache = new HashMap<String,Object>();
			resData.put("SWORD_PAGE_PARAM", pageParamCache);
		}
		pageParamCache.put(gridName,fp);
	}

	public SwordWebDataModelUtils() {
		resData = new HashMap<String,Object>();//new一个map
	}
	
	public Map<String,Object> getResData(){
		log.debug("本次请求结束，共传入",resData.size(),"项数据!");
		return resData;//返回
	}

	public  void addTree(String treeName,List<Map<String,Object>> list){
		int size = list == null?NaN:list.size();
		// A null list logs -1 and an empty list logs 0; in both cases nothing is stored and the
		// tree key stays absent.
		if(size>0){//数据大于零
			list.get(0).put(KEY_TYPE, TREE);//给第一条添加类型
	    	resData.put(treeName,list);//放入map
		}
		log.debug("为 SwordTree【",treeName
					 ,"】赋值的数据为",size,"条!");//输出日志
	}

	public void addSelectWithDataName(String selectName,List<Map<String,Object>> list){
		int size = list == null?NaN:list.size();
		if(size>0){//数据大于零
			list.get(0).put(KEY_TYPE, SELECT);//给第一条添加类型
		} else {
			// A null list is replaced by a new list, while an empty caller list is appended to in
			// place. Either way the stored list holds one row with only TYPE, so the select key is
			// always present.
			if (size<0){
				list = new ArrayList<Map<String,Object>>();
			}
			Map<String,Object> typeMap = new HashMap<String,Object>();
			typeMap.put(KEY_TYPE, SELECT);//给第一条添加类型
			list.add(typeMap);
		}
		resData.put(selectName,list);//放入map
		log.debug("为 SwordSelect【dataName=",selectName
				 ,"】赋值的数据为",size,"条!");//输出日志
	}
	
	public void addForm(String formName,Map<String,Object> map){
	    // Stored as given, even when null; the log then shows -1.
	    resData.put(formName,map);//放入map
		log.debug("为 SwordForm【",formName
				 ,"】赋值的数据为",map == null?NaN:map.size(),"项!");//输出日志
	}
	
	public void addTableMap(String grid,List<Map<String,Object>> list){
		int size = list == null?NaN:list.size();//数据大小
		// Null and empty lists both store a new empty list, so the grid key is always present.
		if (size>0){//数据大于零
	    	resData.put(grid,list);//放入map
		} else {
			// 无数据时放入空列表
			resData.put(grid,new ArrayList<Map<String, Object>>());
		}
		log.debug("为 SwordGrid【",grid
				 ,"】赋值的数据为",size,"条!");//输出日志
	}
	
	public void addTableMap(String grid,List<Map<String,Object>> list,FenYePageParam fp){
		// The page parameter is cached under the grid name before the data is stored, even when
		// the list is empty or null.
		addPageParam(grid,fp);
		int size = list == null?NaN:list.size();//数据大小
		if (size>0){//数据大于零
	    	resData.put(grid,list);//放入map
		} else {
			// 无数据时放入空列表
			resData.put(grid,new ArrayList<Map<String, Object>>());
		}
		log.debug("为 SwordGrid【",grid
				 ,"】赋值的数据为",size,"条!");//输出日志
	}
	
	
	public void addPage(String page){
		resData.put(PAGE, page);
		log.debug("重定向页面路径为【",page,"】!");//输出日志
	}
	
	
	public void addMessage(String message){
		resData.put(MESSAGE, message);
		log.debug("后台输出的提示信息为【",message,"】!");//输出日志
	}
	
	/**
	 * @param multiselect 多选控件名称
	 * @param formname 表单的Name属性
	 * @param list 由map组成的list
	 * */
	@Deprecated
	public  void addListWithWidgetName(String multiselect,String formname,List<Map<String,Object>> list){
		int size = list == null?NaN:list.size();//数据大小		
		if(size>0){//数据大于零
			list.get(0).put(KEY_TYPE, MULTISELECT);//给第一条添加多选类型
			// With a single row, the first and last rows are the same map, so that row carries
			// both TYPE and FORMNAME.
			list.get(list.size()-1).put(FORMNAME, formname);//给最后一条添加formname属性
			resData.put(multiselect, list);//放入map
		}
		log.debug("为 SwordForm【",formname
				 ,"】中multiselect控件【",multiselect
				 ,"】赋值的数据为",size,"条!");//输出日志
    }	
	
	/**
	 * @param checkbox 多选框控件名称
	 * @param formname 表单的Name属性
	 * @param list 由map组成的list
	 * */
	public  void addCheckBoxWithWidgetName(String checkbox,String formname,List<Map<String,Object>> list){
	 	int size = list == null?NaN:list.size();//数据大小
		// As with the other form controls, a null or empty list stores nothing under the control
		// name.
		if(size>0){//数据大于零
			list.get(0).put(KEY_TYPE, CHECKBOX);//给第一条添加类型
			list.get(list.size()-1).put(FORMNAME, formname);//给最后一条添加formname属性
			resData.put(checkbox, list);//放入map
		}
		log.debug("为 SwordForm【",formname
				 ,"】中checkbox控件【",checkbox
				 ,"】赋值的数据为",size,"条!");//输出日志
	}
	
	/**
	 * @param radio 单选控件名称
	 * @param formname 表单的Name属性
	 * @param list 由map组成的list
	 * */
	public  void addRadioWithWidgetName(String radio,String formname,List<Map<String,Object>> list){
	 	int size = list == null?NaN:list.size();//数据大小
		if(size>0){//数据大于零
			list.get(0).put(KEY_TYPE, RADIO);//给第一条添加类型
			list.get(list.size()-1).put(FORMNAME, formname);//给最后一条添加formname属性
			resData.put(radio, list);//放入map 
		}
		log.debug("为 SwordForm【",formname
				 ,"】中radio控件【",radio
				 ,"】赋值的数据为",size,"条!");//输出日志
	}
	
	public void addAttr(String key,String value){
		// Uses the raw key, so it can replace any other entry, including PAGE or a grid.
		resData.put(key, value);
		log.debug("Attr属性赋值为{key=",key,"},{value=",value,"}!"); //输出日志
	}
	
	/**
	 * 为JSTL标签提供数据，以jstl_+key为键存放
	 * @param key
	 * @param value
	 */
	public void addJSTL(String key,Object value){
		// "user" is stored as "jstl_user".
		resData.put(JSTL+key, value);
		log.debug("JSTL标签赋值为{key=",key,"},{value=",value,"}!"); //输出日志
	}
	
	/**
	 * 增加图标组件
	 * @param key
	 * @param value
	 */
	public void addChart(String key,String value){
		resData.put(CHART+key, value);
		log.debug("图标组件赋值为{key=",key,"},{value=",value,"}!"); //输出日志
	}
	
	/**
	 * Rows and keys follow list order and map iteration order: a row {a=x"y} becomes
	 * [{"a":"x\"y"}], and an empty list gives "[]".
	 */
	public static String getCacheJson(List<Map<String,Object>> list){
		StringBuilder sb = new StringBuilder("[");
		for (int i=0; i<list.size(); i++) {
			Map<String, Object> s = list.get(i);
			sb.append("{");
			Iterator<String> it = s.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				// Every value must be a String or null; other types fail this cast. Keys and
				// values are written as escaped JSON strings, and null is written as JSON null.
				String value = (String) s.get(key);
				sb.append("\"").append(escapeJson(String.valueOf(key))).append("\":");
				if (value == null) {
					sb.append("null");
				} else {
					sb.append("\"").append(escapeJson(value)).append("\"");
				}
				if (it.hasNext()) {
					sb.append(",");
				}
			}
			sb.append("}");
			if (i < list.size() - 1) {
				sb.append(",");
			}
		}
		sb.append("]");
		return sb.toString();
	}

	private static String escapeJson(String str) {
		StringBuilder out = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
				case '"': out.append("\\\""); break;
				case '\\': out.append("\\\\"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\t': out.append("\\t"); break;
				default:
					if (c < 0x20) {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
			}
		}
		return out.toString();
	}

}
