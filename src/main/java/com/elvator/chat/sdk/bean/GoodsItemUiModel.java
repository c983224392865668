/*
 * Immutable card input: the goods plus the two flags that the GoodsDataBeans visibility methods
 * take, all fixed at construction.
 */
package com.elvator.chat.sdk.bean;

/**
 * What the goods card binds: the goods, whether it sits in a chat message (msg) and whether it is
 * an order (order).
 */
public class GoodsItemUiModel {

    private final GoodsDataBeans module;
    private final boolean msg;
    private final boolean order;

    public GoodsItemUiModel(GoodsDataBeans module, boolean msg, boolean order) {
        this.module = module;
        this.msg = msg;
        this.order = order;
    }

    public GoodsDataBeans getModule() {
        return module;
    }

    public boolean isMsg() {
        return msg;
    }

    public boolean isOrder() {
        return order;
    }
}
