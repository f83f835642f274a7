/*
 * Writes appendix dump files as batches followed by an end marker. It then checks three things:
 * parseFile returns every record in order, main prints a count for each file of a directory, and
 * the bundled sample file reads back. A last check shows that a serialized class outside the
 * parser's accepted set is refused.
 */
package com.zaldavan.sword.extensions.appendix;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.extensions.appendix.vo.AppendixVO;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** AppendixSerializedFileParser counts the appendices in dump files laid out as AppendixService writes them. */
class AppendixSerializedFileParserTest {

    @TempDir
    Path dir;

    /** batches of count appendices as List&lt;AppendixVO&gt;, ended by AppendixService.EOFObject */
    static void dump(Path file, int... batches) throws Exception {
        // Each batch is one List object; n runs across batches, so ids stay unique over the whole
        // file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file.toFile()))) {
            int n = 0;
            for (int count : batches) {
                List<AppendixVO> vos = new ArrayList<AppendixVO>();
                for (int i = 0; i < count; i++) {
                    AppendixVO vo = new AppendixVO();
                    vo.setFjid("fj" + n++);
                    // n has already been incremented, so the first appendix is fj0 with the name
                    // 附件1.txt.
                    vo.setFjmcxx("附件" + n + ".txt");
                    vo.setFjnrxx(new byte[] { 1, 2, 3 });
                    vo.setSjgsrq(new java.sql.Date(0));
                    vos.add(vo);
                }
                out.writeObject(vos);
                // reset drops the stream's table of written objects, so later batches carry no
                // back-references to earlier ones.
                out.reset();
            }
            // The marker object marks where the records end.
            out.writeObject(new AppendixService.EOFObject());
        }
    }

    @Test
    void recordsOfEachFileAreCounted() throws Exception {
        dump(dir.resolve("a.hxfj"), 10, 10, 3);
        // With no batches the file holds only the end marker, so its count is 0.
        dump(dir.resolve("b.hxfj"));
        List<AppendixVO> vos = AppendixSerializedFileParser.parseFile(dir.resolve("a.hxfj").toString());
        assertEquals(23, vos.size());
        // Batches of 10, 10 and 3 give 23 records, fj0 to fj22; fj22 coming last shows the batches
        // are read in write order.
        assertEquals("fj22", vos.get(22).getFjid());

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.out, so its output is captured here, and the original stream is
        // restored in finally even if main throws.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            AppendixSerializedFileParser.main(new String[] { dir.toString() });
        } finally {
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("文件:" + dir.resolve("a.hxfj") + " 记录数：23"), text);
        assertTrue(text.contains("文件:" + dir.resolve("b.hxfj") + " 记录数：0"), text);
    }

    /** the sample file of the README (samples/hxfj, made with dump's layout): 2 appendices */
    @Test
    void sampleFileHoldsTwoAppendices() throws Exception {
        List<AppendixVO> vos = AppendixSerializedFileParser.parseFile(Path.of("samples", "hxfj", "sample.hxfj").toString());
        assertEquals(2, vos.size());
        assertEquals("sample2.txt", vos.get(1).getFjmcxx());
        assertEquals("appendix 2", new String(vos.get(1).getFjnrxx(), StandardCharsets.UTF_8));
    }

    @Test
    void classesOutsideTheAllowListAreRefused() throws Exception {
        Path file = dir.resolve("c.hxfj");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file.toFile()))) {
            // java.net.URI is serializable yet not among the classes the parser accepts, so
            // reading it fails with InvalidClassException instead of returning a record.
            out.writeObject(new java.net.URI("file:/x"));
        }
        assertThrows(InvalidClassException.class, () -> AppendixSerializedFileParser.parseFile(file.toString()));
    }
}
