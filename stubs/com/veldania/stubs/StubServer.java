/*
 * Stand-in for the app's server (TradeUrlConfig) and the weather service (api.lib360.net), which
 * can't be had here: one small HTTP server on the JDK's com.sun.net.httpserver, holding its state
 * in memory. stubs/hosts points both host names at 127.0.0.1; the weather comes from
 * stubs/weather.txt (a city, a tab, its weather as JSON, one a line).
 */
package com.veldania.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class StubServer {
	private static final String FILES = "/pedometer/files/";
	private final HttpServer server;
	private final Map<String, String> users = new ConcurrentHashMap<String, String>();
	/** The race positions ("lat,lng") sent for each memberID, in order. */
	public final Map<String, List<String>> positions = new ConcurrentHashMap<String, List<String>>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String[]> copies = new ConcurrentHashMap<String, String[]>();

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		byte[] upload = read(exchange, p);
		String path = exchange.getRequestURI().getPath();
		String uid = p.get("uid");
		String answer = null;
		byte[] bytes = null;
		if (path.equals("/pedometer/login") && p.containsKey("userName")) {
			// 0 for a user seen the first time, 1 for one already known
			answer = "{\"usertype\":\"" + (users.put(p.get("userName"), String.valueOf(p.get("nickName"))) == null ? 0 : 1) + "\"}";
		} else if (path.equals("/pedometer/updateLatLng") && p.containsKey("memberID")) {
			positions.computeIfAbsent(p.get("memberID"), k -> new ArrayList<String>()).add(p.get("X") + "," + p.get("Y"));
			answer = "{\"status\":1}";
		} else if (path.equals("/pedometer/uploadFile") && uid != null && upload != null) {
			String name = uid + "-" + files.size() + ".db";
			files.put(name, upload);
			answer = "{\"status\":1,\"url\":" + quote("http://" + exchange.getRequestHeaders().getFirst("Host") + FILES + name) + "}";
		} else if (path.equals("/pedometer/upload") && uid != null && p.containsKey("url")) {
			copies.put(uid, new String[] { p.get("url"), p.get("version") });
			answer = "{\"status\":1}";
		} else if (path.equals("/pedometer/fileVersion") && uid != null) {
			String[] copy = copies.get(uid);
			answer = copy == null ? "{\"flag\":0}" : "{\"flag\":1,\"result\":"
					+ quote("{\"version\":" + quote(copy[1]) + ",\"url\":" + quote(copy[0]) + "}") + "}";
		} else if (path.startsWith(FILES)) {
			bytes = files.get(path.substring(FILES.length()));
		} else if (path.equals("/open/weather.json")) {
			for (String line : Files.readAllLines(Paths.get("stubs/weather.txt"), StandardCharsets.UTF_8)) {
				if (line.startsWith(p.get("city") + "\t")) {
					answer = line.substring(line.indexOf('\t') + 1);
				}
			}
		}
		if (answer != null) {
			bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		}
		if (bytes == null) {
			bytes = "{\"status\":0,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, bytes.length);
		} else {
			exchange.sendResponseHeaders(200, bytes.length);
		}
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * The query's and the body's fields into p (urlencoded or multipart); returns a multipart file's bytes.
	 */
	private static byte[] read(HttpExchange exchange, Map<String, String> p) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String query = exchange.getRequestURI().getRawQuery();
		byte[] upload = null;
		if (type.startsWith("multipart/")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			for (String part : body.split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				int name = part.indexOf("name=\"");
				if (head < 0 || name < 0) {
					continue;
				}
				byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, head).contains("filename=")) {
					upload = value;
				} else {
					p.put(part.substring(name + 6, part.indexOf('"', name + 6)), new String(value, StandardCharsets.UTF_8));
				}
			}
		} else {
			query = query == null ? body : body.isEmpty() ? query : query + "&" + body;
		}
		for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return upload;
	}

	private static String quote(String text) {
		return "\"" + String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
