package com.zaldavan.sword.tools.compiler;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The md5 of the files the includes pattern selects, written as a one-line properties file and set as a system property. */
class ManifastFileToolsTest {

	@Test
	void writesTheMd5OfTheIncludedFiles(@TempDir Path dir) throws Exception {
		byte[] content = "sword".getBytes();
		// Only a.jar matches the patterns, even though it sits in a subfolder. readme.txt is
		// excluded, so the expected md5 is that of a.jar's bytes alone.
		Files.write(Files.createDirectories(dir.resolve("lib/sub")).resolve("a.jar"), content);
		Files.writeString(dir.resolve("lib/readme.txt"), "not included");
		// The out folder does not exist yet, so the tool has to create it.
		Path md5File = dir.resolve("out/version.properties");

		ManifastFileTools.main(new String[] { "libVersion", dir.resolve("lib").toString(), md5File.toString(), "**/*.jar;**/*.zip" });
		// %032x restores the leading zeros that BigInteger drops, giving all 32 hex digits.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
		assertEquals("libVersion=" + md5, Files.readString(md5File));
		assertEquals(md5, System.getProperty("libVersion"));
	}
}
