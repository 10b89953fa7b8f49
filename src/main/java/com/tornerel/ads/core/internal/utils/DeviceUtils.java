/*
 * Gathers one device fact per method from system properties, Build, system services, Settings and
 * network interfaces, and hands the root, emulator, virtual and risk checks to helper classes. The
 * methods share no state, so they can be called in any order, and most return "", 0 or false where
 * a service or value is missing rather than throw.
 */
package com.tornerel.ads.core.internal.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.prirato.base.manager.RoxCore;
import com.tornerel.ads.core.internal.utils.environment.EnvironmentChecker;
import com.tornerel.ads.core.internal.utils.environment.RootDetector;
import com.tornerel.ads.core.internal.utils.environment.ShellOutputChecker;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

/** The device facts that the config requests carry, read from the device this runs on. */
public class DeviceUtils {

    public static String getUa(Context context) {
        // The second argument makes a missing property give "" rather than null; the context isn't
        // used.
        return System.getProperty("http.agent", "");
    }

    public static String getCPU() {
        // SUPPORTED_ABIS lists ABIs in order of preference, so index 0 is the primary one; the
        // length check guards an empty array.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null manager or a null operator name both give "", so the result is never null.
        return manager == null || manager.getNetworkOperatorName() == null ? "" : manager.getNetworkOperatorName();
    }

    public static boolean isRooted() {
        return RootDetector.isDeviceRooted();
    }

    public static boolean inDevelopmentMode(Context context) {
        // Reads the global developer-options flag with 0 as its default, so a missing setting
        // counts as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
    }

    /** 1 with a ready SIM, else 0. */
    public static int getSimNum(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked or unknown states give 0, and the result is
        // at most 1 however many slots the device has.
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY ? 1 : 0;
    }

    public static boolean isWifiProxy(Context context) {
        // Looks only at the JVM's http.proxyHost property, where an empty or unset value gives
        // false; the context isn't used.
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    public static boolean isVPNConnected() {
        try {
            // Walks every network interface and answers true at the first one that is up and named
            // tun* or ppp*, the usual names of tunnel and point-to-point links; an error while
            // listing gives false.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = networkInterface.getName();
                if (networkInterface.isUp() && (name.startsWith("tun") || name.startsWith("ppp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isFakeGPS(Context context) {
        // Compares the legacy mock_location secure setting with "1", so a null setting gives
        // false.
        return "1".equals(Settings.Secure.getString(context.getContentResolver(), "mock_location"));
    }

    public static boolean isEmulator(Context context) {
        return RoxCore.getInstance().runningOnVm();
    }

    public static boolean isVirtual() {
        return ShellOutputChecker.hasMultipleEntries();
    }

    public static boolean isHooked(Context context) {
        return EnvironmentChecker.isRunningInRiskEnvironment(context);
    }

    /** The Bluetooth name, or "" without the permission or adapter. */
    public static String getBtName(Context context) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter is null on devices without Bluetooth; a SecurityException from
            // getName without the permission falls to the catch.
            return adapter == null || adapter.getName() == null ? "" : adapter.getName();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean hasLightSensor(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // True only when the sensor service exists and has a default light sensor.
        return manager != null && manager.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
    }

    /** The SHA-1 hex of the app's signing certificate, or "". */
    public static String getKeyStoreSHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            StringBuilder hex = new StringBuilder();
            // Hashes only the first signature entry and writes each byte as two lowercase hex
            // digits, so the 20-byte SHA-1 gives 40 characters; no signatures or any failure gives
            // "".
            for (byte b : MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
