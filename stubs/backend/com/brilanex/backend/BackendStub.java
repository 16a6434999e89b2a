/* Stand-in for the app's backend servers (app.backend.example, push-storage.example, ...), which
 * cannot be had here. Not part of the app: runs reach it as their HTTP proxy (http.proxyHost /
 * http.proxyPort), so each request arrives with its full address. It serves files from a folder
 * laid out as <host>/<path> (a file named <path>?<query> is served for that query), 404 otherwise,
 * records each request, and on pushTellOKmsgout.html?did=D&aid=A removes the delivered push file
 * push-storage.example/push/A/D. Its answers come only from the files a run gives it.
 * Start: java -cp target/test-classes com.brilanex.backend.BackendStub FOLDER [PORT] */
package com.brilanex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {
	public final File root;
	public final HttpServer server;
	/** each request as host/path?query */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public BackendStub(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** points this JVM's plain-http requests at the stand-in */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	/** writes a file the stand-in serves for an address such as http://host/path?query */
	public File put(String address, byte[] body) throws IOException {
		File f = new File(root, address.replaceFirst("^https?://", ""));
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body);
		return f;
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = uri.getRawPath();
		String query = uri.getRawQuery();
		String name = host + path + (query == null ? "" : "?" + query);
		requests.add(name);
		Matcher m = Pattern.compile("did=([^&]*)&aid=([^&]*)").matcher(query == null ? "" : query);
		if (path.endsWith("/pushTellOKmsgout.html") && m.find()) {
			new File(root, "push-storage.example/push/" + m.group(2) + "/" + m.group(1)).delete();
		}
		File f = new File(root, name);
		if (!f.isFile()) {
			f = new File(root, host + path);
		}
		byte[] body = f.isFile() && f.getCanonicalPath().startsWith(root.getCanonicalPath()) ? Files.readAllBytes(f.toPath()) : null;
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	public static void main(String[] args) throws IOException {
		BackendStub b = new BackendStub(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
		System.out.println("backend stand-in on 127.0.0.1:" + b.port() + " serving " + b.root);
	}
}
