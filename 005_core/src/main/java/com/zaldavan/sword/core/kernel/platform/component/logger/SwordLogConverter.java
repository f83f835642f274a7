/*
 * Logback converter that writes the current Sword session ID into a log pattern, or a fixed
 * placeholder text when getSession(false) returns no session.
 */
package com.zaldavan.sword.core.kernel.platform.component.logger;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordSessionUtils;

public class SwordLogConverter extends ClassicConverter {
  @Override
  public String convert(ILoggingEvent iLoggingEvent) {
    if (SwordServerContext.getSession(false) != null) {
      return new StringBuilder().append("Sword会话ID:").append(SwordSessionUtils.getSessionID())
          .toString();

    } else {
      return "尚未创建sword会话对象：";
    }
  }
}
