/*
 * Checks the annotation processor's service list by compiling three small sources with the system
 * javac and reading the file named by the serviceListFile option.
 */
package com.zaldavan.sword.tools.compiler;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** javac finds the processor through META-INF/services on its class path and lists each class with @Service methods once. */
class ServiceAnnotationProcessorTest {

	@Test
	void listsTheClassesWithServiceMethods(@TempDir Path dir) throws Exception {
		String service = "import com.zaldavan.sword.kernel.base.annotation.Service;\n";
		// A carries two @Service methods, so expecting it once shows the list holds each class
		// only once.
		Path a = Files.writeString(dir.resolve("A.java"), "package p;\n" + service + "public class A {\n@Service public void a1() {}\n@Service public void a2() {}\n}\n");
		Path b = Files.writeString(dir.resolve("B.java"), "package p;\n" + service + "public class B {\n@Service(serviceName = \"b\") public void b() {}\n}\n");
		// C has no @Service method and must stay out of the list.
		Path c = Files.writeString(dir.resolve("C.java"), "package p;\npublic class C {\npublic void c() {}\n}\n");
		Path list = dir.resolve("services.txt");

		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-AserviceListFile=" + list, "-classpath",
				System.getProperty("java.class.path"), "-d", dir.resolve("classes").toString(), a.toString(), b.toString(), c.toString());
		assertEquals(0, rc);
		// The file must hold exactly p.A and p.B, in that order, one per line.
		assertEquals(List.of("p.A", "p.B"), Files.readAllLines(list));
	}
}
