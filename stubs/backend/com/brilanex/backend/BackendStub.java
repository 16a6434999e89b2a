/* Stand-in for the app's backend servers (app.backend.example, push-storage.example, ...), which
 * cannot be had here. Not part of the app: runs reach it as their HTTP proxy (http.proxyHost /
 * http.proxyPort), so each request arrives with its full address. https requests reach it as their
 * CONNECT proxy (https.proxyHost / https.proxyPort): each tunnel ends in its HTTPS server, whose
 * certificate for the https hosts the app names is made at start by the JDK's keytool, and a run
 * trusts it. It serves files from a folder laid out as <host>/<path> (a file named <path>?<query>
 * is served for that query), 404 otherwise, records each request (https ones with their scheme),
 * and on pushTellOKmsgout.html?did=D&aid=A removes the delivered push file
 * push-storage.example/push/A/D. Its answers come only from the files a run gives it.
 * Start: java -cp target/test-classes com.brilanex.backend.BackendStub FOLDER [PORT] */
package com.brilanex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BackendStub {
	public final File root;
	public final HttpServer server;
	public final HttpsServer secure;
	/** the https proxy: each CONNECT tunnel ends in the HTTPS server */
	public final ServerSocket tunnels;
	/** each request as host/path?query, https ones as https://host/path?query */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** the https hosts the app names, which the certificate covers */
	static final String HOSTS = "dns:app.vendor.example,dns:service.example,dns:appdlds.appvendor.example";
	private static SSLContext tls;

	public BackendStub(File root, int port) throws Exception {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secure.createContext("/", this::handle);
		secure.start();
		tunnels = new ServerSocket(0, 50, secure.getAddress().getAddress());
		daemon(this::tunnel);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** points this JVM's http and https requests at the stand-in, trusting its certificate */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	/** a key and a self-signed certificate for HOSTS, made once by keytool; it serves and trusts them */
	static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			File ks = File.createTempFile("backend", ".p12");
			ks.delete();
			ks.deleteOnExit();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC", "-alias", "backend",
					"-dname", "CN=backend stand-in", "-ext", "SAN=" + HOSTS, "-validity", "3650", "-storetype", "PKCS12", "-keystore", ks.getPath(),
					"-storepass", "backend", "-keypass", "backend").inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
			try (InputStream in = new FileInputStream(ks)) {
				store.load(in, "backend".toCharArray());
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			keys.init(store, "backend".toCharArray());
			TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			trust.init(store);
			tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		}
		return tls;
	}

	/** answers each CONNECT and joins its socket to the HTTPS server */
	void tunnel() {
		while (!tunnels.isClosed()) {
			try {
				final Socket in = tunnels.accept();
				daemon(() -> {
					try {
						InputStream from = in.getInputStream();
						for (int n = 0, c; n < 4 && (c = from.read()) >= 0;) {
							n = c == (n % 2 == 0 ? '\r' : '\n') ? n + 1 : c == '\r' ? 1 : 0;
						}
						in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
						Socket out = new Socket(secure.getAddress().getAddress(), secure.getAddress().getPort());
						daemon(() -> pipe(out, in));
						pipe(in, out);
					} catch (IOException e) {
						close(in);
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the other side closed
		}
		close(from);
		close(to);
	}

	static void close(Closeable s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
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
		secure.stop(0);
		close(tunnels);
	}

	void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = uri.getRawPath();
		String query = uri.getRawQuery();
		String name = host + path + (query == null ? "" : "?" + query);
		requests.add((ex instanceof HttpsExchange ? "https://" : "") + name);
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

	public static void main(String[] args) throws Exception {
		BackendStub b = new BackendStub(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
		System.out.println("backend stand-in on 127.0.0.1:" + b.port() + " (https proxy :" + b.tunnels.getLocalPort() + ") serving " + b.root);
	}
}
