/*
 * Pairs an order id with a record URL. The constructor sets both, and the setters replace either
 * one without checks.
 */
package com.norvavel.xiamentaxi.entity;

public class TelOrderEntity {
    String recordUrl;
    String orderId;

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public TelOrderEntity(String recordUrl, String orderId) {
        this.recordUrl = recordUrl;
        this.orderId = orderId;
    }
}
