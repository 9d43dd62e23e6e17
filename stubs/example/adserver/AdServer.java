// Stand-in for the ad server (it can't be reached here): a URL stream handler factory that answers
// http://adserver.example/sampleads24.txt with the text handed to serve(), and any other http address,
// or that one while no text is served, as unreachable. java.net.URL takes one factory per JVM: it is set once.
package example.adserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public class AdServer extends URLStreamHandler implements URLStreamHandlerFactory {
	private static final String LIST = "http://adserver.example/sampleads24.txt";
	private static String served;
	private static boolean installed;

	public static void serve(String text) {
		if (!installed) {
			URL.setURLStreamHandlerFactory(new AdServer());
			installed = true;
		}
		served = text;
	}

	public URLStreamHandler createURLStreamHandler(String protocol) {
		// For other protocols null makes java.net.URL fall back to its built-in handler, so only
		// http reaches this stub.
		return "http".equals(protocol) ? this : null;
	}

	protected URLConnection openConnection(URL url) throws IOException {
		final String text = served;
		if (text == null || !LIST.equals(url.toString()))
			throw new UnknownHostException(url.getHost());
		return new URLConnection(url) {
			public void connect() {
			}

			public InputStream getInputStream() {
				return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
			}
		};
	}
}
