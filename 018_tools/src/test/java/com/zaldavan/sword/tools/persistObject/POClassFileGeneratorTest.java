/*
 * Generates the PO class for table SAMPLE_ORDER from MariaDB metadata in a separate JVM, checks
 * key fragments of the source and compiles it.
 */
package com.zaldavan.sword.tools.persistObject;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.tools.ToolRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The PO class of the sample table SAMPLE_ORDER (MariaDB information_schema, dbType=MySQL); its columns' data elements are test classes. */
class POClassFileGeneratorTest {

	@Test
	void writesACompilablePOOfTheTable(@TempDir Path out) throws Exception {
		ToolRunner.loadSampleTables();
		// tableOwners is passed as test in single quotes, and the output lands in a package
		// segment named test.
		String log = ToolRunner.run(null, List.of("-DdbType=MySQL", "-DtableOwners='test'", "-DrootPath=" + out), null,
				POClassFileGenerator.class.getName(), "SAMPLE_ORDER");
		assertTrue(log.contains("成功生成1，失败:0个"), log);

		String po = Files.readString(out.resolve("com/zaldavan/sword/dataDictionary/persistObject/test/SampleOrderPO.java"));
		assertTrue(po.contains("public class SampleOrderPO extends AbsPersistObject"), po);
		assertTrue(po.contains("表描述：示例订单"), po);
		// Seven fields, a single key element sampleId and hasLrrq set to true are what the sample
		// table is expected to produce.
		assertTrue(po.contains("FIELD_COUNT = 7;"), po);
		assertTrue(po.contains("return new BaseDataElement[] { sampleId };"), po);
		assertTrue(po.contains("hasLrrq = true;"), po);
		assertTrue(po.contains("字段sampleName不允许为空"), po);
		assertTrue(po.contains("public void setSampleQty(com.zaldavan.sword.dataDictionary.dataElement.sample.DE_SAMPLE_QTY sampleQty)"), po);
		ToolRunner.compile(out);
	}
}
