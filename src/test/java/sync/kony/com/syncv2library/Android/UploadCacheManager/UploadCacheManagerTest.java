/*
 * Persists entries in the shared upload cache, then calls retryCachedRequests against a
 * LocalServer with a syncable object that records its callbacks. Each retry returns the (result,
 * error) pair given to the completion callback, taken from a queue. A later retry reporting {}
 * shows the entry is gone. The tests pin the request shape and which server answers keep or drop
 * an entry.
 */
package sync.kony.com.syncv2library.Android.UploadCacheManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class UploadCacheManagerTest {
	/**
	 * A singleton shared by all tests, hence clearAll before each one.
	 */
	private final UploadCacheManager cache = UploadCacheManager.getSharedInstance();
	/**
	 * The completion may fire on another thread. The queue hands each pair to the test thread, and
	 * poll gives null after ten seconds without one.
	 */
	private final LinkedBlockingQueue<Object[]> completions = new LinkedBlockingQueue<Object[]>();
	private final List<Object> uploaded = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		KonyApplication.setAppContext(RuntimeEnvironment.getApplication());
		cache.clearAll();
	}

	@Test
	public void cachedRequestIsRetriedAndItsRowsHandedToTheObject() throws Exception {
		try (LocalServer server = new LocalServer(0)) {
			server.reply = "{\"opstatus\":0,\"d\":{\"results\":[{\"id\":\"1\"}],\"errors\":[{\"code\":\"E1\"}]}}";
			// The options carry queryParams, which end up in the URL as ?mode=full. req-1 is sent
			// back as the X-Kony-RequestCacheId header.
			cache.persist(new UploadCacheObject("Orders", "object", "{\"orders\":[1]}", "req-1", "{\"queryParams\":{\"mode\":\"full\"}}"));
			Object[] done = retry(server);
			// Read after the retry has finished; the server queued the request while the retry
			// ran.
			LocalServer.Request request = server.next();
			assertEquals("POST /data/Orders?mode=full {\"orders\":[1]}", request.method + " " + request.uri + " " + request.body);
			assertEquals("UPLOAD", request.headers.getFirst("X-Http-Method-Override"));
			assertEquals("req-1", request.headers.getFirst("X-Kony-RequestCacheId"));
			assertEquals("2.1", request.headers.getFirst("X-Kony-API-Version"));
			assertNull(done[1]);
			// The server's errors come back in the result under cacheUploadErrors, and the error
			// slot stays null. The results rows go to onObjectsUpload, followed by
			// persistUpdatesFromUploadResponse.
			assertEquals("{cacheUploadErrors=[{code=E1}]}", done[0].toString());
			assertEquals("[[{id=1}], persisted]", uploaded.toString());
			assertEquals("{}", retry(server)[0].toString());
		}
	}

	@Test
	public void tooManyRequestsAndNoReplyKeepTheEntryOtherFailuresDropIt() throws Exception {
		try (LocalServer server = new LocalServer(0)) {
			cache.persist(new UploadCacheObject("Orders", "object", "{}", "req-2", "{}"));
			server.status = 429;
			// A 429 keeps the entry and counts the attempt. The status reaches the error's user
			// info as httpStatus.
			assertEquals(429, ((OfflineObjectsException) retry(server)[1]).getUserInfo().get("httpStatus"));
			assertEquals(1L, row().get("attempt_count"));
			server.status = 500;
			// A 500 also reports an error but drops the entry, so the next retry finds nothing.
			assertTrue(retry(server)[1] instanceof OfflineObjectsException);
			assertEquals("{}", retry(server)[0].toString());

			cache.persist(new UploadCacheObject("Orders", "object", "{}", "req-3", "{}"));
			cache.remove("Orders");
			assertEquals("{}", retry(server)[0].toString());

			cache.persist(new UploadCacheObject("Orders", "object", "{}", "req-5", "{}"));
			server.status = 200;
			server.reply = "not json";
			// A 200 whose body is not JSON counts as a failure and drops the entry.
			assertTrue(retry(server)[1] instanceof OfflineObjectsException);
			assertEquals("{}", retry(server)[0].toString());

			cache.persist(new UploadCacheObject("Orders", "object", "{}", "req-4", "{}"));
			// With the server stopped, no reply comes. That fails with code 2031 and, like a 429,
			// keeps the entry with one attempt counted.
			server.close();
			assertEquals(2031, ((OfflineObjectsException) retry(server)[1]).getErrorCode());
			assertEquals(1L, row().get("attempt_count"));
		}
	}

	private Map<String, Object> row() throws OfflineObjectsException {
		return KSSyncDatabaseHelper.executeSelectPreparedStatement(UploadCacheSqlQueryGenerator.getPreparedStatementForSelect("Orders")).get(0);
	}

	private Object[] retry(final LocalServer server) throws InterruptedException {
		cache.retryCachedRequests(new ISyncableObject() {
			public String getFullyQualifiedName() {
				return "Orders";
			}

			public String getEndPointURLString() {
				return server.url("/data/Orders");
			}

			public String version() {
				return "2.1";
			}

			public void onObjectsUpload(List<Map<String, Object>> dataObjects, UploadResponseMetadata metadata) {
				uploaded.add(dataObjects);
			}

			public void persistUpdatesFromUploadResponse() {
				uploaded.add("persisted");
			}
		}, (result, error) -> completions.add(new Object[] { result, error }));
		return completions.poll(10, TimeUnit.SECONDS);
	}
}
