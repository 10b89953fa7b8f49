package we.studio.embed;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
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
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            EmbedLog.w("getLocalIpAddress: " + e);
        }
        return "";
    }
}
