package com.zaldavan.sword.core.kernel.base.persistence;

import com.zaldavan.sword.core.kernel.base.hotswap.ISwordHotSwapEventListener;

/**
 * @info: 支持热部署的属性配置
 *
 */
public interface ISwordPersistenceMXBean extends ISwordHotSwapEventListener
{

}
