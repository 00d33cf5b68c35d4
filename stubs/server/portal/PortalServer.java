/*
 * Stand-in for the portal and news server that the app talks to. It answers the login check, the
 * version check, a user's menu links and the news list, each computed from the request and the plain
 * data files in its data folder (users.txt, version.txt, links.txt, news.txt), and serves any other
 * path as a file of that folder (the link pages, the update's apk).
 * Run alone: java stubs/server/portal/PortalServer.java stubs/server/data 8080
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PortalServer {

	/**
	 * Every path goes to one handler, and the exchange is closed in finally even when answer
	 * throws, so the client is never left waiting; the caller gets the running server back to stop
	 * it later.
	 */
	public static HttpServer start(Path data, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> {
			try {
				answer(data, exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		// Both arguments are optional: the data folder first, then the port.
		Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		start(data, port);
		System.out.println("portal stand-in on port " + port + ", data " + data.toAbsolutePath());
	}

	private static void answer(Path data, HttpExchange exchange) throws IOException {
		// a GET carries its parameters in the query, a POST in its form body
		Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
		p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String path = exchange.getRequestURI().getPath();
		switch (path) {
		case "/Account/LogOnYanZheng":
			// The match is on the exact trimmed line "name:password". A missing parameter becomes
			// "null", so it matches no ordinary entry.
			boolean known = lines(data, "users.txt").contains(p.get("LogName") + ":" + p.get("password"));
			send(exchange, 200, known ? "1" : "0");
			return;
		case "/Home/AndroidBanBenHao":
			send(exchange, 200, version(data, p.get("bid")));
			return;
		case "/Account/LianJieByLogname":
			send(exchange, 200, links(data, p.get("LogName")));
			return;
		case "/web/getSpecifyCategoryNews":
			// cid, startnid and count must all be present and integers, or parseInt throws.
			send(exchange, 200, news(data, Integer.parseInt(p.get("cid")),
					Integer.parseInt(p.get("startnid")), Integer.parseInt(p.get("count"))));
			return;
		default:
			// The leading "/" is dropped so the path resolves inside the data folder; directories
			// and absent files both get 404.
			Path file = data.resolve(path.substring(1));
			if (!Files.isRegularFile(file)) {
				send(exchange, 404, "not found: " + path);
				return;
			}
			send(exchange, 200, Files.readAllBytes(file),
					path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
		}
	}

	/** "0" when bid is the current version, else the current version's description. */
	private static String version(Path data, String bid) throws IOException {
		// Each line must be key=value. With "Version=2.1" and "Url=u", bid "2.1" gives "0" and any
		// other bid, or none, gives {"Version":"2.1","Url":"u"}. If Version appears twice, the
		// last one wins.
		List<String> fields = new ArrayList<>();
		String current = null;
		for (String line : lines(data, "version.txt")) {
			String[] kv = line.split("=", 2);
			fields.add(quote(kv[0]) + ":" + quote(kv[1]));
			if (kv[0].equals("Version")) {
				current = kv[1];
			}
		}
		return bid != null && bid.equals(current) ? "0" : "{" + String.join(",", fields) + "}";
	}

	/** links.txt: user|urlname|urlstr */
	private static String links(Path data, String user) throws IOException {
		List<String> items = new ArrayList<>();
		for (String line : lines(data, "links.txt")) {
			// A line needs at least three fields. No matching user gives "[]".
			String[] f = line.split("\\|");
			if (f[0].equals(user)) {
				items.add("{\"urlname\":" + quote(f[1]) + ",\"urlstr\":" + quote(f[2]) + "}");
			}
		}
		return "[" + String.join(",", items) + "]";
	}

	/** news.txt: cid|nid|title|digest|source|ptime|commentcount */
	private static String news(Path data, int cid, int start, int count) throws IOException {
		List<String> category = new ArrayList<>();
		for (String line : lines(data, "news.txt")) {
			String[] f = line.split("\\|");
			if (Integer.parseInt(f[0]) == cid) {
				// nid and commentcount go in unquoted, so in news.txt they must be numbers.
				category.add("{\"nid\":" + f[1] + ",\"title\":" + quote(f[2]) + ",\"digest\":" + quote(f[3])
						+ ",\"source\":" + quote(f[4]) + ",\"ptime\":" + quote(f[5])
						+ ",\"commentcount\":" + f[6] + "}");
			}
		}
		if (category.isEmpty()) {
			return "{\"ret\":1,\"msg\":\"unknown category\"}";
		}
		// start is a position in the category, not a nid. With 5 items, start 3 and count 10, the
		// page is subList(3,5) and totalnum is 2, the page's size rather than the category's. A
		// start past the end gives an empty page.
		List<String> page = category.subList(Math.min(start, category.size()),
				Math.min(start + count, category.size()));
		return "{\"ret\":0,\"data\":{\"totalnum\":" + page.size() + ",\"newslist\":["
				+ String.join(",", page) + "]}}";
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> map = new HashMap<>();
		if (encoded != null) {
			// the app joins its parameters with "&&"
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
							URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
		}
		// The map is a HashMap, which answer relies on when it adds the body's pairs with putAll.
		return map;
	}

	private static List<String> lines(Path data, String name) throws IOException {
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve(name), StandardCharsets.UTF_8)) {
			// The "#" test runs before trim, so an indented "#" line is kept as data.
			if (!line.isBlank() && !line.startsWith("#")) {
				lines.add(line.trim());
			}
		}
		return lines;
	}

	private static String quote(String s) {
		// Backslashes are doubled before quotes are escaped; in the other order, the backslash
		// added before each quote would be doubled too.
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// The length is sent before the body. An empty body gives 0, which HttpServer takes as
		// chunked mode rather than no body.
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}
}
