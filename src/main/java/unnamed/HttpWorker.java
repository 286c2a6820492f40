/*
 * Runs one background thread that takes queued HttpRequest objects one at a time, in the order
 * enqueue added them. It performs each one as a GET or POST over the MIDP connection framework and
 * passes the status code and body text to the NetResponseListener given at construction. enqueue
 * and the loop in run share the pending vector under this object's lock: enqueue appends and
 * notifies, and run waits while the vector is empty. When proxy routing is on, each URL is
 * rewritten to go through the gateway before the connection opens.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * http 线程
 * 
 */
public final class HttpWorker implements Runnable {

	private boolean stopped = false;

	/**
	 * FIFO of HttpRequest objects, guarded by this object's monitor and shared by enqueue and run.
	 */
	private Vector pending = new Vector();

	private boolean proxyEnabled = false;

	/** The WAP gateway requests go through: the system property "gateway", else this machine. */
	private static String gateway = System.getProperty("gateway") != null ? System.getProperty("gateway") : "http://127.0.0.1:8080";

	private NetResponseListener listener = null;

	// kept across requests; a failed request reports the previous code
	private int responseCode;

	private String responseBody;

	/**
	 * The thread starts here, so run may already be waiting on the empty queue before the
	 * constructor returns.
	 */
	public HttpWorker(NetResponseListener l) {
		this.listener = l;
		new Thread(this).start();
	}

	public final void run() {
		while (!stopped) {
			HttpRequest request = null;
			synchronized (this) {
				// Looping instead of waiting once rechecks the queue after a spurious or
				// interrupted wakeup.
				while (pending.size() == 0) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
				request = (HttpRequest) pending.elementAt(0);
				pending.removeElementAt(0);
			}

			try {
				System.out.println("open");
				HttpConnection conn = null;
				InputStream in = null;
				OutputStream out = null;

				String method = request.method;
				String url = request.url;
				Hashtable headers = request.headers;

				String demain = null;

				// Cleared for each request so a non-200 response reports a null body rather than
				// the previous one.
				responseBody = null;
				// route through the gateway and pass the original host in X-Online-Host
				if (proxyEnabled) {
					int ps = 0;
					int p;
					if ((p = url.indexOf("//")) != -1) {
						ps = p + 2;
						if ((p = url.indexOf('/', ps)) != -1) {
							demain = url.substring(ps, p);
							url = new StringBuffer().append(gateway)
									.append(url.substring(p)).toString();
						} else {
							demain = url.substring(ps);
							url = gateway;
						}
					}
				}

				try {
					System.out.println(new StringBuffer().append("method = ")
							.append(method).toString());
					if (method.equals("GET")) {
						System.out.println("GET");
						// For GET the body becomes the query string after '?', and only when it is
						// non-empty.
						if (request.body.toString() != null)
							if (request.body.toString().length() > 0)
								url = new StringBuffer(url).append('?')
										.append(request.body.toString())
										.toString();
						System.out.println(url);
						System.out.println(new StringBuffer().append("demain:")
								.append(demain).toString());
						conn = (HttpConnection) Connector.open(url);
						conn.setRequestMethod(method);
						if (demain != null) {
							conn.setRequestProperty("X-Online-Host", demain);
						}
						Enumeration hes = headers.keys();
						while (hes.hasMoreElements()) {
							String hk = (String) hes.nextElement();
							conn.setRequestProperty(hk, (String) headers.get(hk));
						}
					} else if (method.equals("POST")) {
						System.out.println("POST");
						String content = request.body.toString();
						int clen = content.length();
						conn = (HttpConnection) Connector.open(url);
						if (demain != null) {
							conn.setRequestProperty("X-Online-Host", demain);
						}
						conn.setRequestMethod(method);
						Enumeration hs = headers.keys();
						while (hs.hasMoreElements()) {
							String hk = (String) hs.nextElement();
							conn.setRequestProperty(hk, (String) headers.get(hk));
						}
						// Each char is written as one byte by write(int), which keeps its low
						// eight bits, so the char count stands as the byte count.
						conn.setRequestProperty("Content-Length",
								Integer.toString(clen));
						out = ((OutputConnection) conn).openOutputStream();
						for (int i = 0; i < clen; i++) {
							out.write(content.charAt(i));
						}
						new StringBuffer().append("7:").append(clen).toString();
					}
					// Any method other than GET or POST leaves conn null, so this throws and the
					// request is reported as -1.
					responseCode = conn.getResponseCode();
					System.out.println(new StringBuffer()
							.append("responseCode = ").append(responseCode)
							.toString());
					new StringBuffer().append("").append(responseCode)
							.toString();
					if (responseCode == 200) {
						in = ((InputConnection) conn).openInputStream();
						int ch;
						StringBuffer sb = null;
						long length = ((ContentConnection) conn).getLength();
						new StringBuffer().append("").append(length).toString();

						sb = new StringBuffer();

						// Each byte maps to one char, with no charset decoding.
						while ((ch = in.read()) != -1) {
							sb.append((char) ch);
						}
						responseBody = sb.toString();
					}
				} catch (Exception ex) {
					// The listener hears -1 with the exception message here, and then again from
					// finally with the stored code.
					responseBody = ex.getMessage();
					ex.printStackTrace();
					listener.onResponse(-1, responseBody);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ioe) {
						}
					}
					if (conn != null) {
						try {
							((Connection) conn).close();
						} catch (IOException ioe) {
						}
					}
					// Streams and the connection are closed even after a failure; close errors are
					// ignored so the report in the next step still runs.
					if (out != null) {
						try {
							out.close();
						} catch (IOException ioe) {
						}
					}

					listener.onResponse(responseCode, responseBody);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Can be called from any thread; notify wakes the single worker waiting in run.
	 */
	public final synchronized void enqueue(HttpRequest item) {
		pending.addElement(item);
		this.notify();
	}

	public final void setProxyEnabled(boolean b) {
		proxyEnabled = true;
	}
}
