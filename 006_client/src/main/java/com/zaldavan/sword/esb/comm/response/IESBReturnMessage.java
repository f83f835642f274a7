package com.zaldavan.sword.esb.comm.response;

import java.io.Serializable;

/**
 * ESB 返回报文
 */
public interface IESBReturnMessage extends Serializable {

}
