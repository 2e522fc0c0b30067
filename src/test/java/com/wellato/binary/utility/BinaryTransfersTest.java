/*
 * Tests the binary data paths: BinaryBlobStoreNetworkUtility posting upload and download jobs,
 * MultipartUploadHandlerTask following a JSON redirection template, and ResponseParser's status
 * and URL helpers. Each network test runs against a LocalServer whose reply and status it sets
 * before a request. Results reach the test asynchronously through one queue. The universal
 * callbacks set in setUp add kind and result pairs for blob jobs, while upload callbacks add plain
 * strings, so tests poll with a 10 s timeout in request order. setUp also writes a small photo
 * file that jobs refer to by path.
 */
package com.wellato.binary.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaTable;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.uploadHandlers.MultipartUploadHandlerTask;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BinaryTransfersTest {
	/**
	 * Filled from callback threads: Object[] pairs for blob jobs, strings for multipart uploads.
	 */
	private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
	private File photo;

	@Before
	public void setUp() throws Exception {
		KonyApplication.setAppContext(RuntimeEnvironment.getApplication());
		RegisteredCallbackUtility.setUniversalCallbackHandlers(args -> record("ok", args[0]), args -> record("error", args[0]));
		photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write("JPEGDATA".getBytes());
		}
	}

	@Test
	public void blobsAreUploadedDownloadedAndDeleted() throws Exception {
		try (LocalServer server = new LocalServer(0)) {
			// A reply whose d.error is false counts as success.
			server.reply = "{\"d\":{\"error\":false}}";
			BinaryBlobStoreNetworkUtility.getInstance().post(job(server, "b1", "74.0", false, photo.getPath()));
			JSONObject sent = syncObject(server.next());
			// The file's content goes out in the image field in encoded form, and the filepath
			// entry is removed from the object before sending.
			assertEquals("SlBFR0RBVEE=", sent.getString("image"));
			assertFalse(sent.has("filepath"));
			// A successful upload reports the blob id, the request state given to the job and the
			// HTTP status.
			assertEquals("ok {blobid=b1, requeststate=74.0, statuscode=200}", sortedResult());

			BinaryBlobStoreNetworkUtility.getInstance().post(job(server, "b2", "75.0", false, photo.getPath()));
			// Posting the same path a second time sends an empty image, yet the job still reports
			// success.
			assertEquals("", syncObject(server.next()).getString("image"));
			assertEquals("ok {blobid=b2, requeststate=75.0, statuscode=200}", sortedResult());

			server.reply = "{\"d\":{\"error\":false,\"results\":[{\"image\":\"aGVsbG8=\"}]}}";
			// A download job has no file path. The success result names the path of a file whose
			// contents are checked below.
			BinaryBlobStoreNetworkUtility.getInstance().post(job(server, "b3", "76.0", true, null));
			server.next();
			Hashtable<?, ?> downloaded = (Hashtable<?, ?>) ((Object[]) results.poll(10, TimeUnit.SECONDS))[1];
			assertEquals("hello", new String(Files.readAllBytes(new File((String) downloaded.get("filepath")).toPath())));
		}
	}

	@Test
	public void failuresReachTheErrorCallback() throws Exception {
		try (LocalServer server = new LocalServer(0)) {
			BinaryBlobStoreNetworkUtility.getInstance().post(job(server, "b7", "74.0", false, null));
			assertTrue(sortedResult().startsWith("error {blobid=b7, errorresponse={\"errmsg\":\"filePath param Not send"));
			server.reply = "{\"d\":{\"error\":true}}";
			// An error reply still means the request went out with its image, as the check after
			// it shows; the raw reply becomes errorresponse.
			BinaryBlobStoreNetworkUtility.getInstance().post(job(server, "b4", "74.0", false, photo.getPath()));
			assertEquals("error {blobid=b4, errorresponse={\"d\":{\"error\":true}}, requeststate=74.0, statuscode=200}", sortedResult());
			assertTrue(syncObject(server.next()).has("image"));

			BinaryBlobStoreNetworkUtility.getInstance().post(job(server, "b5", "74.0", false, photo.getPath() + ".gone"));
			assertTrue(sortedResult().startsWith("error {blobid=b5, errorresponse={\"errmsg\":\"No content found"));

			// A non-success status passes the plain body through as errorresponse, along with the
			// status code.
			server.status = 500;
			server.reply = "down";
			BinaryBlobStoreNetworkUtility.getInstance().post(job(server, "b6", "74.0", false, photo.getPath()));
			assertEquals("error {blobid=b6, errorresponse=down, requeststate=74.0, statuscode=500}", sortedResult());

			// A payload whose data table has no d entry fails with a JSON exception message.
			HashMap<String, Object> withoutD = new HashMap<String, Object>();
			withoutD.put("data", new LuaTable());
			BinaryBlobStoreNetworkUtility.getInstance().post(new Job(server.url("/blob"), "b8", "74.0", false, "image", withoutD, new HashMap<String, Object>()));
			assertTrue(sortedResult().startsWith("error {blobid=b8, errorresponse={\"errmsg\":\"org.json.JSONException"));

			server.status = 200;
			server.reply = "{\"d\":{\"error\":false,\"results\":[{\"image\":\"aGVsbG8=\"}]}}";
			// With a directory made under the name b9_temp in the files directory, this download
			// ends in a FileNotFoundException error.
			new File(RuntimeEnvironment.getApplication().getFilesDir(), "b9_temp").mkdir();
			BinaryBlobStoreNetworkUtility.getInstance().post(job(server, "b9", "76.0", true, null));
			assertTrue(sortedResult().startsWith("error {blobid=b9, errorresponse=java.io.FileNotFoundException"));
		}
	}

	@Test
	public void multipartUploadFollowsTheRedirectionTemplate() throws Exception {
		try (LocalServer server = new LocalServer(0)) {
			// Only this first upload completes: server at 201, template status 309 and opstatus 0.
			// Every later upload runs with the server at 500 and fails with 6006.
			server.status = 201;
			server.reply = "{\"fileId\":\"f9\"}";
			upload(server, 309, 0);
			LocalServer.Request request = server.next();
			// The ${token} placeholder in the template's header is filled from the token upload
			// parameter.
			assertEquals("t1", request.headers.getFirst("X-Token"));
			assertTrue(request.headers.getFirst("Content-Type").startsWith("multipart/form-data"));
			assertTrue(request.body.contains("name=\"file\"; filename=\"photo.jpg\"") && request.body.contains("JPEGDATA"));
			// The template's requestBody becomes multipart parts: file carries the file's bytes
			// under its file name, and meta is JSON with ${name} filled in.
			assertTrue(request.body.contains("name=\"meta\"") && request.body.contains("{\"name\":\"photo\"}"));
			// The completion callback receives the server's response body.
			assertEquals("completed up1 {\"fileId\":\"f9\"}", results.poll(10, TimeUnit.SECONDS));

			server.status = 500;
			upload(server, 309, 0);
			server.next();
			assertEquals("failed up1 6006", results.poll(10, TimeUnit.SECONDS));
			upload(server, 200, 0);
			assertEquals("failed up1 6006", results.poll(10, TimeUnit.SECONDS));
			upload(server, 309, 8);
			assertEquals("failed up1 6006", results.poll(10, TimeUnit.SECONDS));
			MultipartUploadHandlerTask withoutParams = uploadTask(server, 309, 0);
			// uploadParams is removed from the input before the task starts.
			withoutParams.getInputContext().remove("uploadParams");
			withoutParams.start();
			assertEquals("failed up1 6006", results.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void responsesAreParsed() throws Exception {
		// opstatus counts as valid as the number 0.0 or the text 0; another value or a missing key
		// does not.
		assertTrue(ResponseParser.isValidOpStatus(map("opstatus", 0.0)));
		assertTrue(ResponseParser.isValidOpStatus(map("opstatus", "0")));
		assertFalse(ResponseParser.isValidOpStatus(map("opstatus", "8")));
		assertFalse(ResponseParser.isValidOpStatus(map("other", 0)));
		assertEquals("https://h/services/objects/f1",
				ResponseParser.extractFileOperationUrl("{\"relativepath\":\"/objects/f1\"}", "https://h/services/data/v1/Obj", "t"));
		assertEquals("https://h/services/poll/7", ResponseParser.extractPollingUrl("https://h/services/data", "/poll/7?wait=1"));
		assertTrue(ResponseParser.isHttpSuccess(new KNYHttpResponse(200, null)));
		// Only 200 counts as success here; 201 does not.
		assertFalse(ResponseParser.isHttpSuccess(new KNYHttpResponse(201, null)));
		// An empty template and a base URL without a services segment raise different codes.
		assertEquals(10003, parseFailure("", "https://h/services"));
		assertEquals(6018, parseFailure("{\"relativepath\":\"/x\"}", "https://h/api"));
	}

	private Object[] record(String kind, Object result) {
		results.add(new Object[] { kind, result });
		return null;
	}

	/**
	 * Copies the result hashtable into a TreeMap so its keys print in sorted order, keeping the
	 * expected text stable.
	 */
	private String sortedResult() throws InterruptedException {
		Object[] result = (Object[]) results.poll(10, TimeUnit.SECONDS);
		return result[0] + " " + new java.util.TreeMap<Object, Object>((Hashtable<?, ?>) result[1]);
	}

	/**
	 * Builds data, then d, then syncobjects holding one object with id 7 and, when given,
	 * filepath; "image" names the field that carries the file content.
	 */
	private static Job job(LocalServer server, String blobId, String state, boolean download, String path) {
		LuaTable object = new LuaTable();
		object.setTable("id", "7");
		if (path != null) {
			object.setTable("filepath", path);
		}
		LuaTable objects = new LuaTable();
		objects.add(object);
		LuaTable d = new LuaTable();
		d.setTable("syncobjects", objects);
		LuaTable request = new LuaTable();
		request.setTable("d", d);
		HashMap<String, Object> payload = new HashMap<String, Object>();
		payload.put("data", request);
		return new Job(server.url("/blob"), blobId, state, download, "image", payload, new HashMap<String, Object>());
	}

	private static JSONObject syncObject(LocalServer.Request request) throws Exception {
		// The body is a form field data= holding URL-encoded JSON; this decodes it and returns the
		// first sync object.
		String data = URLDecoder.decode(request.body.substring("data=".length()), "UTF-8");
		return new JSONObject(data).getJSONObject("d").getJSONArray("syncobjects").getJSONObject(0);
	}

	private void upload(LocalServer server, int redirect, int opstatus) {
		uploadTask(server, redirect, opstatus).start();
	}

	/**
	 * The redirection template carries opstatus, httpStatusCode, the server endpoint, a header and
	 * a body with ${token}, ${fileContent} and ${name} placeholders; token and name come from
	 * uploadParams.
	 */
	private MultipartUploadHandlerTask uploadTask(LocalServer server, int redirect, int opstatus) {
		MultipartUploadHandlerTask task = new MultipartUploadHandlerTask("up1");
		HashMap<String, Object> input = new HashMap<String, Object>();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", "t1");
		params.put("name", "photo");
		input.put("uploadParams", params);
		input.put("fileName", "photo.jpg");
		input.put("FilePath", photo.getPath());
		input.put("redirectionTemplate", "{\"opstatus\":" + opstatus + ",\"httpStatusCode\":" + redirect + ",\"endpointUrl\":\""
				+ server.url("/upload") + "\",\"headers\":{\"X-Token\":\"${token}\"},"
				+ "\"requestBody\":{\"file\":\"${fileContent}\",\"meta\":{\"name\":\"${name}\"}}}");
		input.put("BinaryUploadCallbacks", new IBinaryUploadCallbacks() {
			public void onBytesUploadStarted(String name, HashMap<String, String> context) {
			}

			public void onBytesUploadCompleted(String name, String response, HashMap<String, String> context) {
				results.add("completed " + name + " " + response);
			}

			public void onUploadFailure(String name, BinaryDataException error, KNYHttpResponse response, HashMap<String, String> context) {
				results.add("failed " + name + " " + error.getCode());
			}
		});
		task.setInputContext(input);
		return task;
	}

	private static HashMap<String, Object> map(String key, Object value) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	/**
	 * Returns the BinaryDataException code, failing the test if the call succeeds.
	 */
	private static int parseFailure(String template, String url) {
		try {
			ResponseParser.extractFileOperationUrl(template, url, "t");
			fail();
		} catch (BinaryDataException e) {
			return e.getCode();
		}
		return 0;
	}
}
