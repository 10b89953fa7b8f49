/*
 * Stand-in server routes for the game's server that com.prirato.base talks to (config, users,
 * events, fission report). Every endpoint of this copy resolves under the app's server URL
 * (res/values/settings.xml: /rox/), so one route takes them all: it answers the reply that a test
 * or run sets, or 404 while none is set. Under /h5/ it serves a scene's page (a small HTML page and
 * its scripts) and a GIF for image entries. The requests are recorded by the server.
 */
package standin;

public class RoxRoutes {
    /** State key: the JSON body that every /rox/ request is answered with. */
    public static final String REPLY = "rox.reply";
    /** A scene entry's image: a 1x1 white GIF. */
    static final byte[] ENTRY_GIF = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 0x01, 0x00, 0x01, 0x00, (byte) 0x80, 0x00, 0x00,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00, 0x21, (byte) 0xF9, 0x04, 0x01, 0x00, 0x00, 0x00, 0x00,
            0x2C, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x00, 0x02, 0x02, 0x44, 0x01, 0x00, 0x3B};

    static void register(StandInServer server) {
        server.route("/rox/", (request, s) -> {
            String reply = s.get(REPLY);
            if (reply == null) {
                return new StandInServer.Response(404, "{\"code\":404,\"msg\":\"no reply set\"}");
            }
            return new StandInServer.Response(200, reply);
        });
        server.route("/h5/", (request, s) -> request.path.endsWith(".gif") ? new StandInServer.Response(200, ENTRY_GIF)
                : new StandInServer.Response(200, request.path.endsWith(".html")
                ? "<!doctype html><html><head><script src=\"index.js\"></script></head><body>scene page</body></html>"
                : "window.TaurusXJSBridge = window.TaurusXJSBridge || {};"));
    }
}
