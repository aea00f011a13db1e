/*
 * Replacement of the app's own server (not to be had here): one endpoint's work.
 */
package stubserver;

import java.util.Map;

public interface Action {
	/** Answers one request; the map is written out as the JSON body. Runs under the server's lock. */
	Map<String, Object> run(Req req) throws Exception;
}
