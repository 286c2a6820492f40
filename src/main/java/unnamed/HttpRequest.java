/*
 * Holds a request's URL, its method (GET by default), a header table and a body buffer; setHeader
 * replaces any earlier value stored under the same key.
 */
package unnamed;

import java.util.Hashtable;

public final class HttpRequest {
	
	public HttpRequest(String url, int timeout) {
		this.url = url;
		method = "GET";
		headers = new Hashtable();
		body = new StringBuffer();
	}

	public final void setHeader(String key, String value) {
		headers.put(key, value);
	}

	public String method = "GET";
	public String url;
	Hashtable headers;
	StringBuffer body;
}
