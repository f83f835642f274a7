/*
 * Times RowDataMap over 100000 rounds with 25 mixed-case keys. Each round puts every key, then
 * gets it in lower case and in upper case. It also gets a key made by prefixing each name with
 * "WHEre" again. Finally it prints the elapsed milliseconds.
 */
package com.zaldavan.sword.core.components.persistence.dao.tranformer;

import com.zaldavan.sword.core.components.persistence.dao.RowDataMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TestRowMap {
	public static void main(String[] args) {
		List<String> nameList = new ArrayList<String>();
		// The loop stops before 'z', giving the 25 keys WHErea through WHErey.
		for(char a = 'a' ; a < 'z' ; a++){
			nameList.add(new StringBuilder("WHEre").append(a).toString());
		}
		
		Long beginTime =System.currentTimeMillis();
		for(int i=0;i<100000;i++){
			testRowMap(nameList);
		}
		long endTime =System.currentTimeMillis(); 
		long coustTime = endTime - beginTime;
		System.out.println(new StringBuilder("coustTime:").append(coustTime).toString());
	}
	public static void testRowMap(List<String> nameList) {
		Map<String,Object> rowData = new RowDataMap<String, Object>();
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
		
		// The empty loop only walks the key set, so that cost is part of the timing.
		for(String s :rowData.keySet()){ 
		}
		
	}
}
