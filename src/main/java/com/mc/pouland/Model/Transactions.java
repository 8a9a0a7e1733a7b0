/*
 * Plain holder of one payout row. All four values are strings ready to put in a TextView, and they
 * never change after construction.
 */
package com.mc.pouland.Model;

/**
 * One payout request of Trans_bx, every field already worded for display.
 */
public class Transactions {
    /**
     * Strings rather than numbers or dates, so any formatting is done before construction.
     */
    private String money, requestDate, paymentDate, status;

    public Transactions(String money, String requestDate, String paymentDate, String status) {
        this.money = money;
        this.requestDate = requestDate;
        this.paymentDate = paymentDate;
        this.status = status;
    }

    public String getMoney() {
        return money;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getStatus() {
        return status;
    }
}
