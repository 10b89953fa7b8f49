/*
 * Holds one withdrawal read from a JSON object; its three values are set once and read through
 * getters.
 */
package com.prirato.strategy.base.bean;

import com.prirato.strategy.normal.StringFog;

import org.json.JSONObject;

/**
 * A withdrawal: its status (100 when it succeeded), cash amount and the day it was asked for.
 */
public class StrategyWithdrawRecord {
    private final int status;
    private final double cashAmount;
    private final String requestDay;

    public StrategyWithdrawRecord(int status, double cashAmount, String requestDay) {
        this.status = status;
        this.cashAmount = cashAmount;
        this.requestDay = requestDay;
    }

    public static StrategyWithdrawRecord fromJson(JSONObject json) {
        // Absent fields give status 0, amount 0 and an empty day, so any object yields a record; a
        // null object throws.
        return new StrategyWithdrawRecord(json.optInt(StringFog.decrypt("")), json.optDouble(StringFog.decrypt(""), 0),
                json.optString(StringFog.decrypt("")));
    }

    public int getStatus() {
        return status;
    }

    public double getCashAmount() {
        return cashAmount;
    }

    public String getRequestDay() {
        return requestDay;
    }
}
