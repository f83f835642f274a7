package com.zaldavan.sword.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/** Runs a tool's main in a JVM of its own (the platform starts once per JVM), as exec:exec does. */
public final class ToolRunner {

	private ToolRunner() {
	}

	/**
	 * Runs mainClass with args; configDir (a folder of src/test/resources, or null for the tools' own
	 * sword.xml) goes first on the class path. Returns stdout and stderr; a tool that does not exit within
	 * a minute (some leave the platform running) is stopped then.
	 */
	public static String run(String configDir, List<String> properties, String stdin, String mainClass, String... args) throws Exception {
		String classPath = System.getProperty("java.class.path");
		if (configDir != null) {
			// The config folder comes first, so its sword.xml is found before the tools' own.
			classPath = new File("src/test/resources/" + configDir).getAbsolutePath() + File.pathSeparator + classPath;
		}
		List<String> command = new ArrayList<String>();
		command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		// The child writes UTF-8, matching the decoding of its output.
		command.add("-Dfile.encoding=UTF-8");
		command.addAll(properties);
		command.addAll(List.of("-classpath", classPath, mainClass));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		if (stdin != null) {
			process.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
		}
		// Closing stdin even when it is null gives the tool end of input, so a tool that reads
		// input does not wait for more.
		process.getOutputStream().close();
		StringBuilder output = new StringBuilder();
		// The output is read on its own thread. Otherwise a tool that fills the pipe would block,
		// and waitFor would run out the full minute.
		Thread reader = new Thread(() -> {
			try {
				output.append(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		});
		reader.start();
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroy();
		}
		// After destroy the stream ends, so join returns once all output has been read.
		reader.join();
		return output.toString();
	}

	/** Loads the tools' sample tables into MariaDB (src/main/resources/sword-tools-sample.sql). */
	public static void loadSampleTables() throws Exception {
		String sql = new String(ToolRunner.class.getResourceAsStream("/sword-tools-sample.sql").readAllBytes(), StandardCharsets.UTF_8);
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", ""); Statement st = c.createStatement()) {
			// Whole-line "--" comments are removed before splitting on ";". Statements must not
			// contain ";" inside literals.
			for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";")) {
				if (!statement.isBlank()) {
					st.execute(statement);
				}
			}
		}
	}

	/** Compiles the .java files under dir against the test class path into dir. */
	public static void compile(Path dir) throws Exception {
		// -proc:none skips annotation processors. The classes are written beside their sources.
		List<String> options = new ArrayList<String>(List.of("-proc:none", "-encoding", "UTF-8", "-d", dir.toString(), "-classpath",
				System.getProperty("java.class.path")));
		try (Stream<Path> files = Files.walk(dir)) {
			options.addAll(files.filter(f -> f.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList()));
		}
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		assertTrue(javac.run(null, null, null, options.toArray(new String[0])) == 0, "generated sources compile");
	}
}
