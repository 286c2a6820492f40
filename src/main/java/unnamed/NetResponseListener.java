/*
 * Receives the answer of each request an HttpWorker sends: the HTTP status code (-1 when the
 * request failed) and the response body.
 */
package unnamed;

public interface NetResponseListener {
	void onResponse(int code, String body);
}
