/*
 * Integer ids of bindable properties; uiModel names the card's variable.
 */
package com.elvator.chat.sdk;

public class BR {
    public static final int _all = 0;
    public static final int uiModel = 1;
}
