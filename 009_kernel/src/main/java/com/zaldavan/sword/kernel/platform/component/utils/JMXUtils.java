/*
 * Opens one connection to a remote JMX server when constructed and reuses it for attribute reads,
 * attribute writes and operation calls on MBeans named by ObjectName strings. Every failure, from
 * building the URL through to closing, is rethrown as SwordBaseCheckedException with the server
 * URL in the message. Callers must call close when finished. After closing, a new instance is
 * needed, because the connector field is final.
 */
package com.zaldavan.sword.kernel.platform.component.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.management.Attribute;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * 
 * Title:用于访问JMX服务器的工具类
 * 
 */
public class JMXUtils {
    private final JMXConnector connector;

    /**
     * Holds the string form of the service URL so that later error messages can show which server
     * failed.
     */
    private final String url;

    /**
     * JMX连接器的构造函数
     * 
     * @param protocol
     *            JMX服务器的协议
     * @param host
     *            JMX服务器所在的主机
     * @param port
     *            JMX服务器的侦听端口
     * @param name
     *            JMX服务器的名称
     * @exception 当构造URL协议或者打开连接失败时抛出异常
     */
    public JMXUtils(String protocol, String host, int port, String name) throws SwordBaseCheckedException {
        // Null protocol and host fall back to rmi and the local loopback address. Port and name
        // have no defaults.
        if (protocol == null) {
            protocol = "rmi";
        }
        if (host == null) {
            host = "127.0.0.1";
        }
        JMXServiceURL jmxURL;
        try {
            jmxURL = new JMXServiceURL("service:jmx:" + protocol + ":///jndi/" + protocol + "://" + host + ":" + port
                    + "/" + name);
            url = jmxURL.toString();
        } catch (MalformedURLException ex) {
            throw new SwordBaseCheckedException("生成JMX服务器的URL时发生错误", ex);
        }
        try {
            // The connection opens right away, so an unreachable server makes the constructor fail
            // rather than a later call.
            connector = JMXConnectorFactory.connect(jmxURL);
        } catch (IOException ex) {
            throw new SwordBaseCheckedException("连接到远程" + jmxURL.getURLPath() + "服务器失败", ex);
        }
    }

    /**
     * 获取JMX服务器中的某个MBean的某个属性的值
     * 
     * @param name
     *            MBean的ObjectName
     * @param attribute
     *            属性名
     * @return 属性值
     * @exception 抛出异常
     */
    public Object getAttribute(String name, String attribute) throws SwordBaseCheckedException {
        try {
            // An invalid ObjectName string is caught by the same handler and reported as a failed
            // read.
            return this.connector.getMBeanServerConnection().getAttribute(new ObjectName(name), attribute);
        } catch (Exception ex) {
            throw new SwordBaseCheckedException("获取JMX服务器" + url + "的" + name + "的属性" + attribute + "的值时发生错误", ex);
        }
    }

    /**
     * 设置JMX服务器某个MBean的某个属性的值
     * 
     * @param name
     *            MBean的ObjectName
     * @param attribute
     *            属性名
     * @param value
     *            属性值
     * @exception 抛出异常
     */
    public void setAttribute(String name, String attribute, Object value) throws SwordBaseCheckedException {
        try {
            this.connector.getMBeanServerConnection().setAttribute(new ObjectName(name), new Attribute(attribute, value));
        } catch (Exception ex) {
            throw new SwordBaseCheckedException("修改JMX服务器" + url + "的" + name + "的属性" + attribute + "的值时发生错误", ex);
        }
    }

    /**
     * 执行JMX服务器某个MBean的方法
     * 
     * @param name
     *            MBean的ObjectName
     * @param operationName
     *            需要执行的方法名
     * @param params
     *            方法参数列表
     * @return 结果
     * @exception 抛出异常
     */
    public Object invoke(String name, String operationName, Object... params) throws SwordBaseCheckedException {
        // A null params array leaves the signature null too. Calling with no arguments gives an
        // empty array instead.
        String[] signature = null;
        if (params != null) {
            signature = new String[params.length];
            for (int i = 0; i < params.length; i++) {
                // Each signature entry is the runtime class of its argument. An argument of 5
                // boxes to java.lang.Integer, so the operation is matched by wrapper type names. A
                // null element cannot supply a class.
                signature[i] = params[i].getClass().getName();
            }
        }
        try {
            return this.connector.getMBeanServerConnection().invoke(new ObjectName(name), operationName, params, signature);
        } catch (Exception ex) {
            throw new SwordBaseCheckedException("执行JMX服务器" + url + "的" + name + "的" + operationName + "时发生错误", ex);
        }
    }

    /**
     * 关闭JMXUtils<br>
     * 使用完毕后需调用此方法释放连接<br>
     * 如果再次使用，需要重新创建JMXUtils
     * 
     * @exception SwordBaseCheckedException
     */
    public void close() throws SwordBaseCheckedException {
        try {
            // Closing the connector ends this instance's usefulness, since every method obtains
            // its server connection from it.
            this.connector.close();
        } catch (IOException ex) {
            throw new SwordBaseCheckedException("关闭与远程JMX服务器" + url + "的关闭时发生错误", ex);
        }
    }
}
