/*
 * Starts an embedded Jetty on a free local port with UploadServlet at /upload, then drives the
 * upload engine over real HTTP. A file placed before startup is found in the history by md5 and
 * deleted on request. A file sent in two chunks is merged and its temp folder removed. A chunk
 * whose md5 does not match is answered with 400, and a one-part simple upload answers a UUID fid.
 * The steps share the static server, url and stored file and rely on their Order values. Request
 * bodies are built by hand in post as multipart forms.
 */
package com.zaldavan.sword.extensions.fileupload;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.zaldavan.sword.extensions.fileupload.constants.UploadState;
import com.zaldavan.sword.extensions.fileupload.util.UploadUtil;
import com.zaldavan.sword.extensions.fileupload.vo.FileIdVo;
import com.zaldavan.sword.extensions.fileupload.vo.FileUploadInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.servlet.MultipartConfigElement;

import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The upload engine behind an embedded Jetty (UploadServlet, which calls UploadServletHandler), with the
 * roots of src/test/resources/fileupload.properties. UploadManager is a singleton and
 * MD5BigFileUtil shares one digest, so the steps run in order, one at a time.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UploadEngineTest {

	/**
	 * Every folder the engine uses lives under here; start wipes it first so each run begins with
	 * no history, chunks or merged files from an earlier run.
	 */
	private static final Path ROOT = Paths.get("target/fileupload-test");
	private static final HttpClient HTTP = HttpClient.newHttpClient();
	private static Server server;
	private static String url;
	/** a file stored (as by a former upload) before the engine starts */
	private static String storedFid;
	private static Path storedFile;

	@BeforeAll
	static void start() throws Exception {
		if (Files.exists(ROOT)) {
			try (Stream<Path> paths = Files.walk(ROOT)) {
				// Reverse order deletes children before their parents, since File.delete fails on
				// a folder that is not empty.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		// The stored file is named by its fid and written before UploadManager.getInstance() runs
		// below; step 1 then expects the history to give back exactly this fid for its md5.
		storedFid = UUID.randomUUID().toString();
		storedFile = ROOT.resolve("target/" + storedFid + ".txt");
		Files.createDirectories(storedFile.getParent());
		Files.write(storedFile, randomBytes(100));
		// The parts folder must exist because it is the multipart location Jetty writes large
		// parts to.
		Files.createDirectories(ROOT.resolve("parts"));

		// Port 0 lets the system pick a free port; the real port is read back from the connector
		// when url is built.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = new ServletHolder(new UploadServlet());
		// Without a multipart config on the servlet's registration, Jetty refuses to parse
		// multipart bodies, so the chunk posts could not be read.
		holder.getRegistration().setMultipartConfig(new MultipartConfigElement(ROOT.resolve("parts").toString()));
		context.addServlet(holder, "/upload");
		server.setHandler(context);
		server.start();
		url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/upload";
		UploadManager.getInstance(); // loads fileupload.properties and starts the file-check daemon
	}

	@AfterAll
	static void stop() throws Exception {
		// The engine is closed before the server so its daemon stops while the servlet can no
		// longer receive requests.
		UploadManager.getInstance().closeInstance();
		server.stop();
	}

	@Test
	@Order(1)
	void fileCheckDaemonKnowsStoredFilesAndDeletesThoseAsked() throws Exception {
		// Only the md5 is given, so the signature searched is the md5 alone, as for a file known
		// by md5 only.
		FileUploadInfo info = UploadManager.getInstance()
				.searchHistory(new FileIdVo(DigestUtils.md5Hex(Files.readAllBytes(storedFile)), null, null));
		assertEquals(UploadState.COMPLETED, info.getUploadState());
		assertEquals(storedFid, info.getFid());

		// Deletion happens after the answer is sent, so the flag only says the request was
		// accepted and waitFor polls until the file is gone.
		String answer = get("mode=delete&fids=" + storedFid).body();
		assertTrue(answer.contains("\"flag\":true"), answer);
		waitFor(() -> !Files.exists(storedFile));
	}

	@Test
	@Order(2)
	void fileInTwoChunksIsMerged() throws Exception {
		byte[] content = randomBytes(50000);
		String md5 = DigestUtils.md5Hex(content);
		// The two chunks split 50000 bytes as 30000 and 20000, matching the chunks=2 field that
		// post always sends.
		byte[] chunk0 = Arrays.copyOfRange(content, 0, 30000);
		byte[] chunk1 = Arrays.copyOfRange(content, 30000, content.length);
		assertEquals(200, postChunk("sample.bin", content.length, md5, 0, chunk0, DigestUtils.md5Hex(chunk0)).statusCode());
		assertEquals(200, postChunk("sample.bin", content.length, md5, 1, chunk1, DigestUtils.md5Hex(chunk1)).statusCode());

		// the result query waits until the chunks are merged
		String answer = get("check=true&queryResult=true&md5=" + md5).body();
		// The fid is read from the model object of the JSON answer; the merged file is then found
		// through UploadUtil rather than by guessing its folder.
		String fid = JSON.parseObject(answer).getJSONObject("model").getString("fid");
		Path merged = Paths.get(UploadUtil.queryLocalFilePath(fid));
		// The merged file keeps the extension of the uploaded name: sample.bin with fid f is
		// stored as f.bin.
		assertEquals(fid + ".bin", merged.getFileName().toString());
		byte[] mergedBytes = Files.readAllBytes(merged);
		assertEquals(md5, DigestUtils.md5Hex(mergedBytes));
		assertArrayEquals(content, mergedBytes);
		// the chunks' temp folder goes once the file is complete
		waitFor(() -> !Files.exists(ROOT.resolve("temp/" + md5)));
	}

	@Test
	@Order(3)
	void chunkWithWrongMd5IsRefused() throws Exception {
		byte[] content = randomBytes(20000);
		byte[] chunk0 = Arrays.copyOfRange(content, 0, 10000);
		byte[] chunk1 = Arrays.copyOfRange(content, 10000, content.length);
		// The bytes are chunk0 but the declared md5 is chunk1's, so the chunk check fails and the
		// servlet must answer 400.
		assertEquals(400, postChunk("wrong.bin", content.length, DigestUtils.md5Hex(content), 0, chunk0,
				DigestUtils.md5Hex(chunk1)).statusCode());
	}

	@Test
	@Order(4)
	void simpleUploadOfAFileWithoutExtensionAnswersItsFid() throws Exception {
		byte[] content = randomBytes(1000);
		String md5 = DigestUtils.md5Hex(content);
		// The whole file goes in one part, so its chunk md5 equals the file md5; README has no
		// dot, covering names without an extension.
		HttpResponse<String> answer = post("?mode=Simple", "README", content.length, md5, 0, content, md5);
		assertEquals(200, answer.statusCode(), answer.body());
		// UUID.fromString throws on anything that is not a UUID, so this line is the assertion on
		// the fid's form.
		UUID.fromString(JSON.parseObject(answer.body()).getJSONObject("model").getString("fid"));
	}

	private static HttpResponse<String> get(String query) throws Exception {
		return HTTP.send(HttpRequest.newBuilder(URI.create(url + "?" + query)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** one chunk of a file cut in two, as a multipart form */
	private static HttpResponse<String> postChunk(String name, long size, String md5, int chunk, byte[] bytes,
			String chunkMd5) throws Exception {
		// An empty query posts to /upload itself, the chunked mode, unlike the ?mode=Simple call.
		return post("", name, size, md5, chunk, bytes, chunkMd5);
	}

	private static HttpResponse<String> post(String query, String name, long size, String md5, int chunk, byte[] bytes,
			String chunkMd5) throws Exception {
		// A LinkedHashMap keeps the insertion order, so the text fields go out in this order and
		// all before the file part.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("name", name);
		fields.put("size", String.valueOf(size));
		fields.put("chunks", "2");
		fields.put("chunk", String.valueOf(chunk));
		fields.put("md5", md5);
		fields.put("chunkSize", String.valueOf(bytes.length));
		fields.put("chunkMd5", chunkMd5);
		// A random boundary makes it unlikely that the random content contains the boundary and
		// cuts the body short.
		String boundary = "sword-" + UUID.randomUUID();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
					+ field.getValue() + "\r\n").getBytes(UTF_8));
		}
		// The file part comes last and carries its raw bytes, with the fixed file name blob; the
		// real name travels in the name field.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"blob\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
		body.write(bytes);
		// The CRLF before the closing boundary ends the file content, so it is not counted as part
		// of the bytes.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(UTF_8));
		return HTTP.send(HttpRequest.newBuilder(URI.create(url + query))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	private static byte[] randomBytes(int size) {
		byte[] bytes = new byte[size];
		ThreadLocalRandom.current().nextBytes(bytes);
		return bytes;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 100 times, 100 ms apart, about 10 seconds; the assert after the loop fails
		// the test if the condition never held.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}
}
