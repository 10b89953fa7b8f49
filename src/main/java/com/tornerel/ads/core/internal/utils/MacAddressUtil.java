/*
 * Looks up the interface named wlan0 and formats its hardware address as colon-separated lowercase
 * hex.
 */
package com.tornerel.ads.core.internal.utils;

import android.content.Context;

import java.net.NetworkInterface;

/** The Wi-Fi interface's hardware address, or "" where the device doesn't give it. */
public class MacAddressUtil {

    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                // The separator goes before every byte but the first, so six bytes give 17
                // characters such as aa:bb:cc:dd:ee:ff.
                mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return mac.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
