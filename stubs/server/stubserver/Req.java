/*
 * Replacement of the app's own server (not to be had here): the parameters of one request,
 * from the query string and from a form or multipart body alike.
 */
package stubserver;

import java.util.Map;

public final class Req {
	private final Map<String, String> params;
	private final String baseUrl;

	Req(Map<String, String> params, String baseUrl) {
		this.params = params;
		this.baseUrl = baseUrl;
	}

	/** The parameter's value, trimmed, or "" when it was not sent. */
	public String get(String key) {
		String v = params.get(key);
		return v == null ? "" : v.trim();
	}

	/** The raw (untrimmed) value, or null when it was not sent. */
	public String raw(String key) {
		return params.get(key);
	}

	public boolean has(String key) {
		return params.containsKey(key);
	}

	public int getInt(String key, int def) {
		try {
			return Integer.parseInt(get(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** "http://127.0.0.1:PORT/": where this server is reached, for absolute image URLs. */
	public String baseUrl() {
		return baseUrl;
	}
}
