/*
 * Stand-in for the carrier's billing server, which is not rebuilt here: a plain HTTP server on
 * this machine that answers every activation request unpaid. Its answer carries a status that is
 * neither 1300 (bought) nor 1301 (already active), so the game shows that activation failed.
 * Start it with: java -cp target/classes activation.ActivationServer [port]   (default 8080)
 */
package activation;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ActivationServer {
	public static final String ANSWER = "status:1200";

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = ANSWER.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("activation stand-in answering unpaid on 127.0.0.1:" + port);
	}
}
