package com.tornerel.ads.core.internal.adconfig.model.frequency;

/** The name of a frequency unit: "m", "h" or "d". */
public class TimeUnitFormatter {

    public static String getUnitName(String type) {
        switch (type) {
            case "m":
                return "minute";
            case "h":
                return "hour";
            case "d":
                return "day";
            default:
                return "";
        }
    }
}
