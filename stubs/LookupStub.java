/*
 * Stand-in for the address lookup service: a small working replacement, not the service itself.
 * An HTTP server on the port given that answers GET /do_select.php?ipncid=&userid=&password= from a
 * registry file, one device a line: id,user,password,host,port. On a match it answers
 * "host,port,id", the form EyeSocket.autoSocket reads; otherwise 404, which autoSocket turns down.
 * The file is read at each request, so edits take effect at once.
 *
 *   java stubs/LookupStub.java PORT REGISTRY_FILE
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class LookupStub {
	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path registry = Path.of(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/do_select.php", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : (raw == null ? "" : raw).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			String answer = null;
			for (String line : Files.readAllLines(registry)) {
				String[] f = line.trim().split(",");
				if (f.length == 5 && f[0].equals(query.get("ipncid")) && f[1].equals(query.get("userid"))
						&& f[2].equals(query.get("password"))) {
					answer = f[3] + "," + f[4] + "," + f[0];
				}
			}
			System.out.println("lookup " + query.get("ipncid") + ": " + (answer == null ? "no match" : answer));
			byte[] body = (answer == null ? "no such device" : answer).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("lookup service listening on port " + port);
	}
}
