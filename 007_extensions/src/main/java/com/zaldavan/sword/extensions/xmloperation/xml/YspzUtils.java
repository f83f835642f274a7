/*
 * Helpers for the voucher XML code: central-node checks on the server's node name, a persistence
 * service bound to one fixed data source, CLOB-to-string conversion, a cached central organisation
 * code and an existence query by serial number. getCurrentServerNodeName throws when no node name
 * is configured. As a result, currentIsZJServer and checkZJNode fail on a blank configuration
 * instead of answering false. processXMLData accepts a String or a Clob and passes Clobs through
 * convertClobToString to getClobString, which rebuilds the text line by line.
 */
package com.zaldavan.sword.extensions.xmloperation.xml;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.persistence.handler.FieldHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.SQLException;

public class YspzUtils {

    /**
     * Only null and "" count as empty; a whitespace-only string does not.
     */
    protected static boolean isEmpty(String str) {
        return (str == null) || ("".equals(str));
    }

    /**
     * 如果为空抛异常返回
     * @return 当前节点编码
     * @throws SwordBaseCheckedException 
     */
    protected static String getCurrentServerNodeName() throws SwordBaseCheckedException {

        String nodeName = SwordServerContext.getNodeName();

        if (isEmpty(nodeName)) {
            throw new SwordBaseCheckedException("获取节点编码为空,请联系配置管理员检查当前节点sword.xml中nodeName是否为空");
        }

        return nodeName;
    }

    /**
     * 判断当前节点是否是总局节点
     * @return true=总局节点 false=非总局节点
     * @throws SwordBaseCheckedException 
     */
    protected static boolean currentIsZJServer() throws SwordBaseCheckedException {
        return isZJNodeName(getCurrentServerNodeName());
    }

    /**
     * 判断指定节点编码是否是总局节点
     * @return true=总局节点 false=非总局节点
     * @throws SwordBaseCheckedException 
     */
    protected static boolean isZJNodeName(String nodeName) throws SwordBaseCheckedException {

        if (isEmpty(nodeName)) {
            throw new SwordBaseCheckedException("判断是否总局节点编码时传入参数不能为空");
        }

        // A node is central when its name begins with "C000" or equals SWJGBM_ZJ exactly, so
        // "C0001234" qualifies and "00000000000 " with a trailing space does not.
        return (nodeName.startsWith("C000") || YspzConst.SWJGBM_ZJ.equals(nodeName));
    }

    /**
     * 获取配置的数据源
     * @return IPersistenceService
     * @throws SwordBaseCheckedException 
     */
    public static IPersistenceService getPersistenceService() throws SwordBaseCheckedException {
        // Sets the data source name on each returned service, so callers of this method work
        // against "xmlpz".
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        dao.setDatasouceName(getDataSourceName());
        return dao;
    }

    /**
     * 获取配置的数据源名称 xmlpz
     * @return 数据源名称
     * @throws SwordBaseCheckedException 
     */
    protected static String getDataSourceName() throws SwordBaseCheckedException {
        return "xmlpz";
    }

    protected static void checkZJNode(String serviceName) throws SwordBaseCheckedException {
        // Guard for services restricted to the central node: it throws instead of returning a
        // flag, and names the service in the message.
        if (!isZJNodeName(getCurrentServerNodeName())) {
            throw new SwordBaseCheckedException("当前服务[" + serviceName + "]只能在总局前置执行");
        }
    }

    /**
     * 将凭证数据字段由Clob类型转换为String
     * @param xmlSj 凭证数据
     * @return String xml内容
     */
    protected static String processXMLData(Object xmlSj) throws SwordBaseCheckedException {
        String xml = null;
        // Null input gives null, a String passes through, a Clob is read out, and any other column
        // type is rejected with its class name.
        if (xmlSj != null) {
            if (xmlSj instanceof String) {
                xml = (String) xmlSj;
            }
            else if (xmlSj instanceof Clob) {
                try {
                    xml = convertClobToString((Clob) xmlSj);
                }
                catch (SQLException e) {
                    // The SQLException from reading the Clob is rewrapped, so callers handle a
                    // single checked exception type.
                    throw new SwordBaseCheckedException(e.getMessage(), e);
                }
            }
            else {
                throw new SwordBaseCheckedException("查询凭证数据字段返回不支持的类型:" + xmlSj.getClass().getName());
            }
        }
        return xml;
    }

    /**
     * 将Clob转换为String
     * @param clob
     * @return String
     * @exception SQLException
     */
    protected static String convertClobToString(Clob clob) throws SQLException {
        String result = null;
        if (clob != null) {
            // 取得clob数据的输入流
            Reader rsReader = clob.getCharacterStream();
            result = getClobString(rsReader);
        }
        return result;
    }

    /**
     * 将字符流转为String
     * @param rsReader
     * @return String
     * @exception SQLException
     */
    private static String getClobString(Reader rsReader) throws SQLException {
        if (rsReader == null) {
            return null;
        }
        BufferedReader reader = new BufferedReader(rsReader);

        StringBuffer buffer = new StringBuffer();
        try {
            // 将IO流转为String返回
            for (;;) {
                String c = reader.readLine();
                if (c == null) {
                    if (buffer.length() > 2) {
                        buffer.setLength(buffer.length() - 2);
                    }
                    break;
                }
                else {
                    buffer.append(c).append("\r\n");
                }
            }
        }
        catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
        finally {
            // The underlying reader is closed first and then the wrapper, which closes it again; a
            // close failure becomes an SQLException.
            try {
                if (rsReader != null) {
                    rsReader.close();
                }
                if (reader != null) {
                    reader.close();
                }
            }
            catch (IOException ex) {
                throw new SQLException(ex.getMessage(), ex);
            }
        }
        return buffer.toString();
    }

    /**
     * 获取总局机关代码
     * @return 总局机关代码
     * @throws SwordBaseCheckedException 
     */
    protected static String getZJOrgDm() throws SwordBaseCheckedException {
        // Looks the code up in cache table CS_GY_XTCS with a two-part key; a missing entry throws
        // and names that key.
        String zjOrgDm = (String) SwordCacheUtils.getDefaultValueFromKV("CS_GY_XTCS", new Object[] {
                "A0000001000000002", "00000000000" });
        if (zjOrgDm == null) {
            throw new SwordBaseCheckedException("缓存中查找不到总局税务机关代码，请检查参数表（CS_GY_XTCS,A0000001000000002,00000000000）配置情况");
        }
        return zjOrgDm;
    }

    /**
     * 根据流水号查询凭证信息
     * @param yspz_xmllsh 流水号
     * @return true=存在 false=不存在 
     */
    protected static boolean queryQzpzXMLDataExists(String yspz_xmllsh) throws SwordBaseCheckedException {
        IPersistenceService dao = YspzUtils.getPersistenceService();

        SQLParam parameter = new SQLParam();
        parameter.addParam(yspz_xmllsh);

        // The count is read as a BigDecimal from the single result column; the method returns true
        // only for exactly one row, so zero rows and several rows with the same serial number both
        // give false.
        int count = ((BigDecimal) dao.queryBySql(YspzConst.SQL.QUERYSJBEXIST_KEY, YspzConst.SQL.QUERYSJBEXIST,
                YspzConst.TABLENAMES_SJB, parameter, new FieldHandler(1))).intValue();

        return count == 1;
    }
}
