/*
 * Stand-in server routes for the ad SDK's config server and event collector, under /tornerel/
 * (the app's test server setting). It reads each config request as the SDK sends it (AES/CBC with
 * the app's config key and iv, then gzip) and answers {"code":200,"data":...} with the data
 * encrypted the way the SDK reads it (AES/ECB, key: the first 16 characters of the MD5 hex of the
 * request's app_id): the global config pointing back at this server, the ad unit config that a
 * test or run set for the request's ad_id, or a reward token.
 */
package standin;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TorneRelRoutes {
    /** The app's config key and iv (res/values/settings.xml). */
    static final String CONFIG_KEY = "hgConfigKey16byt";
    static final String CONFIG_IV = "hgConfigIv16byte";
    /** State key: the HTTP-level code the global config request gets (200 unless set). */
    public static final String GLOBAL_CODE = "tornerel.global.code";
    /** State key prefix: an ad unit's config JSON, by its id. */
    public static final String AD_UNIT = "tornerel.adunit.";

    static void register(StandInServer server) {
        server.route("/tornerel/v3/ska/skc", (request, s) -> {
            String code = s.get(GLOBAL_CODE);
            if (code != null && !code.equals("200")) {
                return new StandInServer.Response(200, "{\"code\":" + code + "}");
            }
            JSONObject global = new JSONObject()
                    .put("config_url", s.url("/tornerel/"))
                    .put("event_url", s.url("/tornerel/events"))
                    .put("event_interval", 20)
                    .put("event_threshold", 10)
                    .put("valid_period", 3600)
                    .put("update_interval", 3600);
            return reply(read(request), global.toString());
        });
        server.route("/tornerel/v3/ska/medc", (request, s) -> {
            JSONObject body = read(request);
            String adUnit = s.get(AD_UNIT + body.optString("ad_id"));
            if (adUnit == null) {
                return new StandInServer.Response(200, "{\"code\":404}");
            }
            return reply(body, adUnit);
        });
        server.route("/tornerel/v3/ska/source", (request, s) ->
                reply(read(request), new JSONObject().put("token", UUID.randomUUID().toString()).toString()));
        server.route("/tornerel/events", (request, s) -> new StandInServer.Response(200, "{}"));
    }

    /** The config request's JSON. */
    static JSONObject read(StandInServer.Request request) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CONFIG_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(CONFIG_IV.getBytes(StandardCharsets.UTF_8)));
        byte[] gzipped = cipher.doFinal(request.body);
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString(StandardCharsets.UTF_8));
        }
    }

    private static StandInServer.Response reply(JSONObject request, String data) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(request.optString("app_id").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b));
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        return new StandInServer.Response(200, new JSONObject().put("code", 200).put("data", encrypted).toString());
    }
}
