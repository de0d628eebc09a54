// Stand-in for the play168 payment SDK's request (the SDK is not rebuilt).
package com.unalis.sdk.payment;

import java.io.Serializable;

public class PaymentInfo implements Serializable {
    public final String itemName;
    public final String itemDesc;
    public final String itemImage;
    public final float price;
    public final String currency;
    public final String orderData;
    public final String gameCode;
    public final String member;
    public final String mac;
    public final String imei;
    public final boolean isTest;

    public PaymentInfo(String itemName, String itemDesc, String itemImage, float price, String currency,
            String orderData, String gameCode, String member, String mac, String imei, boolean isTest) {
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.itemImage = itemImage;
        this.price = price;
        this.currency = currency;
        this.orderData = orderData;
        this.gameCode = gameCode;
        this.member = member;
        this.mac = mac;
        this.imei = imei;
        this.isTest = isTest;
    }
}
