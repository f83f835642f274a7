/*
 * Moves voucher XML rows between two database nodes through a serialized file. On export, rows of
 * YSPZ_XMLSJB_NEW in status 2 are read in pages of up to 1000. Each page is logged under a
 * transaction id, set to status 3, written to the file as one List of XMLDataVO, and committed,
 * and an EOFObject closes the file. On import, the file is replayed through a class-filtered
 * stream and each row is re-inserted with status 6, after deleting any row with the same id. A
 * receipt handler then updates the send log and row status and forwards the ids to saveZjDzbj.
 */
package com.zaldavan.sword.extensions.xmloperation.xml;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.persistence.SwordSQL;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.kernel.utils.SwordSessionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ServiceContainer
public class YspzXMLBackgroundService {
    private SwordLogUtils log = SwordLogUtils.getLogger(YspzXMLBackgroundService.class);

    /**
     * Returns the file's directory, name, size and node codes, or null when no rows were
     * extracted; each page is committed inside extract before the next page is read.
     */
    @Service(serviceName = "YSPZ_SJ_extractAndSerializeQzpzInfo")
    public KcPzkVO extractAndSerializeQzpzInfo(String nodeFlag, String jyid) throws SwordBaseCheckedException {
        String src = YspzUtils.getCurrentServerNodeName();
        String dstJg = YspzUtils.getZJOrgDm();
        // The target directory comes from another service keyed by nodeFlag and this node's name;
        // an empty result stops the export before any file is created.
        String filePath = (String) SwordServiceUtils.callService("gdep_getGdepDirectroyExPzkService",
                new Object[] { nodeFlag, src });
        if (YspzUtils.isEmpty(filePath)) {
            throw new SwordBaseCheckedException("获取跨层返回路径为空，入参：nodeFlag:" + nodeFlag + "; sourceId:" + src);
        }
        // The file name is the current time formatted with pattern code 13 plus the .hxpz suffix,
        // so two exports formatted to the same text would target the same file.
        String fileName = SwordDateUtils.toDateTimeStr(13, SwordDateUtils.getSystemCurrentTime()) + ".hxpz";
        String fullFilePathAndName = filePath + File.separator + fileName;
        long s = System.nanoTime();

        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(fullFilePathAndName));
            int count = 0;
            try {
                SQLParam param = new SQLParam();
                param.setDataSource(YspzUtils.getDataSourceName());
                // This single parameter binds the status column in extract's query, so only rows
                // in status 2 are selected.
                param.addParam("2");
                // Caps a file at 100 pages of 1000 rows, so at most 100,000 rows. A short page
                // ends the loop: for 2,500 waiting rows the pages return 1000, 1000 and 500, and
                // the loop stops with count 2500. Re-running the same query works because each
                // page moves its rows to status 3 before the next query runs.
                for (int i = 0; i < 100; i++) {
                    int tmp = extract(out, jyid, param);
                    count += tmp;
                    if (tmp < 1000) {
                        break;
                    }
                }
            } catch (Exception e) {
                // A failure on the first page is rethrown. A later failure keeps the earlier
                // pages, which are already committed and written, so the file is still closed with
                // its end marker.
                if (count == 0) {
                    throw e;
                }
                this.log.error("抽取数据时异常, 只序列化抽取成功的数据", e);
            }
            if (count <= 0) {
                KcPzkVO localKcPzkVO1 = null;
                return localKcPzkVO1;
            }
            // Readers loop until they meet this marker object instead of relying on end-of-stream.
            out.writeObject(new EOFObject());
        } catch (Exception e) {
            throw new SwordBaseCheckedException(e.getMessage(), e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                throw new SwordBaseCheckedException(e.getMessage(), e);
            }
        }
        this.log.debug(new Object[] { "执行时间：", Double.valueOf((System.nanoTime() - s) / 1.0E+09D), "秒" });

        File file = new File(fullFilePathAndName);

        long fileSize = file.length();
        this.log.debug(new Object[] { "文件大小:", Long.valueOf(fileSize), "Byte" });

        KcPzkVO kcPzkVO = new KcPzkVO();
        kcPzkVO.setFilePath(filePath);
        kcPzkVO.setFileName(fileName);
        kcPzkVO.setFileSize(fileSize);
        kcPzkVO.setSrcJg(src);
        kcPzkVO.setDstJg(dstJg);

        return kcPzkVO;
    }

    /**
     * Loads one page of up to 1000 rows whose status matches param. It inserts a send-log row per
     * record under jyid, sets each record to status 3 with the session user and time, then writes
     * the list and commits. Returns the page size, and 0 for an empty or null result, which ends
     * the caller's loop.
     */
    private int extract(ObjectOutputStream out, String jyid, SQLParam param) throws IOException,
            SwordBaseCheckedException {
        IPersistenceService dao = YspzUtils.getPersistenceService();

        List<XMLDataVO> vos = (List) dao
                .queryBySql(
                        "pds_yspzxml_queryXMLDataByZtxx_new",
                        "select * from YSPZ_XMLSJB_NEW where yspz_xmlztxx = ? and rownum <= 1000",
                        new String[] { "YSPZ_XMLSJB_NEW" }, param, new ISwordResultHandler<List<XMLDataVO>>() {
                            private static final long serialVersionUID = 3708037699599382212L;

                            @Override
                            public List<XMLDataVO> handleResult(ResultSet rs) throws SQLException {
                                if (rs == null) {
                                    throw new SQLException("结果集为空");
                                }
                                List<XMLDataVO> localList = new ArrayList<>(rs.getRow());
                                while (rs.next()) {
                                    XMLDataVO xmlDataVO = new XMLDataVO();
                                    xmlDataVO.setId(rs.getString("YSPZ_XMLLSH"));
                                    xmlDataVO.setCode(rs.getString("YSPZ_XMLBH"));
                                    // The CLOB is converted to a String while the result set is
                                    // still open, so the VO carries the XML text itself into the
                                    // stream.
                                    Clob clobXml = rs.getClob("YSPZ_XMLSJ");
                                    xmlDataVO.setData(YspzUtils.convertClobToString(clobXml));
                                    xmlDataVO.setLrr_dm(rs.getString("LRR_DM"));
                                    xmlDataVO.setLrrq(rs.getTimestamp("LRRQ"));
                                    xmlDataVO.setSjgsrq(rs.getTimestamp("SJGSRQ"));
                                    xmlDataVO.setSjgsdq(rs.getString("SJGSDQ"));
                                    xmlDataVO.setYwfl_dm(rs.getString("YWFL_DM"));
                                    localList.add(xmlDataVO);
                                }
                                return localList;
                            }
                        });
        if ((vos == null) || (vos.isEmpty())) {
            return 0;
        }
        List<SQLParam> params = new ArrayList(vos.size());
        // One timestamp is shared by every log row and status update in this page.
        Date now = SwordDateUtils.getSystemCurrentTime().getTime();
        for (XMLDataVO vo : vos) {
            SQLParam logParameter = new SQLParam();
            logParameter.addParam(jyid);
            logParameter.addParam(vo.getId());
            logParameter.addParam(vo.getCode());
            logParameter.addParam(vo.getSjgsdq());
            logParameter.addParam(now);
            params.add(logParameter);
        }
        // params is cleared and reused for the update batch, so its entries must stay
        // index-aligned with sqls.
        dao.executeBatchByKey("pds_yspzxml_insertSjXMLSendlog", params);
        params.clear();

        List<SwordSQL> sqls = new ArrayList();
        // Each row gets its own SwordSQL and SQLParam, matched by position in executeBatchBySQLs;
        // parameter order follows the placeholders: status, user, time, id.
        for (XMLDataVO vo : vos) {
            SQLParam parameter = new SQLParam();
            parameter.addParam("3");
            parameter.addParam(SwordSessionUtils.getUserID());
            parameter.addParam(now);
            parameter.addParam(vo.getId());
            params.add(parameter);
            sqls.add(new SwordSQL(
                    "pds_yspzxml_updateXmlZtxxByXmllsh_new",
                    "update YSPZ_XMLSJB_NEW set yspz_xmlztxx = ?,xgr_dm=?,xgrq=? where yspz_xmllsh = ? ",
                    new String[] { "YSPZ_XMLSJB_NEW" }, -1));
        }
        dao.executeBatchBySQLs(sqls, params);
        out.writeObject(vos);
        // reset discards the stream's record of objects already written, so every page is written
        // out in full rather than as back-references to earlier pages.
        out.reset();
        // The commit comes only after the page is in the file, so a write failure throws before
        // these status changes are committed.
        dao.commit();
        return vos.size();
    }

    /**
     * Checks that it runs on the ZJ node, then reads the file page by page. Rows already present
     * are deleted at once, one statement each, while the inserts of a page run together as one
     * batch after the loop, so re-importing a file replaces rows rather than duplicating them.
     */
    @Service(serviceName = "YSPZ_ZJ_saveToXMLHxpz")
    public void saveToXMLHxpz(KcPzkVO kcPzkVO) throws SwordBaseCheckedException {
        YspzUtils.checkZJNode("YSPZ_ZJ_saveToXMLHxpz");

        ObjectInputStream in = null;
        try {
            in = openRecordStream(kcPzkVO.getFilePath() + File.separator + kcPzkVO.getFileName());
            IPersistenceService dao = YspzUtils.getPersistenceService();

            Object obj;
            // Reading stops at the EOFObject marker; a file without it ends in an exception that
            // is wrapped below.
            while (!((obj = in.readObject()) instanceof EOFObject)) {
                List<XMLDataVO> vos = (List) obj;
                List<SwordSQL> sqls = new ArrayList(vos.size());
                List<SQLParam> params = new ArrayList(vos.size());
                List<SQLParam> idParams = new ArrayList(vos.size());
                for (XMLDataVO xmlDataVO : vos) {
                    SQLParam param = new SQLParam();
                    SQLParam idParam = new SQLParam();
                    String xmllsh = xmlDataVO.getId();
                    param.addParam(xmlDataVO.getCode());
                    param.addParam(xmlDataVO.getData());
                    param.addParam(xmlDataVO.getLrr_dm());
                    param.addParam(xmlDataVO.getLrrq());
                    param.addParam(xmlDataVO.getSjgsrq());
                    param.addParam(xmlDataVO.getSjgsdq());
                    // Imported rows are stored with status 6, not the status they had at export.
                    param.addParam("6");
                    param.addParam(xmlDataVO.getYwfl_dm());
                    // The id is added last to match the final column of the insert statement.
                    param.addParam(xmllsh);
                    params.add(param);
                    sqls.add(new SwordSQL(
                            "pds_yspzxml_insertXmlData_new",
                            "insert into YSPZ_XMLSJB_NEW (yspz_xmlbh,yspz_xmlsj,lrr_dm,lrrq,sjgsrq,sjgsdq,yspz_xmlztxx,ywfl_dm,yspz_xmllsh) values(?,?,?,?,?,?,?,?,?)",
                            new String[] { "YSPZ_XMLSJB_NEW" }, -1));

                    idParam.addParam(xmllsh);
                    idParams.add(idParam);
                    if (YspzUtils.queryQzpzXMLDataExists(xmllsh)) {
                        this.log.warn("上传总局凭证时发现数据已经存在(" + xmllsh + "),开始执行删除操作,重新导入数据");
                        dao.executeUpdateBySql("pds_yspzxml_deleteXMLDataByXmllsh_new",
                                "delete from YSPZ_XMLSJB_NEW where yspz_xmllsh = ?",
                                new String[] { "YSPZ_XMLSJB_NEW" }, idParam);
                    }
                }
                dao.executeBatchBySQLs(sqls, params);
            }
        } catch (Exception e) {
            // Any read, class-filter or database failure surfaces as this single checked
            // exception.
            throw new SwordBaseCheckedException("反序列化对象失败！", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                throw new SwordBaseCheckedException("序列化对象输入流关闭失败！", e);
            }
        }
    }

    /**
     * For each transaction id it collects the record ids from the send log and stamps that log row
     * with end time and success flag. It then sets every collected record to status 4 on success
     * or 2 on failure and calls saveZjDzbj with the same ids.
     */
    @Service(serviceName = "YSPZ_SJ_handleXMLReceived")
    public void handleXMLReceived(Collection<String> jyids, Boolean isSuccess) throws SwordBaseCheckedException {
        String ztxx = null;
        String sfsccg = null;
        if (isSuccess.booleanValue()) {
            ztxx = "4";
            sfsccg = "1";
        } else {
            ztxx = "2";
            sfsccg = "0";
        }
        SQLParam parameter = new SQLParam();
        IPersistenceService dao = YspzUtils.getPersistenceService();

        Set<String> idSet = new HashSet();
        for (String jyid : jyids) {
            // One SQLParam is reused for the query and the update, so it is cleared before each
            // reuse.
            parameter.clearParams();
            parameter.addParam(jyid);
            List<String> list = (List) dao.queryColumnListByKey("pds_yspzxml_queryXMLIDListFromLogByJyid", parameter, 1);

            parameter.clearParams();
            parameter.addParam(SwordDateUtils.getSystemCurrentTime().getTime());
            parameter.addParam(sfsccg);
            parameter.addParam(jyid);

            dao.executeUpdateBySql(
                    "yspzxml_updateSendStatus",
                    "update YSPZ_XMLSJSCRZB set YSPZ_XMLSCJSSJ = ? , YSPZ_XMLSCSFCG = ? where YSPZ_XMLSCJYBH = ?",
                    YspzConst.TABLENAMES_RZB, parameter);
            // The set removes ids that appear under more than one transaction id, so each record
            // is updated once.
            idSet.addAll(list);
        }
        // With no ids found, neither the status batch nor saveZjDzbj runs.
        if (idSet.size() < 1) {
            return;
        }
        List<SQLParam> params = new ArrayList(idSet.size());
        List<SwordSQL> sqls = new ArrayList();
        for (String id : idSet) {
            SQLParam param = new SQLParam();
            param.addParam(ztxx);
            param.addParam(SwordSessionUtils.getUserID());
            param.addParam(SwordDateUtils.getSystemCurrentTime().getTime());
            param.addParam(id);
            params.add(param);
            sqls.add(new SwordSQL(
                    "pds_yspzxml_updateXmlZtxxByXmllsh_new",
                    "update YSPZ_XMLSJB_NEW set yspz_xmlztxx = ?,xgr_dm=?,xgrq=? where yspz_xmllsh = ? ",
                    new String[] { "YSPZ_XMLSJB_NEW" }, -1));
        }
        dao.executeBatchBySQLs(sqls, params);
        SwordServiceUtils.callService("YSPZ_ZJ_saveZjDzbj", new Object[] { idSet, isSuccess });
    }

    /**
     * Runs only on the ZJ node. For every id it updates the YSPZ_XMLZJSYB_NEW row: flags 1 and 1
     * on success, 2 and 0 on failure. Only on failure does it also delete the matching
     * YSPZ_XMLSJB_NEW rows.
     */
    @Service(serviceName = "YSPZ_ZJ_saveZjDzbj")
    public void saveZjDzbj(Set<String> idSet, Boolean isSuccess) throws SwordBaseCheckedException {
        YspzUtils.checkZJNode("YSPZ_ZJ_saveZjDzbj");

        String dzbj = "2";
        String ccwz = "0";
        if (isSuccess.booleanValue()) {
            dzbj = "1";
            ccwz = "1";
        }
        // The same time fills both the date column and the modification-time column.
        Date dzrq = SwordDateUtils.getSystemCurrentTime().getTime();

        List<SQLParam> updateParams = new ArrayList(idSet.size());
        List<SwordSQL> updateSqls = new ArrayList(idSet.size());

        List<SQLParam> deleteParams = new ArrayList(idSet.size());
        List<SwordSQL> deleteSqls = new ArrayList(idSet.size());
        // Update and delete batches are built side by side with one parameter object per id, kept
        // index-aligned with their SQL lists.
        for (String id : idSet) {
            SQLParam param = new SQLParam();
            param.addParam(dzbj);
            param.addParam(dzrq);
            param.addParam(ccwz);
            param.addParam(SwordSessionUtils.getUserID());
            param.addParam(dzrq);
            param.addParam(id);
            updateParams.add(param);
            updateSqls
                    .add(new SwordSQL(
                            "cds_yspzxml_updateZjDzInfoById_new",
                            "update YSPZ_XMLZJSYB_NEW set yspz_xmldzbj = ?, yspz_xmldzrq = ?, yspz_xmlccwz = ?, xgr_dm = ?, xgrq = ? where yspz_xmllsh = ?",
                            new String[] { "YSPZ_XMLZJSYB_NEW" }, -1));

            SQLParam deleteParam = new SQLParam();
            deleteParam.addParam(id);
            deleteSqls
                    .add(new SwordSQL("pds_yspzxml_deleteXMLDataByXmllsh_new",
                            "delete from YSPZ_XMLSJB_NEW where yspz_xmllsh = ?", new String[] { "YSPZ_XMLSJB_NEW" },
                            -1));
            deleteParams.add(deleteParam);
        }
        IPersistenceService dao = YspzUtils.getPersistenceService();

        // The update batch always runs; the delete batch follows only when isSuccess is false.
        dao.executeBatchBySQLs(updateSqls, updateParams);
        if (!isSuccess.booleanValue())
            dao.executeBatchBySQLs(deleteSqls, deleteParams);
    }

    /**
     * Opens a record file with a stream that resolves only classes from XMLDataVO's package,
     * java.lang, java.util, java.sql and java.math, and throws InvalidClassException for any other
     * class. The nested EOFObject passes because its binary name starts with the same package
     * prefix.
     */
    private static ObjectInputStream openRecordStream(String path) throws IOException {
        return new ObjectInputStream(new FileInputStream(path)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                int i = 0;
                // Array descriptors start with one '[' per dimension: for "[[Ljava.lang.String;"
                // the count is 2, and the element name java.lang.String is cut out and checked.
                // Primitive arrays such as "[I" have no 'L' and are resolved without the check.
                while (i < name.length() && name.charAt(i) == '[') {
                    i++;
                }
                if (i > 0) {
                    if (name.charAt(i) != 'L') {
                        return super.resolveClass(desc);
                    }
                    name = name.substring(i + 1, name.length() - 1);
                }
                if (!isRecordClass(name)) {
                    throw new InvalidClassException(desc.getName(), "class not permitted in record file");
                }
                return super.resolveClass(desc);
            }
        };
    }

    private static boolean isRecordClass(String name) {
        String own = XMLDataVO.class.getName();
        // Keeps the package prefix with its trailing dot, so only classes in that package match,
        // not a package whose name merely starts the same way.
        own = own.substring(0, own.lastIndexOf('.') + 1);
        return name.startsWith(own) || name.startsWith("java.lang.") || name.startsWith("java.util.")
                || name.startsWith("java.sql.") || name.startsWith("java.math.");
    }

    // Marks the end of the serialized record batches in a file.
    protected static final class EOFObject implements Serializable {
        private static final long serialVersionUID = 1L;
    }
}
