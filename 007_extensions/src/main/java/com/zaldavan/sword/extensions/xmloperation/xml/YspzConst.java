/*
 * Shared constants for storing and tracking voucher XML: status codes, storage-location, send and
 * reconciliation flags, table names, and SQL statements each paired with a key string. Table names
 * also appear as single-element arrays, which YspzUtils passes to queryBySql together with a key
 * and its SQL text.
 */
package com.zaldavan.sword.extensions.xmloperation.xml;

/**
 * The constants are protected static, so they are visible within this package and to subclasses.
 */
public class YspzConst {

    //凭证xml状态
    protected static final String XML_STATUS_TEMPORARY = "1";

    /**
     * Statuses are the string codes "1" to "6", so they must be written and compared as text, not
     * numbers.
     */
    protected static final String XML_STATUS_SAVE = "2";

    protected static final String XML_STATUS_SENT = "3";

    protected static final String XML_STATUS_RECEIVE = "4";

    protected static final String XML_STATUS_YGD = "5";

    protected static final String XML_STATUS_SJSC = "6";

    //凭证存储位置
    protected static final String XML_CCWZ_SJQZPZ = "0";

    /**
     * Storage location has two codes, "0" and "1".
     */
    protected static final String XML_CCWZ_ZJHXPZ = "1";

    //发送成功
    protected static final String XML_SEND_SUCCESS = "1";

    //发送失败
    protected static final String XML_SEND_FAILED = "0";

    //对账状态：0未对账 1成功 2失败
    protected static final String XML_STATUS_DZ_WDZ = "0";

    /**
     * Reconciliation uses "2" for failure, while the send flags use "0", so the two code sets must
     * not be mixed.
     */
    protected static final String XML_STATUS_DZ_SUCCESS = "1";

    protected static final String XML_STATUS_DZ_FAILED = "2";

    //总局税务机关代码
    protected static final String SWJGBM_ZJ = "00000000000";

    //凭证信息表
    protected static final String TABLENAME_SJB = "YSPZ_XMLSJB_NEW";

    /**
     * Single-element array form of the table name, as passed to queryBySql in YspzUtils alongside
     * a SQL key.
     */
    protected static final String[] TABLENAMES_SJB = { TABLENAME_SJB };

    //索引表
    protected static final String TABLENAME_SYB = "YSPZ_XMLZJSYB_NEW";

    protected static final String[] TABLENAMES_SYB = { TABLENAME_SYB };

    //日志表
    protected static final String TABLENAME_RZB = "YSPZ_XMLSJSCRZB";

    protected static final String[] TABLENAMES_RZB = { TABLENAME_RZB };

    /**
     * A non-static inner class; its compile-time constants are still read statically as
     * YspzConst.SQL.NAME.
     */
    class SQL {
        //插入凭证信息表
        protected static final String INSERTSJB_KEY = "pds_yspzxml_insertXmlData_new";

        /**
         * Nine placeholders are bound in the listed column order, with the serial number
         * yspz_xmllsh last.
         */
        protected static final String INSERTSJB = "insert into YSPZ_XMLSJB_NEW (yspz_xmlbh,yspz_xmlsj,lrr_dm,lrrq,sjgsrq,sjgsdq,yspz_xmlztxx,ywfl_dm,yspz_xmllsh) values(?,?,?,?,?,?,?,?,?)";

        //更新凭证信息表
        protected static final String UPDATESJB_KEY = "pds_yspzxml_updateXmlData_new";

        /**
         * The serial number is the eleventh and final parameter, after the ten SET values.
         */
        protected static final String UPDATESJB = "update YSPZ_XMLSJB_NEW set yspz_xmlbh=?,yspz_xmlsj=?,lrr_dm=?,lrrq=?,sjgsrq=?,sjgsdq=?,yspz_xmlztxx=?,ywfl_dm=?,xgr_dm=?,xgrq=? where yspz_xmllsh=?";

        //根据流水号删除凭证信息表
        protected static final String DELSJBBYLSH_KEY = "pds_yspzxml_deleteXMLDataByXmllsh_new";

