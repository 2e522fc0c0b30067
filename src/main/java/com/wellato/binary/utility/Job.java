package com.wellato.binary.utility;

import java.util.HashMap;

/**
 * One blob request: where it goes, which blob and request state it is for, whether it downloads,
 * the image column of the blob, and the body fields and headers to send.
 */
public class Job {
	private final String url;
	private final String blobid;
	private final String reqState;
	private final boolean isDownload;
	private final String imageColumnName;
	private final HashMap<String, Object> payload;
	private final HashMap<String, Object> headers;

	/**
	 * The fields never change, but payload and headers are the caller's maps and can still change.
	 */
	public Job(String url, String blobid, String reqState, boolean isDownload, String imageColumnName,
			HashMap<String, Object> payload, HashMap<String, Object> headers) {
		this.url = url;
		this.blobid = blobid;
		this.reqState = reqState;
		this.isDownload = isDownload;
		this.imageColumnName = imageColumnName;
		this.payload = payload;
		this.headers = headers;
	}

	public String getUrl() {
		return url;
	}

	public String getBlobid() {
		return blobid;
	}

	public String getReqState() {
		return reqState;
	}

	public boolean getIsDownload() {
		return isDownload;
	}

	public String getImageColumnName() {
		return imageColumnName;
	}

	public HashMap<String, Object> getPayload() {
		return payload;
	}

	public HashMap<String, Object> getHeaders() {
		return headers;
	}
}
