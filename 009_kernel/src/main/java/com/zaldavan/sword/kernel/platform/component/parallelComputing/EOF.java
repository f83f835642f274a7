package com.zaldavan.sword.kernel.platform.component.parallelComputing;

/**
 * 当来源论坐取完了，就会拿到这样的一个EOF结束标志
 */
final class EOF {

}
