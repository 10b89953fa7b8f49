package com.prirato.toolbox.bean;

import com.prirato.toolbox.StringFog;

import org.json.JSONObject;

/**
 * A piggy bank of the user (from the toolbox and the strategy server): its id, which
 * operatePiggyBank takes, and the amount it holds.
 */
public class PiggyBank {
    private final int id;
    private final double amount;

    public PiggyBank(int id, double amount) {
        this.id = id;
        this.amount = amount;
    }

    /** The piggy bank in the JSON text, or null where the text is not one. */
    public static PiggyBank fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new PiggyBank(object.optInt(StringFog.decrypt("")), object.optDouble(StringFog.decrypt(""), 0));
        } catch (Exception e) {
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }
}
