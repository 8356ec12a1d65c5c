/* Stand-in for the maker's framework response types: the content types a servlet answers with (written from its callers in this project). */
package com.calvodex.ads.fw.common.response;

public enum ResponseType {

	APPLICATIONJSON("application/json;charset=UTF-8");

	private final String contentType;

	ResponseType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * The value for the Content-Type header.
	 */
	public String getContentType() {
		return contentType;
	}
}
