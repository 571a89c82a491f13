/*
 * Stand-in for the app's servers, which can't be had here: the IPTV feeds and the billing API,
 * on http (port 80) and https (port 443) of this machine. billing.example is mapped to it by the
 * hosts file beside this folder, and the certificate is made at each start with the JDK's keytool
 * into target/stub.p12, the store that the test JVM is told to trust (see pom.xml).
 * Surefire starts it as a JUnit listener before the first test and stops it after the last one.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class StubServer extends RunListener {
	static final String KEYSTORE = "target/stub.p12";
	static final char[] PASSWORD = "changeit".toCharArray();
	private HttpServer http;
	private HttpsServer https;

	@Override
	public void testRunStarted(Description description) throws Exception {
		makeCertificate();
		http = HttpServer.create(new InetSocketAddress(80), 0);
		https = HttpsServer.create(new InetSocketAddress(443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		HttpHandler feeds = answer(new IptvFeeds());
		HttpHandler billing = answer(new BillingApi());
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/feeds/iptv.php", feeds);
			server.createContext("/includes/api.php", billing);
			server.createContext("/", answer(new Api() {
				public String answer(Map<String, String> params, String host) {
					return "<html><body><h1>Welnotec TV</h1><p>IPTV for your set-top box.</p></body></html>";
				}
			}));
			server.start();
		}
	}

	@Override
	public void testRunFinished(Result result) {
		http.stop(0);
		https.stop(0);
	}

	/** One endpoint: the parameters of the query and of a form body in, the text to send out. */
	interface Api {
		String answer(Map<String, String> params, String host) throws Exception;
	}

	static String data(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/data", name)), StandardCharsets.UTF_8);
	}

	private static HttpHandler answer(final Api api) {
		return new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Map<String, String> params = new HashMap<String, String>();
				for (String part : (exchange.getRequestURI().getRawQuery() + "&" + body).split("&")) {
					String[] pair = part.split("=", 2);
					params.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
				}
				byte[] out;
				int status = 200;
				try {
					out = api.answer(params, exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
				} catch (Exception e) {
					status = 500;
					out = e.toString().getBytes(StandardCharsets.UTF_8);
				}
				exchange.sendResponseHeaders(status, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		};
	}

	private static void makeCertificate() throws Exception {
		new File(KEYSTORE).delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost,dns:billing.example", "-storetype", "PKCS12", "-keystore", KEYSTORE,
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool could not make " + KEYSTORE);
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(KEYSTORE), PASSWORD);
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}
}