        protected static final String DELSJBBYLSH = "delete from YSPZ_XMLSJB_NEW where yspz_xmllsh = ?";

        //根据流水号更新凭证信息表状态信息
        protected static final String UPDATESJBZTBYLSH_KEY = "pds_yspzxml_updateXmlZtxxByXmllsh_new";

        /**
         * Changes only the status and modifier fields and leaves the stored XML untouched.
         */
        protected static final String UPDATESJBZTBYLSH = "update YSPZ_XMLSJB_NEW set yspz_xmlztxx = ?,xgr_dm=?,xgrq=? where yspz_xmllsh = ? ";

        //根据流水号查询凭证信息表数量
        protected static final String QUERYSJBEXIST_KEY = "pds_yspzxml_queryXMLDataCountByXmllsh_new";

        /**
         * Returns a single number; YspzUtils reads it through FieldHandler(1) as a BigDecimal.
         */
        protected static final String QUERYSJBEXIST = "select count(1) from YSPZ_XMLSJB_NEW where yspz_xmllsh = ? ";

        //根据状态查询凭证信息表数量
        protected static final String QUERYSJBCOUNTBYZTXX_KEY = "pds_yspzxml_queryXMLCountByZtxx_new";

        protected static final String QUERYSJBCOUNTBYZTXX = "select count(1) from YSPZ_XMLSJB_NEW where yspz_xmlztxx = ? ";

        //根据状态查询凭证信息表数据
        protected static final String QUERYSJBBYZTXX_KEY = "pds_yspzxml_queryXMLDataByZtxx_new";

        /**
         * The rownum condition caps each result at 1000 rows, so matching rows beyond that are not
         * returned by one call.
         */
        protected static final String QUERYSJBBYZTXX = "select * from YSPZ_XMLSJB_NEW where yspz_xmlztxx = ? and rownum <= 1000";

        //根据流水号查询凭证信息表信息
        protected static final String QUERYSJBBYLSH_KEY = "pds_yspzxml_queryXmlDataByXmllsh_new";

        protected static final String QUERYSJBBYLSH = "select * from YSPZ_XMLSJB_NEW where yspz_xmllsh = ?";

        //根据流水号查询索引表
        protected static final String QUERYSYB_KEY = "querySybByXmllsh";

        protected static final String QUERYSYB = "select * from YSPZ_XMLZJSYB_NEW where yspz_xmllsh = ? ";

        //插入索引表
        protected static final String INSERTSYB_KEY = "cds_yspzxml_saveIndexInfoToZjpz_new";

        /**
         * Index-table insert; unlike INSERTSJB, the serial number is the first parameter.
         */
        protected static final String INSERTSYB = "insert into YSPZ_XMLZJSYB_NEW  (yspz_xmllsh,yspz_xmlccwz,yspz_xmlbh,lrr_dm,lrrq,sjgsrq,sjgsdq,yspz_xmlsjgssjjg,ywfl_dm) values(?,?,?,?,?,?,?,?,?)";

        //更新索引表
        protected static final String UPDATEDZBYID_KEY = "cds_yspzxml_updateZjDzInfoById_new";

        /**
         * Sets the reconciliation flag and date together with the storage location for one serial
         * number.
         */
        protected static final String UPDATEDZBYID = "update YSPZ_XMLZJSYB_NEW set yspz_xmldzbj = ?, yspz_xmldzrq = ?, yspz_xmlccwz = ?, xgr_dm = ?, xgrq = ? where yspz_xmllsh = ?";

        //更新日志表：发送状态信息
        protected static final String UPDATERZB_KEY = "yspzxml_updateSendStatus";

        /**
         * Keyed on YSPZ_XMLSCJYBH rather than the serial number; it sets a time and a success
         * flag.
         */
        protected static final String UPDATERZB = "update YSPZ_XMLSJSCRZB set YSPZ_XMLSCJSSJ = ? , YSPZ_XMLSCSFCG = ? where YSPZ_XMLSCJYBH = ?";
    }
}
