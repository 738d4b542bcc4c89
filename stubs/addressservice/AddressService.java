/*
 * Stand-in for the public address service that SocketServer.getPublicServerAddress asks, which
 * these machines cannot reach: an HTTP server on the port given on its command line that answers
 * each request with the address the request came from as the first line of its body.
 * Start it with: java stubs/addressservice/AddressService.java PORT
 */
package addressservice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class AddressService {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes(StandardCharsets.US_ASCII);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Address service listening on port " + server.getAddress().getPort() + ".");
	}
}
