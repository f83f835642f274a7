/*
 * Runs the same timing as the RowDataMap test, with a case-insensitive TreeMap in its place. It
 * uses 25 keys over 100000 rounds and prints the elapsed milliseconds.
 */
package com.zaldavan.sword.core.components.persistence.dao.tranformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class tempTestTreemap {
	public static void main(String[] args) {
		List<String> nameList = new ArrayList<String>();
		for(char a = 'a' ; a < 'z' ; a++){
			nameList.add(new StringBuilder("WHEre").append(a).toString());
		}
		
		Long beginTime =System.currentTimeMillis();
		for(int i=0;i<100000;i++){
			testTreeMap(nameList);
		}
		long endTime =System.currentTimeMillis(); 
		long coustTime = endTime - beginTime;
		System.out.println(new StringBuilder("coustTime:").append(coustTime).toString());
	}
	public static void testTreeMap(List<String> nameList) {
		// With String.CASE_INSENSITIVE_ORDER, the lower- and upper-case gets below find the stored
		// keys, and keySet iterates them sorted without regard to case.
		Map<String,Object> rowData = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		for(String a : nameList ){
			rowData.put( a, a);
		} 
		for(String a : nameList ){
			 rowData.get(a.toLowerCase());
		}
		for(String a : nameList ){
			rowData.get(a.toUpperCase());
		}
		for(String a : nameList ){
			rowData.get(new StringBuilder("WHEre").append(a).toString());
		}
		
		for(String s :rowData.keySet()){ 
		}
		
	}
}
