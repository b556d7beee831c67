/*
 * Reads a URL's body as UTF-8 text, so tests can check the content of pages that a WebView only
 * records as a URL. Any status other than 200 returns "HTTP " plus the code instead of throwing,
 * so an assertion on the content fails and shows that text.
 */
package com.team.child;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Fetches what the backend stand-in serves at a URL, as a browser would. */
final class HttpGet {
	private HttpGet() {
	}

	static String text(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (c.getResponseCode() != 200) {
			return "HTTP " + c.getResponseCode();
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
