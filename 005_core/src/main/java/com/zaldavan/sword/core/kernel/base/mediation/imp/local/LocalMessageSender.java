package com.zaldavan.sword.core.kernel.base.mediation.imp.local;

import com.zaldavan.sword.core.kernel.base.mediation.client.AbsSwordMessageSender;

/**
 * sword的消息发送控制器
 */
public class LocalMessageSender extends AbsSwordMessageSender {

}
