/*
 * Holds a goods item's name and status text. It maps the card's msg and order flags to
 * View.VISIBLE or View.GONE for each part of the card, so the layout can bind visibility straight
 * from these methods.
 */
package com.elvator.chat.sdk.bean;

import android.view.View;

/**
 * A goods item and the visibility rules of its card. Each rule returns View.VISIBLE or View.GONE.
 */
public class GoodsDataBeans {

    private String goodsName;
    private String status_text;

    public GoodsDataBeans(String goodsName, String status_text) {
        this.goodsName = goodsName;
        this.status_text = status_text;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getStatus_text() {
        return status_text;
    }

    /** Top price: only inside a chat message. */
    public int isShowTopPrice(boolean msg) {
        return msg ? View.VISIBLE : View.GONE;
    }

    /** Bottom price: outside a chat message, or for an order. */
    public int isShowBottomPrice(boolean msg, boolean order) {
        // Reads as (!msg) || order: msg=true with order=false gives GONE, and any other pair gives
        // VISIBLE.
        return !msg || order ? View.VISIBLE : View.GONE;
    }

    /** Order status: outside a chat message. */
    public int isShowOrderStatus(boolean msg) {
        return !msg ? View.VISIBLE : View.GONE;
    }

    /** Spec: only for an order. */
    public int isShowSpec(boolean order) {
        return order ? View.VISIBLE : View.GONE;
    }
}
