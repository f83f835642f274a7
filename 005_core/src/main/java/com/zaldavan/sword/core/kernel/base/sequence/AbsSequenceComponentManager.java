package com.zaldavan.sword.core.kernel.base.sequence;

import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;

/**
 * 单据号（序列）组件管理器框架。
 */
public abstract class AbsSequenceComponentManager extends AbsSwordComponentManager {
}
