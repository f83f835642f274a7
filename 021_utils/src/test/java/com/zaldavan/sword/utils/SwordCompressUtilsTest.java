/*
 * Exercises the compression helpers with round trips and expected failures. The round trips cover
 * GZip and ZLib byte arrays, GZip streams and serialized objects. They also cover ZIP files built
 * by the zip helper and unpacked into directories, a ZIP stream walked entry by entry, merged
 * archives, and a directory packed into one stream and unpacked again. Each test works in its own
 * temporary directory. The two directory tests fill in the static engine manager when it is null,
 * so they run without a platform start.
 */
package com.zaldavan.sword.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.component.parallelComputing.SwordPCEngineManager;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SwordCompressUtilsTest {
	/**
	 * 600 bytes of a repeated six-byte text, repetitive enough that the GZip output is shorter, as
	 * the first test asserts.
	 */
	private static final byte[] DATA = "sword ".repeat(100).getBytes(UTF_8);

	@TempDir
	Path dir;

	/** 写一个ZIP文件，条目名和内容成对给出 */
	private File zip(String name, String... entries) throws Exception {
		File file = dir.resolve(name).toFile();
		ZipOutputStream zos = SwordCompressUtils.createZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < entries.length; i += 2) {
			SwordCompressUtils.putZipEntry(zos, entries[i], entries[i + 1].getBytes(UTF_8));
		}
		// Closing finishes the archive, so the returned file can be read as a complete ZIP.
		SwordCompressUtils.closeZipOutputStream(zos);
		return file;
	}

	@Test
	void gzipAndZlibRoundTrip() throws Exception {
		byte[] gzip = SwordCompressUtils.compressByteArrayByGZip(DATA);
		assertTrue(gzip.length < DATA.length);
		assertArrayEquals(DATA, SwordCompressUtils.unCompressByteArrayByGZip(gzip));
		assertArrayEquals(DATA, SwordCompressUtils.unCompressByteArrayByZLib(SwordCompressUtils.compressByteArrayByZLib(DATA)));
	}

	@Test
	void gzipStreamsRoundTrip() throws Exception {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		SwordCompressUtils.compressStreamByGZIP(new ByteArrayInputStream(DATA), packed, true);
		ByteArrayOutputStream unpacked = new ByteArrayOutputStream();
		SwordCompressUtils.unCompressStreamByGZIP(new ByteArrayInputStream(packed.toByteArray()), unpacked, true);
		assertArrayEquals(DATA, unpacked.toByteArray());
	}

	@Test
	void corruptDataIsReported() {
		// Plain text is neither GZip data nor a compressed object. Both failures must surface as
		// SwordBaseCheckedException, not as raw IO or stream errors.
		assertThrows(SwordBaseCheckedException.class, () -> SwordCompressUtils.unCompressByteArrayByGZip(DATA));
		assertThrows(SwordBaseCheckedException.class, () -> SwordCompressUtils.unCompressObject(DATA));
	}

	@Test
	void objectRoundTrip() throws Exception {
		ArrayList<Object> list = new ArrayList<Object>(List.of("a", 1));
		assertEquals(list, SwordCompressUtils.unCompressObject(SwordCompressUtils.compressObject(list)));
	}

	@Test
	void zipFileUnpacksIntoDirectory() throws Exception {
		// The nested name sub/b.txt must create the sub directory under out.
		File zip = zip("a.zip", "a.txt", "A", "sub/b.txt", "B");
		File out = dir.resolve("out").toFile();
		SwordCompressUtils.unCompressZipFile(zip.getPath(), out.getPath(), false, true);
		assertEquals("A", Files.readString(out.toPath().resolve("a.txt")));
		assertEquals("B", Files.readString(out.toPath().resolve("sub/b.txt")));
	}

	@Test
	void zipEntryOutsideTargetIsRejected() throws Exception {
		// An entry named ../evil.txt would land beside out, in the temporary root. The unpack must
		// throw, name the entry in the error code, and leave no file there.
		File zip = zip("evil.zip", "../evil.txt", "X");
		File out = dir.resolve("out").toFile();
		SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
				() -> SwordCompressUtils.unCompressZipFile(zip.getPath(), out.getPath(), false, true));
		assertTrue(ex.getCode().contains("../evil.txt"));
		assertFalse(dir.resolve("evil.txt").toFile().exists());
	}

	@Test
	void iteratesZipStreamSkippingDirectories() throws Exception {
		Files.createDirectories(dir.resolve("src/sub"));
		Files.writeString(dir.resolve("src/sub/c.txt"), "C");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zos = SwordCompressUtils.createZipOutputStream(bytes);
		// Adds the src directory by path, so entry names are relative to it and the file appears
		// as sub/c.txt.
		SwordCompressUtils.putZipEntry(zos, dir.resolve("src").toString());
		SwordCompressUtils.closeZipOutputStream(zos);

		List<String> names = new ArrayList<String>();
		// The test expects the true flag to leave the directory entry out. The callback runs once,
		// for sub/c.txt, and the returned count is 1.
		int count = new SwordCompressUtils.ZipFileEntryIterator(new ByteArrayInputStream(bytes.toByteArray()))
				.foreach((name, isDirectory, is) -> names.add(name + "=" + new String(SwordFileUtils.readAllDataFromInputStreamToMemory(is), UTF_8)), true);
		assertEquals(1, count);
		assertEquals(List.of("sub/c.txt=C"), names);
	}

	@Test
	void mergeKeepsFirstOfSameNamedEntries() throws Exception {
		File merged = dir.resolve("merged.zip").toFile();
		// 1.zip and 2.zip both hold same.txt. The merged archive must keep the content from 1.zip
		// and add one.txt and two.txt, three files in all.
		SwordCompressUtils.mergeZipFile(merged, zip("1.zip", "same.txt", "first", "one.txt", "1"),
				zip("2.zip", "same.txt", "second", "two.txt", "2"));
		File out = dir.resolve("out").toFile();
		SwordCompressUtils.unCompressZipFile(merged.getPath(), out.getPath(), false, true);
		assertEquals("first", Files.readString(out.toPath().resolve("same.txt")));
		assertEquals(List.of("one.txt", "same.txt", "two.txt"), List.of(out.list()).stream().sorted().toList());
	}

	@Test
	void fileZipUtilZipsOneFileUnderBase() throws Exception {
		Path log = Files.writeString(dir.resolve("app.log"), "log line");
		File zip = dir.resolve("app.zip").toFile();
		// base "logs/" carries its own slash, giving the entry logs/app.log, which is read back
		// with java.util.zip.
		SwordFileZipUtil.zip(zip.getPath(), "logs/", log.toString());
		try (java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(zip)) {
			assertEquals("log line", new String(zipFile.getInputStream(zipFile.getEntry("logs/app.log")).readAllBytes(), UTF_8));
		}
	}

	@Test
	void directoryPacksIntoOneStreamAndUnpacksInParallel() throws Exception {
		// 平台启动时创建的并行计算引擎管理器
		if (SwordComponentRef.pcEngineManager == null) {
			SwordComponentRef.pcEngineManager = new SwordPCEngineManager();
		}
		Files.createDirectories(dir.resolve("src/sub"));
		Files.writeString(dir.resolve("src/a.txt"), "A");
		// A zero-length file checks that empty files are recreated on unpacking rather than
		// dropped.
		Files.writeString(dir.resolve("src/sub/empty.txt"), "");
		File packed = dir.resolve("packed.bin").toFile();
		SwordCompressUtils.compressFiles(dir.resolve("src").toString(), new FileOutputStream(packed), 10, 2);
		// Unpacks into out, recreating the sub directory along the way.
		SwordCompressUtils.unCompressFiles(packed.getPath(), dir.resolve("out").toString(), 2);
		assertEquals("A", Files.readString(dir.resolve("out/a.txt")));
		assertEquals("", Files.readString(dir.resolve("out/sub/empty.txt")));
	}

	@Test
	void directoryWithChineseNamePacksAndUnpacks() throws Exception {
		if (SwordComponentRef.pcEngineManager == null) {
			SwordComponentRef.pcEngineManager = new SwordPCEngineManager();
		}
		// The directory name is not ASCII. Only its contents are checked, at out/a.txt, so the
		// directory name does not appear in the unpacked paths.
		Files.createDirectories(dir.resolve("源文件"));
		Files.writeString(dir.resolve("源文件/a.txt"), "A");
		File packed = dir.resolve("packed.bin").toFile();
		SwordCompressUtils.compressFiles(dir.resolve("源文件").toString(), new FileOutputStream(packed), 10, 2);
		SwordCompressUtils.unCompressFiles(packed.getPath(), dir.resolve("out").toString(), 2);
		assertEquals("A", Files.readString(dir.resolve("out/a.txt")));
	}
}
