/*
 * Plain holder for one error log entry: an id, the error text and its date, which ErrorLogModel
 * writes and reads back.
 */
package com.dallero.sdk.db.errorlog;

import com.dallero.sdk.ha.hA.BaseItem;

@SuppressWarnings("unused")
public class ErrorLogItem extends BaseItem {
    private String date;
    private String error;
    /**
     * Filled from KEY_ID by ErrorLogModel.toItem. toValues never writes it.
     */
    private int id;

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getError() {
        return error;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "ErrorLogItem{" +
                "id=" + id +
                ", error='" + error + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
