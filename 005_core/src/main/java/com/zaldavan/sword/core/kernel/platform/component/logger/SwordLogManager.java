/*
 * Reads the log settings from the Sword configuration and keeps the showServiceCall switch in a
 * static field, so any code can query it through isShowServiceCall without holding a manager
 * instance.
 */
package com.zaldavan.sword.core.kernel.platform.component.logger;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.component.config.SwordConfig;

import org.dom4j.Element;

/**
 * Sword 自定义日志组件管理器
 * <p>
 * 管理【Sword 基础框架】相关的日志配置
 */
public class SwordLogManager {
  /**
   * Stays true until init reads the configuration.
   */
  protected static boolean showServiceCall = true;

  public SwordLogManager() {
    super();
  }

  public void start() throws SwordBaseCheckedException {
  }

  public void init(SwordConfig config) throws SwordBaseCheckedException {
    Element e = config.getSwordConfigElementByName("server-info").element("log");

    String attributeValue = e.attributeValue("showServiceCallInfo");

    // A missing or empty attribute keeps the switch on; any other text goes through
    // Boolean.parseBoolean, so "TRUE" gives true but "yes" gives false.
    setShowServiceCall(
        attributeValue == null || "".equals(attributeValue) || Boolean.parseBoolean(attributeValue));

    // Publishes this instance as the shared log manager only after the switch is set.
    SwordComponentRef.logManager = this;
  }

  public static boolean isShowServiceCall() {
    return showServiceCall;
  }

  private static void setShowServiceCall(boolean showServiceCall) {
    SwordLogManager.showServiceCall = showServiceCall;
  }
}
