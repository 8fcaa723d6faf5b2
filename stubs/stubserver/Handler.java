// Part of the replacement server (stand-in for the app's own servers): not the vendor's code.
package stubserver;

/**
 * Answers one route. Runs holding the State's lock.
 */
public interface Handler {

	Reply handle(Req req) throws Exception;
}
