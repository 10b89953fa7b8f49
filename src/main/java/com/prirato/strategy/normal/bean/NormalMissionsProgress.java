package com.prirato.strategy.normal.bean;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * How many times each mission (by action code) has been done.
 */
public class NormalMissionsProgress {
    public final HashMap<String, Integer> progress = new HashMap<>();

    public NormalMissionsProgress(JSONObject data) {
        for (Iterator<String> codes = data.keys(); codes.hasNext(); ) {
            String code = codes.next();
            progress.put(code, data.optInt(code));
        }
    }
}
