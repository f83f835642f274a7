/*
 * Holds one mapping line: full and short source and destination names.
 */
package com.zaldavan.sword.tools.replace;

class ReplaceInfo {
	String fullSourceClass;
	String fullDestClass;
	String shortSourceClass;
	String shortDestClass;
}
