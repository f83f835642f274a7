/*
 * Serializable cluster message that carries a node name, a byte event id, a byte command code and
 * a parameter object. The parameter setter rejects anything that is not Serializable, so that the
 * whole event can be written out with Java serialization.
 */
package com.zaldavan.sword.core.kernel.base.clusterCommunication;

import java.io.Serializable;

public class SwordClusterCommunicationEvent implements Serializable
{
    /**
     * Changing this value makes events written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    public static final byte TEST_EVENT = -87;
    
    /**
     * 
     * 【描述】 实例管理事件
     */
    public static final byte SERVER_INSTANCE_MANAGE_EVENT = 0;
    
    /**
     * 
     * 【描述】 集群成员变化事件
     */
    public static final byte CLUSTER_MEMBER_CHANGE_EVENT = 1;
    
    private String serverName;
    
    /**
     * 
     * 【描述】 事件ID
     */
    private byte eventId;
    
    /**
     * 
     * 【描述】 命令码
     */
    private byte cmd;
    
    /**
     * 
     * 【描述】 事件参数
     */
    private Object parameter;

    public String getServerName()
    {
        return serverName;
    }

    public void setServerName(String serverName)
    {
        this.serverName = serverName;
    }

    public byte getEventId()
    {
        return eventId;
    }

    public void setEventId(byte eventId)
    {
        this.eventId = eventId;
    }

    public byte getCmd()
    {
        return cmd;
    }

    public void setCmd(byte cmd)
    {
        this.cmd = cmd;
    }

    public Object getParameter()
    {
        return parameter;
    }

    public void setParameter(Object parameter)
    {
        // A null parameter also fails instanceof, so setParameter(null) throws
        // IllegalArgumentException. The check looks only at the top-level object, so a
        // non-serializable field inside it still fails at serialization time.
        if(!(parameter instanceof Serializable))
        {
            throw new IllegalArgumentException("对象不能被序列化传输，必须实现java.io.Serializable接口");
        }
        this.parameter = parameter;
    }
    
}
