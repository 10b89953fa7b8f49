package we.studio.embed;

import com.prirato.base.internal.DeviceUtils;

import java.util.TimeZone;

class EmbedHelper {

    /**
     * The device's offset from UTC, in seconds, now.
     */
    static String getOffsetAcquire() {
        return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
    }

    /**
     * The first non-loopback IPv4 address of the device, or "".
     */
    static String getLocalIpAddress() {
        return DeviceUtils.getIpAddress(null);
    }
}
