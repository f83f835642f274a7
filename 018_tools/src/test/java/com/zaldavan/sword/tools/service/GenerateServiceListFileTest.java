package com.zaldavan.sword.tools.service;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.tools.ToolRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lists jar,method,service[,memo] for the services loaded from jars (009_kernel's), not those of class folders (sample_order). */
class GenerateServiceListFileTest {

	@Test
	void writesTheServicesOfTheJars(@TempDir Path out) throws Exception {
		Path list = out.resolve("services.csv");
		String log = ToolRunner.run(null, List.of(), null, GenerateServiceListFile.class.getName(), list.toString());
		List<String> lines = Files.readAllLines(list);
		// Each line is the jar's file name (without a path), the method, the service name, and an
		// optional memo.
		assertTrue(lines.stream().allMatch(l -> l.matches("[^,/]+\\.jar,[^,]+,[^,]+(,.+)?")), lines.toString());
		// Services loaded from class folders, such as the sample services, must be absent.
		assertFalse(lines.stream().anyMatch(l -> l.contains("sample_")), lines.toString());
		// This is the file name of the code source that holds SwordCacheUtils.
		String kernel = Path.of(SwordCacheUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getFileName().toString();
		if (kernel.endsWith(".jar")) { // 009_kernel is a jar unless the build stopped before package
			assertTrue(lines.contains(kernel + ",getJSONFromKV,SwordCacheUtils_getJSONFromKV"), log + lines);
		}
	}
}
