/*
 * Declares an empty public class with no fields or methods.
 */
package com.zaldavan.sword.common.auth.test;

public class RMITest {

}
