/*
 * Sends a POST on a new thread named "KNYNetwork" and hands the outcome to the caller's callback
 * on that thread. send adds any query string to the URL, applies the optional connect timeout,
 * encodes the body by content type (setting Content-Type), adds the caller's headers, writes the
 * body, then reads the status and reply. A non-2xx status or an IOException becomes a
 * NetworkException whose code tells the kind of failure, and the callback still gets the status
 * and whatever bytes were read.
 */
package com.wellato.sdkcommons.Network;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends HTTP requests off the caller's thread and reports each outcome once to its callback.
 */
public final class KNYNetworkUtility {
	/**
	 * The domain of every NetworkException built here.
	 */
	public static final String DOMAIN = "NetworkDomain";
	/** No reply, as no connection could be made. The sync library keeps a cached upload on the three no-reply codes. */
	public static final int NETWORK_ERROR = 2031;
	/** No reply in time. */
	public static final int TIMEOUT_ERROR = 2032;
	/** No reply, as the connection broke off. */
	public static final int CONNECTION_LOST_ERROR = 2044;
	/** The reply's status is not 2xx. */
	public static final int HTTP_ERROR = 1012;
	/**
	 * Written between multipart parts and named in the Content-Type header; both places must use
	 * this same value.
	 */
	private static final String BOUNDARY = "KNYMultipartBoundary";

	/**
	 * POSTs the body, form-url-encoded from a string map, multipart from the "parts" of a map, or
	 * JSON text, honouring the options' "networkConnectionTimeout". The callback gets a map with
	 * "httpResponse" and "IntegrityStatus", and a NetworkException when the exchange fails or the
	 * status is not 2xx.
	 */
	public static void POST(final String url, final Map<String, String> queryParams, final Map<String, String> headers,
			final KNYRequestContentType contentType, final Object body, final INetworkCallback callback,
			final Map<String, Object> options) {
		// The request runs on its own thread, so POST returns at once and the callback runs on
		// that thread, not the caller's.
		new Thread(new Runnable() {
			public void run() {
				send(url, queryParams, headers, contentType, body, callback, options);
			}
		}, "KNYNetwork").start();
	}

	private static void send(String url, Map<String, String> queryParams, Map<String, String> headers,
			KNYRequestContentType contentType, Object body, INetworkCallback callback, Map<String, Object> options) {
		// When no reply came, status stays 0 and reply stays null, and the callback still gets a
		// KNYHttpResponse holding them.
		int status = 0;
		byte[] reply = null;
		NetworkException error = null;
		try {
			String query = queryParams == null || queryParams.isEmpty() ? "" : (url.contains("?") ? "&" : "?") + encodeForm(queryParams);
			HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
			// Only a Number is applied, as milliseconds for the connect phase; any other value
			// leaves the platform default.
			Object timeout = options == null ? null : options.get("networkConnectionTimeout");
			if (timeout instanceof Number) {
				connection.setConnectTimeout(((Number) timeout).intValue());
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// The body is encoded before the caller's headers are set, so a Content-Type header
			// from the caller replaces the one encodeBody sets.
			byte[] payload = encodeBody(contentType, body, connection);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
				}
			}
			// Closing the stream finishes sending the body before the response code is read.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(payload);
			}
			status = connection.getResponseCode();
			// Statuses of 400 and above are read from the error stream, which can be null; an
			// empty array is then passed as the body.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			reply = in == null ? new byte[0] : in.readAllBytes();
			// Any status outside 200-299, 3xx included, yields HTTP_ERROR with the status under
			// "httpStatus", while the reply bytes are still passed on.
			if (status / 100 != 2) {
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				userInfo.put("httpStatus", status);
				error = new NetworkException(HTTP_ERROR, DOMAIN, "Request failed with HTTP status " + status, userInfo, null);
			}
		} catch (IOException e) {
			// SocketTimeoutException maps to TIMEOUT_ERROR, ConnectException or
			// UnknownHostException to NETWORK_ERROR, and any other IOException, such as a reset
			// mid-exchange or a malformed URL, to CONNECTION_LOST_ERROR.
			int code = e instanceof SocketTimeoutException ? TIMEOUT_ERROR
					: e instanceof ConnectException || e instanceof UnknownHostException ? NETWORK_ERROR : CONNECTION_LOST_ERROR;
			error = new NetworkException(code, DOMAIN, "Request failed: " + e.getMessage(), null, e);
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("httpResponse", new KNYHttpResponse(status, reply));
		// No integrity check is done here, so the status is always notRequested.
		result.put("IntegrityStatus", KNYIntegrityCheckStatus.notRequested);
		callback.onNetworkResponseReceived(result, error);
	}

	@SuppressWarnings("unchecked")
	private static byte[] encodeBody(KNYRequestContentType contentType, Object body, HttpURLConnection connection) throws IOException {
		// Any type other than form and multipart, JSON included, sends String.valueOf(body), so a
		// null body goes out as the text "null".
		switch (contentType) {
			case KNYRequestContentTypeFormURLEncoded:
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Here the body must be a Map<String, String>; keys and values are percent-encoded
				// as UTF-8.
				return encodeForm((Map<String, String>) body).getBytes(StandardCharsets.UTF_8);
			case KNYRequestContentTypeMultipart:
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				// Here the body must be a map whose "parts" entry is the list of parts.
				return encodeMultipart((List<List<Map<String, Object>>>) ((Map<String, Object>) body).get("parts"));
			default:
				connection.setRequestProperty("Content-Type", "application/json");
				return String.valueOf(body).getBytes(StandardCharsets.UTF_8);
		}
	}

	private static String encodeForm(Map<String, String> fields) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			// Pairs are joined with & in the map's iteration order, and a null value is sent as
			// "null".
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
		}
		return form.toString();
	}

	/**
	 * Each part is a list of maps: "partContent" holds its content (text or bytes), every other
	 * entry is one of its headers.
	 */
	private static byte[] encodeMultipart(List<List<Map<String, Object>>> parts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (List<Map<String, Object>> part : parts) {
			Object content = null;
			out.write(("--" + BOUNDARY + "\r\n").getBytes(StandardCharsets.UTF_8));
			for (Map<String, Object> entries : part) {
				for (Map.Entry<String, Object> entry : entries.entrySet()) {
					if (entry.getKey().equals("partContent")) {
						// If several maps of one part hold "partContent", the last one read is the
						// one written.
						content = entry.getValue();
					} else {
						// Each other entry becomes a header line; e.g. key Content-Disposition
						// with value form-data; name="f" gives "Content-Disposition: form-data;
						// name="f"" and CRLF.
						out.write((entry.getKey() + ": " + entry.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
					}
				}
			}
			// A blank line ends the part's headers before its content.
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			// Byte arrays are written unchanged; other content is written as its UTF-8 text, and a
			// missing "partContent" as "null".
			out.write(content instanceof byte[] ? (byte[]) content : String.valueOf(content).getBytes(StandardCharsets.UTF_8));
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// After the last part, the closing delimiter adds -- after the boundary.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}
}
