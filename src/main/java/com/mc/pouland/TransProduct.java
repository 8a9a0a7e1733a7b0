/*
 * Holds one transaction as an amount, a numeric status code, a date string and a problem text; all
 * are fixed by the constructor and only read through getters.
 */
package com.mc.pouland;

public class TransProduct {

    private int money,status;
    private String date,problem;

    public TransProduct(int money, int status, String date,String problem) {
        this.money = money;
        this.status = status;
        this.date = date;
        this.problem = problem;
    }

    public String getDate() {
        return date;
    }

    public int getMoney() {
        return money;
    }

    public String getProblem() {
        return problem;
    }

    public int getStatus() {
        return status;

    }
}
