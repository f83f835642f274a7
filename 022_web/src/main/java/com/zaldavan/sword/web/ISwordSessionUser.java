/*
 * Holds the session attribute name under which SwordServlet reads the user id.
 */
package com.zaldavan.sword.web;

/**
 * 定义用户id在session中存放时使用的属性名。
 */
public interface ISwordSessionUser {

	public static final String USER_ID_IN_SESSION = "user_id"; 
}
