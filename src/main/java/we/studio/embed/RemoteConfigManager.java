package we.studio.embed;

/**
 * Values that a remote config may set for the SDK, kept in the SDK's settings under the keys of
 * {@link EmbedConstant}. Nothing is fetched in this app, so the defaults apply until a value is stored.
 */
class RemoteConfigManager {

    static String getBRThreshold() {
        return (String) EmbedSPUtil.get(EmbedConstant.KEY_GET_BR_THRESHOLD, null);
    }

    static String getECThreshold() {
        return (String) EmbedSPUtil.get(EmbedConstant.KEY_GET_EC_THRESHOLD, null);
    }

    static boolean disableReportEvent(String eventName) {
        return false;
    }
}
