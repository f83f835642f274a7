/*
 * Starts the platform once over an H2 file database and drives the XML voucher and appendix
 * services through call, as outside requests. It checks the rows they committed with column, a
 * plain JDBC query on its own connection. Tests cover saving and querying vouchers by id, business
 * key, event and process, and rejection by schema. They also cover appendix keeping, saving,
 * indexing, reading and deleting, reads sent to another node by an index entry, and the loading of
 * dump files. The database file outlives single tests, so tests key their rows by generated ids or
 * a fresh random jyid.
 */
package com.zaldavan.sword.extensions.xmloperation.xml;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.extensions.appendix.vo.AppendixIndexVO;
import com.zaldavan.sword.extensions.appendix.vo.AppendixVO;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.DefaultMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf.ProtocolType;
import com.zaldavan.sword.kernel.base.mediation.receiver.AbsSwordFacade;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The XML voucher services (YspzXML*Service) and the appendix service (AppendixService) in the kernel platform, on the
 * persistence component with the H2 (Oracle mode) data source "xmlpz" and the SQL of sql-yspz.xml; this node is the
 * head office (00000000000). Another node's data is reached through the GDEP stand-in in stubs/.
 */
class ExtensionServicesTest {

    /**
     * Region code used as sjgsdq on the vouchers, appendices and indexes of these tests.
     */
    static final String DQ = "11101000000";
    /**
     * Node code written as sjgssjjg in an index, to make reads go to that node instead of this
     * one.
     */
    static final String OTHER_NODE = "C1100000000";

    @BeforeAll
    static void start() throws Exception {
        // Removes the H2 file of an earlier run before the platform opens the data source, so
        // queries see only this run's rows.
        Files.deleteIfExists(Path.of("target", "h2", "xmlpz.mv.db"));
        // Must run before any call; stop releases the platform after the last test.
        SwordPlatformManager.startPlatform();
    }

    @AfterAll
    static void stop() throws Exception {
        SwordPlatformManager.stopPlatform();
    }

    /** a service call as a request from outside: the platform commits when the service returns */
    static Object call(String service, Object... args) throws SwordBaseCheckedException {
        // Builds a request by service name, with the arguments as its parameters, as an outside
        // caller would.
        DefaultMediationRequest req = new DefaultMediationRequest();
        req.setServiceName(service);
        req.setServiceParam(args);
        // An anonymous facade routes the request over the LOCAL protocol through the four-argument
        // send; the response value is what the service returned.
        return new AbsSwordFacade() {
            public IMediationResponse send(IMediationRequest r) throws SwordBaseCheckedException {
                return send(r, ProtocolType.LOCAL, null, true);
            }
        }.send(req).getResponseValue();
    }

