package com.prirato.strategy.normal.bean;

/**
 * The withdrawal that an asset query by withdraw is about: its remark and cash amount.
 */
public class GlobalWithdrawInfo {
    public final String remark;
    public final double cashAmount;

    public GlobalWithdrawInfo(String remark, double cashAmount) {
        this.remark = remark;
        this.cashAmount = cashAmount;
    }
}
