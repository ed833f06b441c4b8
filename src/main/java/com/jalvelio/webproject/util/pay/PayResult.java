package com.jalvelio.webproject.util.pay;

/**
 * A payment's outcome as the page gets it (JSON of these fields).
 */
public final class PayResult {
    public String channel;
    public boolean success;
    public boolean finished;

    public PayResult(String channel, boolean success) {
        this.channel = channel;
        this.success = success;
        this.finished = true;
    }

    @Override
    public String toString() {
        return "PayResult{" +
                "channel='" + channel + '\'' +
                ", success=" + success +
                ", finished=" + finished +
                '}';
    }
}
