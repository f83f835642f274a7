/*
 * Runs the VO generator in a separate JVM with a class name and a source path, letting it
 * overwrite a copy of SampleVO in a temporary folder. The first test checks the rewritten fields,
 * accessors and field-name array, then compiles the result. The second runs the generator twice on
 * the same file to show it can read its own output back.
 */
package com.zaldavan.sword.tools.valueObject;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.tools.ToolRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With two arguments the generator rewrites the VO source from its class (the test class SampleVO). */
class VOClassFileGeneratorTest {

	@Test
	void regeneratesTheVOSource(@TempDir Path out) throws Exception {
		Path source = out.resolve("com/zaldavan/sword/tools/sample/SampleVO.java");
		Files.createDirectories(source.getParent());
		// The copy sits under the package path so that the later compile over out finds the source
		// in the folder matching its package.
		Files.copy(Path.of("src/test/java/com/zaldavan/sword/tools/sample/SampleVO.java"), source);
		String log = ToolRunner.run(null, List.of(), null, VOClassFileGenerator.class.getName(), "com.zaldavan.sword.tools.sample.SampleVO",
				source.toString());

		String vo = Files.readString(source);
		assertTrue(vo.contains("public class SampleVO implements IValueObject"), log + vo);
		// Field comments come from each data element's description, while a plain type falls back
		// to the field name, as remark shows.
		assertTrue(vo.contains("/** 编号 */\n\tprivate DE_SAMPLE_ID sampleId;"), vo);
		assertTrue(vo.contains("/** remark */\n\tprivate String remark;"), vo);
		assertTrue(vo.contains("public DE_SAMPLE_QTY getSampleQty()"), vo);
		assertTrue(vo.contains("return new String[] { \"sampleId\", \"sampleQty\", \"remark\", \"lineCount\" };"), vo);
		// a primitive and a java.lang type are not imported
		assertTrue(vo.contains("private int lineCount;") && !vo.contains("import int;") && !vo.contains("import java.lang."), vo);
		ToolRunner.compile(out);
	}

	/** A generated VO declares serialVersionUID; a second run reads it back and writes the VO anew. */
	@Test
	void regeneratesItsOwnOutput(@TempDir Path out) throws Exception {
		Path source = out.resolve("SampleVO.java");
		Files.copy(Path.of("src/test/java/com/zaldavan/sword/tools/sample/SampleVO.java"), source);
		ToolRunner.run(null, List.of(), null, VOClassFileGenerator.class.getName(), "com.zaldavan.sword.tools.sample.SampleVO", source.toString());
		String first = Files.readString(source);
		String log = ToolRunner.run(null, List.of(), null, VOClassFileGenerator.class.getName(), "com.zaldavan.sword.tools.sample.SampleVO",
				source.toString());
		String second = Files.readString(source);
		// The second output must differ from the first, and the field-name array must still list
		// all four fields in declaration order.
		assertNotEquals(first, second, log);
		assertTrue(second.contains("return new String[] { \"sampleId\", \"sampleQty\", \"remark\", \"lineCount\" };"), second);
	}
}