    /** the first column of the rows a query finds, read over a connection of its own */
    static List<Object> column(String sql, Object... params) throws Exception {
        List<Object> values = new ArrayList<Object>();
        // Opens the same H2 file and mode as the data source, apart from the platform, so only
        // committed rows are read.
        try (Connection c = DriverManager.getConnection("jdbc:h2:./target/h2/xmlpz;MODE=Oracle", "sa", "");
                PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameter indexes start at 1.
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    values.add(rs.getObject(1));
                }
            }
        }
        return values;
    }

    static XMLDataVO voucher(String je) {
        // The voucher code names the schema the save validates against; je goes into the single
        // detail row of the sample document.
        XMLDataVO vo = new XMLDataVO("TAXML_SAMPLE_V1.0", XSDValidatorTest.xml(je, ""));
        vo.setSjgsdq(DQ);
        vo.setYwfl_dm("SB");
        vo.setLrr_dm("tester");
        return vo;
    }

    @Test
    void voucherIsValidatedSavedAndQueriedHereAndOnItsOwnNode() throws Exception {
        XMLDataVO saved = (XMLDataVO) call("YSPZ_XML_confirmSaveXMLPz", voucher("100.50"), null);
        // The service assigns the serial number, which is 32 characters long.
        assertEquals(32, saved.getId().length());
        // Status 2 marks a confirmed save; the temporary save below leaves 1.
        assertEquals(List.of("2"), column("select YSPZ_XMLZTXX from YSPZ_XMLSJB_NEW where YSPZ_XMLLSH = ?", saved.getId()));
        // saved on the head office: the index says head-office library (1), data node this one
        assertEquals(List.of("1"), column("select YSPZ_XMLCCWZ from YSPZ_XMLZJSYB_NEW where YSPZ_XMLLSH = ?", saved.getId()));

        // Queried by id alone: the stored XML, code, recorder and region come back as saved.
        XMLDataVO found = (XMLDataVO) call("YSPZ_XML_queryXMLPzInfo", saved.getId(), null, null);
        assertEquals(saved.getId(), found.getId());
        assertEquals("TAXML_SAMPLE_V1.0", found.getCode());
        assertEquals(XSDValidatorTest.xml("100.50", ""), found.getData());
        assertEquals("tester", found.getLrr_dm());
        assertEquals(DQ, found.getSjgsdq());

        // a temporarily saved voucher indexed as kept in the province library of another node is fetched from that node
        XMLDataVO temp = (XMLDataVO) call("YSPZ_XML_tempSaveXMLPz", voucher("not checked"));
        assertEquals(List.of("1"), column("select YSPZ_XMLZTXX from YSPZ_XMLSJB_NEW where YSPZ_XMLLSH = ?", temp.getId()));
        XMLIndexInfoVO index = new XMLIndexInfoVO();
        index.setId(temp.getId());
        index.setCode(temp.getCode());
        // ccwz 0 together with OTHER_NODE points this voucher at another node's province library,
        // so the query below is answered through that node.
        index.setCcwz("0");
        index.setSjgssjjg(OTHER_NODE);
        index.setSjgsdq(DQ);
        index.setLrr_dm("tester");
        index.setLrrq(new Date());
        index.setSjgsrq(new Date());
        index.setYwfl_dm("SB");
        // Saving this index sends reads of the temporary voucher to OTHER_NODE.
        call("YSPZ_ZJ_saveIndexInfoToZjpz", List.of(index), null);
        @SuppressWarnings("unchecked")
        List<XMLDataVO> both = (List<XMLDataVO>) call("YSPZ_XML_queryXMLPzInfos", new ArrayList<String>(List.of(saved.getId(), temp.getId())), null, null);
        assertEquals(List.of(saved.getId(), temp.getId()), Arrays.asList(both.get(0).getId(), both.get(1).getId()));
        // The temporary save did not check the schema, since a non-numeric je was kept.
        assertTrue(both.get(1).getData().contains("<je>not checked</je>"));

        // An id with no index entry fails with a message naming the id.
        SwordBaseCheckedException unknown = assertThrows(SwordBaseCheckedException.class, () -> call("YSPZ_XML_queryXMLPzInfo", "no-such-id", null, null));
        assertTrue(unknown.getMessage().contains("未找到XML流水号为no-such-id对应的索引信息"), unknown.getMessage());
    }

    @Test
    void voucherNotMatchingItsSchemaIsNotSaved() throws Exception {
        // Three fraction digits break the schema's type for je.
        XMLDataVO bad = voucher("1.005");
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class, () -> call("YSPZ_XML_confirmSaveXMLPz", bad, null));
        assertTrue(ex.getMessage().contains("XML不符合XSD文件:TAXML_SAMPLE_V1.0.xsd定义的格式"), ex.getMessage());
        // Rejection leaves no row holding the bad amount.
        assertEquals(List.of(), column("select YSPZ_XMLLSH from YSPZ_XMLSJB_NEW where YSPZ_XMLSJ like '%1.005%'"));
    }

    @Test
    void voucherOfABusinessKeyIsSavedWithItsExtensionAndFoundByKeyAndByEvent() throws Exception {
        // A fresh jyid keeps this test's rows apart in the shared database.
        String jyid = UUID.randomUUID().toString();
        XMLDataVO vo = voucher("200.00");
        XMLExtensionInfoVO ext = new XMLExtensionInfoVO();
        ext.setLcslid("LC-" + jyid);
        ext.setSjslid("SJ-" + jyid);
        ext.setYwuuid("YW-" + jyid);
        ext.setDjxh(new BigDecimal("10010000001"));
        vo.setExtensionInfoVO(ext);
        // Saved under business type ZB01 and key jyid, with region DQ and channel WEB.
        call("confirmSaveXMLToQzpz", "ZB01", jyid, DQ, "WEB", List.of(vo));

        @SuppressWarnings("unchecked")
        List<XMLDataVO> byKey = (List<XMLDataVO>) call("getXMLPzInfo", "ZB01", jyid, null, Boolean.TRUE);
        assertEquals(1, byKey.size());
        assertEquals(XSDValidatorTest.xml("200.00", ""), byKey.get(0).getData());
        // found by business key through the index alone, by event or process through the index and its extension
        assertNull(byKey.get(0).getExtensionInfoVO());
        @SuppressWarnings("unchecked")
        List<XMLDataVO> byEvent = (List<XMLDataVO>) call("PDS_YSPZXML_getInfoBySjslidAndSjgsdq", "SJ-" + jyid, DQ);
        // The event id set on the extension finds the same voucher, and the extension's fields
        // come back with it.
        assertEquals(byKey.get(0).getId(), byEvent.get(0).getId());
        assertEquals(new BigDecimal("10010000001"), byEvent.get(0).getExtensionInfoVO().getDjxh());
        assertEquals("YW-" + jyid, byEvent.get(0).getExtensionInfoVO().getYwuuid());
        @SuppressWarnings("unchecked")
        List<XMLDataVO> byProcess = (List<XMLDataVO>) call("PDS_YSPZXML_getInfoByLcslidHdslidAndSjgsdq", "LC-" + jyid, null, null, DQ);
        assertEquals(byKey.get(0).getId(), byProcess.get(0).getId());
        // Vouchers saved by business key are indexed in YSPZ_XMLZJSYB, with jyid as the second key
        // and storage place 1.
        assertEquals(List.of("1"), column("select YSPZ_XMLCCWZ from YSPZ_XMLZJSYB where YSPZ_XMLYWZJ2 = ?", jyid));

        // A business key with no index entry fails with a message naming both keys.
        SwordBaseCheckedException none = assertThrows(SwordBaseCheckedException.class, () -> call("getXMLPzInfo", "ZB01", "none", null, Boolean.TRUE));
        assertTrue(none.getMessage().contains("总局索引表中未找到该信息ywzj1:ZB01,ywzj2:none"), none.getMessage());
    }

    @Test
    void appendicesAreKeptSavedIndexedReadAndDeleted() throws Exception {
        String jyid = UUID.randomUUID().toString();
        // Keeps two appendices temporarily; names and contents are parallel arrays, and one fjid
        // comes back per appendix.
        String[] fjids = (String[]) call("zcAppendixToQz", "ZB01", jyid, DQ, new String[] { "a.txt", "b.txt" },
                new byte[][] { "附件A".getBytes("UTF-8"), { 1, 2, 3 } });
        assertEquals(2, fjids.length);
        // Status 1 means kept but not yet saved.
        assertEquals(List.of("1", "1"), column("select YSPZFJZTXX from YSPZ_FJSJB where YSPZYWZJ_2 = ?", jyid));

        // no index yet: the appendices are marked saved and indexed (getAppendixIndex, saveIndexInfoToHxFj)
        call("bcAppendixToQz", jyid, "ZB01", "WEB");
        assertEquals(List.of("2", "2"), column("select YSPZFJZTXX from YSPZ_FJSJB where YSPZYWZJ_2 = ?", jyid));
        AppendixIndexVO index = (AppendixIndexVO) call("getAppendixIndex", "ZB01", jyid);
        // The new index records storage place 1, this head-office node as data node, and the
        // channel passed to the save.
        assertEquals("1", index.getGs3_ccwz());
        assertEquals("00000000000", index.getYspz_xmlsjgssjjg());
        assertEquals("WEB", index.getGs3_sjlyqd());

        @SuppressWarnings("unchecked")
        List<AppendixVO> withData = (List<AppendixVO>) call("getAppendixInfo", "ZB01", jyid, null, Boolean.TRUE);
        assertEquals(2, withData.size());
        // a.txt is picked by name, so the check holds whatever order the list has.
        AppendixVO a = withData.get(0).getFjmcxx().equals("a.txt") ? withData.get(0) : withData.get(1);
        assertEquals("附件A", new String(a.getFjnrxx(), "UTF-8"));
        @SuppressWarnings("unchecked")
        List<AppendixVO> names = (List<AppendixVO>) call("getAppendixInfoWithoutStream", "ZB01", jyid, Boolean.TRUE);
        assertEquals(2, names.size());

        Map<String, Object> param = new HashMap<String, Object>();
        // The delete takes a map whose fjid entry is an array of appendix ids, and reports the
        // number deleted under deleteNumber.
        param.put("fjid", new String[] { fjids[0] });
        assertEquals(Map.of("deleteNumber", 1), call("YSPZ_SJ_deleteAppendixByFjId", param));
        // One of the two rows remains.
        assertEquals(1, column("select YSPZFJLSH from YSPZ_FJSJB where YSPZYWZJ_2 = ?", jyid).size());
    }

    @Test
    void savingAgainSendsNoSavedAppendixOnceMore() throws Exception {
        String jyid = UUID.randomUUID().toString();
        // One appendix is kept and saved, so its index now exists.
        call("zcAppendixToQz", "ZB01", jyid, DQ, new String[] { "a.txt" }, new byte[][] { { 1 } });
        call("bcAppendixToQz", jyid, "ZB01", "WEB");
        // the index exists now: only temporary appendices would go to the head office
        call("bcAppendixToQz", jyid, "ZB01", "WEB");
        // The second save leaves the saved appendix at status 2 and does not fail.
        assertEquals(List.of("2"), column("select YSPZFJZTXX from YSPZ_FJSJB where YSPZYWZJ_2 = ?", jyid));
    }

    @Test
    void appendicesKeptOnAnotherNodeAreReadThroughItsCrossLevelService() throws Exception {
        String jyid = UUID.randomUUID().toString();
        // Kept under business type ZB02, apart from the ZB01 rows of the other tests.
        String[] fjids = (String[]) call("zcAppendixToQz", "ZB02", jyid, DQ, new String[] { "c.txt" }, new byte[][] { { 9 } });
        Map<String, Object> index = new HashMap<String, Object>();
        index.put("ywzb", "ZB02");
        index.put("jyid", jyid);
        index.put("sjgsrq", new Date());
        index.put("sjgsdq", DQ);
        index.put("sjlyqd", "WEB");
        index.put("sjgssjjg", OTHER_NODE);
        // This index points the appendices at OTHER_NODE's library, so the read below goes through
        // that node's cross-level service.
        index.put("ccwz", "0");
        call("saveIndexInfoToHxFj", index);

        @SuppressWarnings("unchecked")
        List<AppendixVO> names = (List<AppendixVO>) call("getAppendixInfoWithoutStream", "ZB02", jyid, Boolean.TRUE);
        assertEquals(1, names.size());
        assertEquals(fjids[0], names.get(0).getFjid());
        assertEquals("c.txt", names.get(0).getFjmcxx());
        // The name-only read carries no content bytes.
        assertNull(names.get(0).getFjnrxx());

        // the temporary appendix is removed
        call("deleteTempAppendixByFjId", (Object) fjids);
        // Deleting the temporary appendix by id removes its only row.
        assertEquals(List.of(), column("select YSPZFJLSH from YSPZ_FJSJB where YSPZYWZJ_2 = ?", jyid));
    }
    /**
     * Names one dump file by directory and file name for the loading services.
     */
    static KcPzkVO file(String dir, String name) {
        KcPzkVO file = new KcPzkVO();
        file.setFilePath(dir);
        file.setFileName(name);
        return file;
    }

    /** dump files of a province node are loaded on the head office with status 6; loading one again replaces its rows */
    @Test
    void dumpFilesAreLoaded() throws Exception {
        // the samples of the README: YspzXMLManageService's layout and AppendixService's
        for (int i = 0; i < 2; i++) {
            // Each file is loaded twice; the counts below would double if a reload added rows
            // instead of replacing them.
            call("saveToXMLHxpz", file("samples/hxpz", "sample.hxpz"));
            call("saveToHxAppendix", file("samples/hxfj", "sample.hxfj"));
        }
        // All rows have status 6, so this check does not depend on row order.
        assertEquals(List.of("6", "6", "6"), column("select YSPZ_XMLZTXX from YSPZ_XMLSJB where YSPZ_XMLLSH like 'SAMPLE-PZ-%'"));
        // Ordered, since the second-key values differ.
        assertEquals(List.of("JY-1", "JY-2", "JY-3"), column("select YSPZ_XMLYWZJ2 from YSPZ_XMLSJB where YSPZ_XMLLSH like 'SAMPLE-PZ-%' order by 1"));
        assertEquals(List.of("6", "6"), column("select YSPZFJZTXX from YSPZ_FJSJB where YSPZFJLSH like 'SAMPLE-FJ-%'"));

        // YspzXMLBackgroundService's layout
        XMLDataVO vo = voucher("300.00");
        // A short random id lets the check find exactly this voucher's row.
        vo.setId("BG-" + UUID.randomUUID().toString().substring(0, 8));
        vo.setLrrq(new Timestamp(0));
        vo.setSjgsrq(new Timestamp(0));
        // Writes the layout this loader reads: one list of vouchers, then the background service's
        // own end-marker object.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(Path.of("target", "background.hxpz").toFile()))) {
            out.writeObject(new ArrayList<XMLDataVO>(List.of(vo)));
            out.writeObject(new YspzXMLBackgroundService.EOFObject());
        }
        call("YSPZ_ZJ_saveToXMLHxpz", file("target", "background.hxpz"));
        // Loaded twice; the check expects a single row.
        call("YSPZ_ZJ_saveToXMLHxpz", file("target", "background.hxpz"));
        // The loaded voucher lands in the _NEW table with status 6.
        assertEquals(List.of("6"), column("select YSPZ_XMLZTXX from YSPZ_XMLSJB_NEW where YSPZ_XMLLSH = ?", vo.getId()));
    }
}
