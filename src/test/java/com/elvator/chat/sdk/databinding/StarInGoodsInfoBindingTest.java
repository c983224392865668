package com.elvator.chat.sdk.databinding;

import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.view.View;
import com.elvator.chat.sdk.BR;
import com.elvator.chat.sdk.R;
import com.elvator.chat.sdk.bean.GoodsDataBeans;
import com.elvator.chat.sdk.bean.GoodsItemUiModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarInGoodsInfoBindingTest {
    final StarInGoodsInfoBindingImpl b = new StarInGoodsInfoBindingImpl(null, LayoutInflater
            .from(RuntimeEnvironment.getApplication()).inflate(R.layout.star_in_goods_info, null));

    static GoodsItemUiModel m(String name, boolean msg, boolean order) {
        return new GoodsItemUiModel(new GoodsDataBeans(name, "Paid"), msg, order);
    }

    String show(Object model) {
        b.setUiModel((GoodsItemUiModel) model);
        b.executePendingBindings();
        String s = b.tvGoodsName.getText() + "|" + b.tvGoodsOrderStatus.getText() + "|";
        for (View v : new View[] {b.tvGoodsPriceTop, b.tvGoodsPriceBottom, b.tvGoodsOrderStatus, b.tvSpec})
            s += v.getVisibility() == View.VISIBLE ? "V" : "G";
        return s;
    }

    @Test
    public void bindsNameAndStatus() {
        assertEquals("Sword|Paid|GVVG", show(m("Sword", false, false)));
        assertTrue(b.setVariable(BR.uiModel, m("Axe", false, false)));
        b.executePendingBindings();
        assertEquals("Axe", b.tvGoodsName.getText().toString());
        assertFalse(b.setVariable(BR._all, m("X", false, false)));
        assertEquals("||VVVV", show(null));
        assertEquals("||VVVV", show(new GoodsItemUiModel(null, true, true)));
    }

    @Test
    public void visibilityRules() {
        assertEquals("Sword|Paid|VGGG", show(m("Sword", true, false)));
        assertEquals("Sword|Paid|GVVG", show(m("Sword", false, false)));
        assertEquals("Sword|Paid|VVGV", show(m("Sword", true, true)));
    }
}
