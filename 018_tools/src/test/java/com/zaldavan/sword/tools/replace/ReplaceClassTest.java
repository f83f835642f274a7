/*
 * Runs the class-name replacer over two folders, given as one comma-separated argument, and checks
 * each file's text afterwards.
 */
package com.zaldavan.sword.tools.replace;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.tools.ToolRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rewrites the class names of a mapping file in the .java files of two folders, skipping .svn. */
class ReplaceClassTest {

	@Test
	void rewritesClassNamesByTheMappingFile(@TempDir Path dir) throws Exception {
		// FooBar must survive, so only whole mapped names are replaced; both the imported short
		// name Foo and the qualified com.old.Baz are rewritten.
		String code = "import com.old.Foo;\nclass A { Foo f = new Foo(); FooBar b; com.old.Baz z; }\n";
		Path a = Files.createDirectories(dir.resolve("one/pkg")).resolve("A.java");
		Path b = Files.createDirectories(dir.resolve("two")).resolve("B.java");
		// An identical file inside .svn is expected to stay unchanged.
		Path svn = Files.createDirectories(dir.resolve("one/.svn")).resolve("S.java");
		for (Path f : List.of(a, b, svn)) {
			Files.writeString(f, code);
		}
		Path mapping = Files.writeString(dir.resolve("mapping.txt"), "com.old.Foo->com.neu.Bar\ncom.old.Baz->com.neu.Qux\n");

		String log = ToolRunner.run(null, List.of(), null, ReplaceClass.class.getName(), dir.resolve("one") + "," + dir.resolve("two"),
				mapping.toString());
		String replaced = "import com.neu.Bar;\nclass A { Bar f = new Bar(); FooBar b; com.neu.Qux z; }\n";
		// The tool's output is attached as the failure message to help explain a mismatch.
		assertEquals(replaced, Files.readString(a), log);
		assertEquals(replaced, Files.readString(b));
		assertEquals(code, Files.readString(svn));
	}
}
