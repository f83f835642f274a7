/*
 * Runs the data-element generator in its own JVM against the sample tables loaded into MariaDB,
 * then checks the written sources and compiles them.
 */
package com.zaldavan.sword.tools.dataelement;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.tools.ToolRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Data-element classes from the sample DATA_ELEMENT_CONFIG rows on MariaDB (dbType=MySQL), one per data type. */
class DEClassFileGeneraterTest {

	@Test
	void writesOneCompilableClassPerConfiguredElement(@TempDir Path out) throws Exception {
		// The sample rows must be in the database before the generator runs, because its
		// configuration is read from them.
		ToolRunner.loadSampleTables();
		String log = ToolRunner.run(null, List.of("-DdbType=MySQL", "-DrootPath=" + out), null, DEClassFileGenerater.class.getName());
		assertTrue(log.contains("DE生成已完成"), log);

		Path dir = out.resolve("com/zaldavan/sword/dataDictionary/dataElement/sample");
		try (var files = Files.list(dir)) {
			// Seventeen files are expected in the sample package, one per configured element.
			assertEquals(17, files.count());
		}
		String qty = Files.readString(dir.resolve("DE_SAMPLE_QTY.java"));
		assertTrue(qty.contains("public final class DE_SAMPLE_QTY extends LongDE"), qty);
		assertTrue(qty.contains("Data_Element_Name = \"SAMPLE_QTY\""), qty);
		assertTrue(qty.contains("if (value != null && !(value >= 0))"), qty);
		assertTrue(qty.contains("return \"数量\";"), qty);
		// SAMPLE_OLD_CODE must carry @Deprecated on the line directly above @DataElement.
		assertTrue(Files.readString(dir.resolve("DE_SAMPLE_OLD_CODE.java")).contains("@Deprecated\n@DataElement()"));
		assertTrue(Files.readString(dir.resolve("DE_SAMPLE_TIME.java")).contains("extends DateDE"));
		// Compiling last proves the generated sources build against the test class path.
		ToolRunner.compile(out);
	}
}
