// Stand-in for the music host (www.music-host.example), which can't be had here: an HTTP server on
// 127.0.0.1 that serves the files of one folder by the request's path, and 404 for a path it lacks.
// The app reaches it as a proxy: http.proxyHost=127.0.0.1, http.proxyPort=<port>.
// Run: java stubs/host/musichost/MusicHost.java <port> [folder, stubs/host/www by default]
package musichost;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MusicHost {

	public static HttpServer start(int port, Path folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			// A proxied request names the whole URL; only its path is looked up in the folder.
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
			boolean found = Files.isRegularFile(file);
			byte[] body = found ? Files.readAllBytes(file) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/host/www").toAbsolutePath().normalize();
		start(Integer.parseInt(args[0]), folder);
		System.out.println("music host stand-in on 127.0.0.1:" + args[0] + ", serving " + folder);
	}
}
