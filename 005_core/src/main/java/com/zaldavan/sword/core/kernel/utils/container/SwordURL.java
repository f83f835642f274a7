/*
 * Holds a URL with its string form, computed once at construction, and orders instances by that
 * string.
 */
package com.zaldavan.sword.core.kernel.utils.container;

import java.net.URL;

/**
 * 路径对象
 * 
 *
 */
public final class SwordURL implements Comparable<SwordURL> {
	
	public final URL url;
	public final String path;
	
	public SwordURL(URL url){
		this.url = url;
		this.path = this.url.toString();
	}
	/**
	 * 完整路径
	 * @return
	 */
	public URL getUrl(){
		return this.url;
	}
	/**
	 * 路径字符串
	 * @return
	 */
	public String getPath(){
		return this.path;
	}
	/**
	 * 路径大小比较
	 */
	@Override
	public int compareTo(SwordURL url) {
		// A null argument sorts this instance after it; otherwise plain string order applies, so
		// "file:/a" precedes "file:/b".
		if(url == null)
			return 1;
		return this.path.compareTo(url.path);
	}
	
	public String toString() {
		return this.path;
	}
}
