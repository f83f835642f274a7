/*
 * Entry point that only prints a fixed greeting to standard output.
 */
package com.zaldavan.sword.core.components.ioc;

public class App {
	public static void main(String[] args) {
		System.out.println("Hello World!");
	}
}
