package com.jalvelio.webproject.util.pay;

/**
 * Holds the payment in progress; MainActivity fills in its result when the pay screen returns.
 */
public final class PayManager {
    public static final PayManager instance = new PayManager();

    public PayResult payResult;

    private PayManager() {
    }
}
