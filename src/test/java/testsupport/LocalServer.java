/*
 * Serves HTTP, or HTTPS with a key from the JVM's trust-store properties, on 127.0.0.1. Each
 * request is recorded on the server's thread into a queue and answered with the current status and
 * reply. Tests set those fields, run the code, then take requests with next, which pumps the main
 * looper while it waits. Constructing one also installs a process-wide http handler so that bodies
 * are sent as on Android.
 */
package testsupport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.shadows.ShadowLooper;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An HTTP server on this machine that records each request and answers with a set status and body. */
public final class LocalServer implements AutoCloseable {
	public static final class Request {
		public String method, uri, body;
		public com.sun.net.httpserver.Headers headers;
	}

	private final HttpServer server;
	private final LinkedBlockingQueue<Request> requests = new LinkedBlockingQueue<Request>();
	/**
	 * volatile because the test thread sets these fields while the server thread reads them in
	 * handle.
	 */
	public volatile int status = 200;
	public volatile String reply = "{}";

	public LocalServer(int port) throws IOException {
		this(port, false);
	}

	/** With tls, the server answers HTTPS with the test key that the build makes and the tests trust. */
	public LocalServer(int port, boolean tls) throws IOException {
		writeBodiesAsOnAndroid();
		// Port 0 lets the system pick a free port; url reads the real one back.
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		server = tls ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
		if (tls) {
			((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(testKey()));
		}
		server.createContext("/", this::handle);
		server.start();
	}

	private static SSLContext testKey() throws IOException {
		try {
			// The trust store the tests rely on doubles as the server's key store, with the same
			// password.
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
				store.load(in, password);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			SSLContext context = SSLContext.getInstance("TLS");
			// Null trust managers and a null random source select the JDK defaults; only the key
			// side is needed to serve.
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Android's HttpURLConnection sends a body that is written after setRequestMethod("POST")
	 * without setDoOutput(true); the JDK's refuses. The Adobe SDK relies on Android's.
	 */
	private static synchronized void writeBodiesAsOnAndroid() {
		try {
			final URLStreamHandler jdk = (URLStreamHandler) Class.forName("sun.net.www.protocol.http.Handler").getDeclaredConstructor().newInstance();
			// A JVM accepts one URL stream handler factory, and a second call throws an Error,
			// which is ignored. Only http is handled; returning null leaves other protocols to the
			// defaults.
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") ? null : new URLStreamHandler() {
				protected URLConnection openConnection(URL url) throws IOException {
					// Opening through the saved JDK handler rather than the factory avoids
					// wrapping the connection again.
					URLConnection connection = new URL(null, url.toString(), jdk).openConnection();
					connection.setDoOutput(true);
					return connection;
				}
			});
		} catch (Error alreadySet) {
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.uri = exchange.getRequestURI().toString();
		request.headers = exchange.getRequestHeaders();
		request.body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		requests.add(request);
		byte[] bytes = reply.getBytes("UTF-8");
		// The length must match the bytes written. An empty reply gives 0, which this API treats
		// as chunked, and closing the exchange ends it.
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** The next request, waiting up to ten seconds while the main looper runs; null when none came. */
	public Request next() throws InterruptedException {
		Request request = null;
		// 100 rounds of 100 ms make the ten seconds. Idling the looper each round lets code that
		// posts its work to the main thread send the request.
		for (int i = 0; i < 100 && request == null; i++) {
			ShadowLooper.idleMainLooper();
			request = requests.poll(100, TimeUnit.MILLISECONDS);
		}
		return request;
	}

	public void close() {
		server.stop(0);
	}
}
