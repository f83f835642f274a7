/*
 * Writes voucher dump files with ObjectOutputStream and checks YspzXMLSerializedFileParser against
 * them. Each file holds batches, each a List of XMLDataVO, and ends with an EOFObject marker. The
 * tests check that parseFile returns every voucher in order, that main prints one record count per
 * file of a folder, and that a stream carrying a class the parser does not accept is refused. The
 * sample test opens a path relative to the working directory, so it only finds its file when run
 * from the module folder.
 */
package com.zaldavan.sword.extensions.xmloperation.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** YspzXMLSerializedFileParser counts the vouchers in dump files laid out as YspzXMLManageService writes them. */
class YspzXMLSerializedFileParserTest {

    @TempDir
    Path dir;

    /** batches of count vouchers as List&lt;XMLDataVO&gt;, ended by YspzXMLManageService.EOFObject */
    static void dump(Path file, int... batches) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file.toFile()))) {
            // n runs on across batches instead of restarting per batch: batches 1000 and 2 give
            // ids pz0 to pz1001, which is why the last voucher of a.hxpz is pz1001.
            int n = 0;
            for (int count : batches) {
                List<XMLDataVO> vos = new ArrayList<XMLDataVO>();
                for (int i = 0; i < count; i++) {
                    XMLDataVO vo = new XMLDataVO("pz" + n++, "TAXML_SAMPLE_V1.0", "<taxML/>");
                    vo.setLrrq(new Timestamp(0));
                    vos.add(vo);
                }
                out.writeObject(vos);
                // reset clears the stream's back-reference table after each batch, so later
                // batches are written in full rather than as handles to earlier objects, and the
                // writer stops holding every written voucher.
                out.reset();
            }
            // The marker object after the last batch is how the reader knows the data has ended.
            out.writeObject(new YspzXMLManageService.EOFObject());
        }
    }

    @Test
    void recordsOfEachFileAreCounted() throws Exception {
        dump(dir.resolve("a.hxpz"), 1000, 2);
        dump(dir.resolve("b.hxpz"), 5);
        List<XMLDataVO> vos = YspzXMLSerializedFileParser.parseFile(dir.resolve("a.hxpz").toString());
        // Two batches of 1000 and 2 give 1002 vouchers, so index 1001 is the last one and holds
        // the highest id.
        assertEquals(1002, vos.size());
        assertEquals("pz1001", vos.get(1001).getId());

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The buffer catches what main prints; the finally below restores System.out even if main
        // throws, so later tests still print to the console.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            YspzXMLSerializedFileParser.main(new String[] { dir.toString() });
        } finally {
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        // Each file's line joins the full path and its count, so b.hxpz, a single batch of 5, must
        // report 5 and not a total over the folder.
        assertTrue(text.contains("文件:" + dir.resolve("a.hxpz") + " 记录数：1002"), text);
        assertTrue(text.contains("文件:" + dir.resolve("b.hxpz") + " 记录数：5"), text);
    }

    /** the sample file of the README (samples/hxpz, made with dump's layout): 3 vouchers in 2 batches */
    @Test
    void sampleFileHoldsThreeVouchers() throws Exception {
        List<XMLDataVO> vos = YspzXMLSerializedFileParser.parseFile(Path.of("samples", "hxpz", "sample.hxpz").toString());
        assertEquals(3, vos.size());
        assertEquals("SAMPLE-PZ-3", vos.get(2).getId());
        assertEquals("JY-3", vos.get(2).getYwzj2());
    }

    @Test
    void classesOutsideTheAllowListAreRefused() throws Exception {
        Path file = dir.resolve("c.hxpz");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file.toFile()))) {
            // URI is a serializable JDK class outside the parser's allow list, so reading it must
            // fail with InvalidClassException rather than build the object.
            out.writeObject(new java.net.URI("file:/x"));
        }
        assertThrows(InvalidClassException.class, () -> YspzXMLSerializedFileParser.parseFile(file.toString()));
    }
}
