/*
 * Stand-in server routes for the embed SDK: the expired-event config that EmbedClient fetches.
 */
package standin;

public class EmbedRoutes {
    /** State key: the number of days after install that events expire, as the server answers it. */
    public static final String EXPIRED_DAYS = "embed.event_expired_days";

    static void register(StandInServer server) {
        server.route("/embed/event_expired", (request, s) -> {
            String days = s.get(EXPIRED_DAYS);
            if (days == null) {
                return new StandInServer.Response(404, "{\"code\":404,\"msg\":\"no expiry configured\"}");
            }
            return new StandInServer.Response(200, "{\"code\":0,\"data\":{\"v\":\"" + days + "\"}}");
        });
    }
}
