/*
 * Stand-in server routes for the game's server that com.prirato.base talks to (config, users,
 * events, fission report). Every endpoint of this copy resolves under the app's server URL
 * (res/values/settings.xml: /rox/), so one route takes them all: it answers the reply that a test
 * or run sets, or 404 while none is set. Under /h5/ it serves a scene's page: a small HTML page and
 * its scripts. The requests are recorded by the server.
 */
package standin;

public class RoxRoutes {
    /** State key: the JSON body that every /rox/ request is answered with. */
    public static final String REPLY = "rox.reply";

    static void register(StandInServer server) {
        server.route("/rox/", (request, s) -> {
            String reply = s.get(REPLY);
            if (reply == null) {
                return new StandInServer.Response(404, "{\"code\":404,\"msg\":\"no reply set\"}");
            }
            return new StandInServer.Response(200, reply);
        });
        server.route("/h5/", (request, s) -> new StandInServer.Response(200, request.path.endsWith(".html")
                ? "<!doctype html><html><head><script src=\"index.js\"></script></head><body>scene page</body></html>"
                : "window.TaurusXJSBridge = window.TaurusXJSBridge || {};"));
    }
}
