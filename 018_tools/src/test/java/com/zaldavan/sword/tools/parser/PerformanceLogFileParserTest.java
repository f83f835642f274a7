package com.zaldavan.sword.tools.parser;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.tools.ToolRunner;
import com.zaldavan.sword.tools.sample.PerformanceLogSample;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Parses the log the performance component writes for three calls of sample_order (each calling sample_price) and answers the console commands. */
class PerformanceLogFileParserTest {

	@Test
	void answersTheConsoleCommandsOnALogOfThePerformanceComponent() throws Exception {
		Path log = Path.of("target/performance.log");
		// The log is deleted first so the parser reads only the entries of this run.
		Files.deleteIfExists(log);
		ToolRunner.run("performance", List.of(), null, PerformanceLogSample.class.getName());
		String written = Files.readString(log);
		assertTrue(written.matches("(?s)\\d\\d:\\d\\d:\\d\\d,\\d{3} INFO .*交易.*的性能日志:\n1:sample_order \\[ExecutionTime\\(ms\\):\\d+\\]\n    2:sample_price .*"), written);

		// The console reads one command per line from standard input, and "exit" ends it; without
		// it the run would wait for more input.
		String answers = ToolRunner.run(null, List.of(), "call:sample_price\ncallTop:1\ntop:1\navgTime:sample_price\nhelp\nexit\n",
				PerformanceLogFileParser.class.getName(), log.toString());
		// Only the single log file given as argument is processed.
		assertTrue(answers.contains("共处理1个文件"), answers);
		// call: 3 calls; callTop:1: both names share the top count; top:1: the slowest entries (sample_order
		// takes at least the 60 ms of its sample_price); avgTime: (20+40+60)/3 ms at least
		Matcher m = Pattern.compile("开始进行相关排序计算\n:3\n:3->sample_order\n3->sample_price\n:((?:.+\n)+?):(\\d+)\n:目前支持的命令列表")
				.matcher(answers);
		assertTrue(m.find(), answers);
		// The first top entry is sample_order, taking at least 60 ms. The alternation accepts
		// 60–99 or any value of three or more digits.
		assertTrue(m.group(1).matches("(?s)1:sample_order \\[ExecutionTime\\(ms\\):(6\\d|[7-9]\\d|\\d{3,})\\]\n.*"), answers);
		// The average of sample_price is at least (20+40+60)/3 = 40 ms.
		assertTrue(Long.parseLong(m.group(2)) >= 40, answers);
	}
}
