/*
 * Stand-in server routes for the TradPlus config server and event collector, under /tradplus/ (the
 * manifest's tradplus.config_server). config?app_id&unit_id answers the unit's config JSON that a
 * test or run set, or status 12 for a unit it doesn't know; events takes each posted event.
 */
package standin;

public class TradPlusRoutes {
    /** State key prefix: a unit's config JSON, by its id. */
    public static final String UNIT = "tradplus.unit.";
    /** State key: the HTTP code every config request gets while set (the server is down). */
    public static final String CONFIG_CODE = "tradplus.config.code";

    static void register(StandInServer server) {
        server.route("/tradplus/config", (request, s) -> {
            String code = s.get(CONFIG_CODE);
            if (code != null) {
                return new StandInServer.Response(Integer.parseInt(code), "{}");
            }
            String config = s.get(UNIT + request.query.get("unit_id"));
            return new StandInServer.Response(200, config != null ? config : "{\"status\":12,\"msg\":\"unknown unit\"}");
        });
        server.route("/tradplus/events", (request, s) -> new StandInServer.Response(200, "{\"code\":0}"));
    }
}
