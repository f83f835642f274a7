package com.zaldavan.sword.esb.adapter.client.transform;

import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;

/**
 * 报文 xml 与 javaBean 对象之间的相互转换。
 */

public interface IXmlPackageTransformer {
	

	/**
	 * @param isNeedValidate 是否需要报文定义加校验
	 */
	public IESBAccessMessage xml2Bean(String xml,boolean isNeedValidate) throws Exception ;
	
	
	/**
	 * Turns a message bean back into its XML text form; the inverse of xml2Bean.
	 */
	public String bean2XML(IESBAccessMessage bean) throws Exception ;
	
}
