package we.studio.embed.metasec;

/**
 * Holds the MetaSec device id for the ad SDK's requests. The MetaSec SDK is not part of this app,
 * so no id is known and getDeviceID gives "".
 */
public class MetaSecHelper {
    private static final MetaSecHelper INSTANCE = new MetaSecHelper();
    private String deviceId = "";

    public static MetaSecHelper getInstance() {
        return INSTANCE;
    }

    public String getDeviceID() {
        return deviceId;
    }
}
