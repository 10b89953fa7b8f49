/*
 * Holds the user's activity state in fields with one setter and one getter each. The fields start
 * at false and 0 until set, and no setter checks the current count against the maximum.
 */
package com.prirato.sdk.core.interactive;

/** The user's state in an interactive activity: triggered or not, today's count, its cap and the reward. */
public class InterActiveInfo {
    private boolean triggeredStatus;
    private int currentNumber;
    private int maxNumber;
    private int rewardedNumber;

    public void setTriggeredStatus(boolean triggeredStatus) {
        this.triggeredStatus = triggeredStatus;
    }

    public void setCurrentNumber(int currentNumber) {
        this.currentNumber = currentNumber;
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setRewardedNumber(int rewardedNumber) {
        this.rewardedNumber = rewardedNumber;
    }

    public boolean isTriggered() {
        return triggeredStatus;
    }

    public int getCurrentNumber() {
        return currentNumber;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public int getRewardedNumber() {
        return rewardedNumber;
    }

    @Override
    public String toString() {
        // Example: triggered, 2 of 5 done and 10 rewarded prints InterActiveInfo{triggered=true,
        // current=2, max=5, rewarded=10}.
        return "InterActiveInfo{triggered=" + triggeredStatus + ", current=" + currentNumber + ", max=" + maxNumber
                + ", rewarded=" + rewardedNumber + "}";
    }
}
