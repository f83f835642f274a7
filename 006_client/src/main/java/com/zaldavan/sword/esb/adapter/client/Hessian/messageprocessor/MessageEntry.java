/*
 * Serializable holder for one pending reply, keyed by a correlation id: a flag saying whether the
 * reply has arrived, the reply content, and the time the entry was created. Sessions wait on the
 * entry object itself as a monitor until the flag turns true.
 */
package com.zaldavan.sword.esb.adapter.client.Hessian.messageprocessor;

import java.io.Serializable;
import java.util.Date;

public class MessageEntry implements Serializable  {
	private static final long serialVersionUID = 1L;
	/**
   * 核心报文的交易流水与HTTP消息的对应标识
   */
  private String correlationId;
  
  /**
   * 标识是否接收
   */
  private boolean isReturn;
  
  /**
   * 回复的消息
   */
  private Object   reContent;
  
  /**
   * 初始化时间
   */
  private Date  initDate;
  
public String getCorrelationId() {
	return correlationId;
}
public void setCorrelationId(String correlationId) {
	this.correlationId = correlationId;
}
public boolean isReturn() {
	return isReturn;
}
public void setReturn(boolean isReturn) {
	this.isReturn = isReturn;
}
public Object getReContent() {
	return reContent;
}
public void setReContent(Object reContent) {
	this.reContent = reContent;
}
public Date getInitDate() {
	return initDate;
}
public void setInitDate(Date initDate) {
	this.initDate = initDate;
}  
  
}
