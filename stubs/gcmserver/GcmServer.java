// Replacement for the app's push server at CommonUtilities.SERVER_URL, which can't be had here: an
// HTTP server on this machine that keeps the registered devices. The app reaches it through the
// JVM's http.proxyHost and http.proxyPort, as a device's proxy setting would.
package gcmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GcmServer {
	private final HttpServer server;
	// Each device is name, category and registration id
	private final List<List<String>> devices = new CopyOnWriteArrayList<List<String>>();

	public GcmServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/gcmserver/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public List<List<String>> devices() {
		return new ArrayList<List<String>>(devices);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] field = pair.split("=", 2);
			if (field.length == 2) {
				form.put(field[0], URLDecoder.decode(field[1], StandardCharsets.UTF_8));
			}
		}
		List<String> device = Arrays.asList(form.get("name"), form.get("category"), form.get("regId"));
		int status = 200;
		if (device.contains(null)) {
			status = 400;
		} else if (path.endsWith("/register")) {
			devices.remove(device);
			devices.add(device);
		} else if (path.endsWith("/unregister")) {
			devices.remove(device);
		} else {
			status = 404;
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}
}
