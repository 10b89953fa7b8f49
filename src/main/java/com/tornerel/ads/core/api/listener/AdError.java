/*
 * Builds an error value through static factories that fix the code and message, then chained
 * setters that add detail; toString renders the result for logs and reports. A line-item error
 * carries its line item and time spent. An ad-unit error, marked by setIsAdUnitLevelError, carries
 * the unit, its time and the nested line-item errors, and prints each of them on its own indented
 * line.
 */
package com.tornerel.ads.core.api.listener;

import com.tornerel.ads.core.api.model.IAdUnit;
import com.tornerel.ads.core.api.model.ILineItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Why an ad or a line item failed: a code (0 internal, 1 invalid request, 2 network, 3 no fill,
 * 4 timeout), its message and the network's details; for an ad unit, the errors of its line items.
 */
public class AdError {
    private final int code;
    private final String message;
    private String innerMessage = "";
    private final StringBuilder networkErrors = new StringBuilder();
    private ILineItem lineItem;
    private long lineItemFailedSpentTime;
    private boolean adUnitLevelError;
    private IAdUnit adUnit;
    private List<AdError> lineItemErrorList = new ArrayList<>();
    private long adUnitFailedSpentTime;

    /**
     * Private, so the five factories are the only way to pair a code with its message.
     */
    private AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Each factory returns a new object; the setters mutate it, so a shared instance would mix the
     * details of different failures.
     */
    public static AdError INTERNAL_ERROR() {
        return new AdError(0, "Internal Error");
    }

    public static AdError INVALID_REQUEST() {
        return new AdError(1, "Invalid Request");
    }

    public static AdError NETWORK_ERROR() {
        return new AdError(2, "Network Error");
    }

    public static AdError NO_FILL() {
        return new AdError(3, "No Fill");
    }

    public static AdError TIMEOUT() {
        return new AdError(4, "Timeout");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** Adds the SDK's own detail. */
    public AdError innerMessage(String innerMessage) {
        this.innerMessage = innerMessage;
        return this;
    }

    /** Adds a network's error detail. */
    public AdError appendError(String error) {
        // Joins successive details with "; ", so appendError("a") followed by appendError(3) gives
        // "a; code 3".
        if (networkErrors.length() > 0) {
            networkErrors.append("; ");
        }
        networkErrors.append(error);
        return this;
    }

    public AdError appendError(int networkCode) {
        return appendError("code " + networkCode);
    }

    public AdError appendError(int networkCode, String networkMessage) {
        return appendError("code " + networkCode + ", " + networkMessage);
    }

    public AdError setLineItem(ILineItem lineItem) {
        this.lineItem = lineItem;
        return this;
    }

    public ILineItem getLineItem() {
        return lineItem;
    }

    public AdError setLineItemFailedSpentTime(long spentTime) {
        this.lineItemFailedSpentTime = spentTime;
        return this;
    }

    public AdError setIsAdUnitLevelError(boolean adUnitLevelError, IAdUnit adUnit) {
        this.adUnitLevelError = adUnitLevelError;
        this.adUnit = adUnit;
        return this;
    }

    public AdError setLineItemErrorList(List<AdError> lineItemErrors) {
        // Copies the list, so later changes to the caller's list do not show up in this error.
        this.lineItemErrorList = new ArrayList<>(lineItemErrors);
        return this;
    }

    public List<AdError> getLineItemErrorList() {
        return lineItemErrorList;
    }

    public AdError setAdUnitFailedSpentTime(long spentTime) {
        this.adUnitFailedSpentTime = spentTime;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("AdError{code=" + code + ", message=" + message);
        if (innerMessage.length() > 0) {
            text.append(", ").append(innerMessage);
        }
        if (networkErrors.length() > 0) {
            text.append(", network: ").append(networkErrors);
        }
        // The ad-unit branch takes precedence: an ad-unit error that also has a line item prints
        // only the unit part, and a null unit prints an empty id.
        if (adUnitLevelError) {
            text.append(", adUnit=").append(adUnit == null ? "" : adUnit.getId())
                    .append(", spent ").append(adUnitFailedSpentTime).append("ms");
            for (AdError error : lineItemErrorList) {
                text.append("\n  ").append(error);
            }
        } else if (lineItem != null) {
            text.append(", lineItem=").append(lineItem.getName())
                    .append(", spent ").append(lineItemFailedSpentTime).append("ms");
        }
        return text.append('}').toString();
    }
}
