/*
 * Checks the generated binding for the star_in_goods_info layout. Each check sets a
 * GoodsItemUiModel, flushes the pending bindings, and reads back the name text, the status text
 * and four view visibilities as one summary string. The message and order flags decide which
 * price, status and spec views show.
 */
package com.elvator.chat.sdk.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
    /**
     * One binding is built per test instance over a freshly inflated layout, with a null
     * component. Every bindAndDescribe call overwrites the model from the call before.
     */
    final StarInGoodsInfoBindingImpl binding = new StarInGoodsInfoBindingImpl(null, LayoutInflater
            .from(RuntimeEnvironment.getApplication()).inflate(R.layout.star_in_goods_info, null));

    /**
     * The goods bean always gets the status "Paid", so the status part of every summary is either
     * "Paid" or empty.
     */
    static GoodsItemUiModel goodsModel(String name, boolean msg, boolean order) {
        return new GoodsItemUiModel(new GoodsDataBeans(name, "Paid"), msg, order);
    }

    /**
     * The summary reads name|status| followed by one letter per view, in the order price top,
     * price bottom, order status, spec. V means VISIBLE; G means any other visibility. For
     * example, "GVVG" means only the bottom price and the status show. The cast lets null through.
     */
    String bindAndDescribe(Object model) {
        binding.setUiModel((GoodsItemUiModel) model);
        // Setters only schedule work, so without this flush the views would still show the
        // previous model.
        binding.executePendingBindings();
        String summary = binding.tvGoodsName.getText() + "|" + binding.tvGoodsOrderStatus.getText() + "|";
        for (View view : new View[] {binding.tvGoodsPriceTop, binding.tvGoodsPriceBottom,
                binding.tvGoodsOrderStatus, binding.tvSpec}) {
            summary += view.getVisibility() == View.VISIBLE ? "V" : "G";
        }
        return summary;
    }

    @Test
    public void bindsNameStatusAndVariables() {
        assertEquals("Sword|Paid|GVVG", bindAndDescribe(goodsModel("Sword", false, false)));
        assertTrue(binding.setVariable(BR.uiModel, goodsModel("Axe", false, false)));
        binding.executePendingBindings();
        assertEquals("Axe", binding.tvGoodsName.getText().toString());
        // BR._all is not a variable this binding owns, so setVariable returns false and the bound
        // model is left as it was.
        assertFalse(binding.setVariable(BR._all, goodsModel("X", false, false)));
        // A null model, and a model with null goods data, both give empty texts and all four views
        // visible, whatever the flags are.
        assertEquals("||VVVV", bindAndDescribe(null));
        assertEquals("||VVVV", bindAndDescribe(new GoodsItemUiModel(null, true, true)));
    }

    @Test
    public void visibilityFollowsMessageAndOrderFlags() {
        assertEquals("Sword|Paid|VGGG", bindAndDescribe(goodsModel("Sword", true, false)));
        assertEquals("Sword|Paid|GVVG", bindAndDescribe(goodsModel("Sword", false, false)));
        // With both flags set, only the order status is hidden.
        assertEquals("Sword|Paid|VVGV", bindAndDescribe(goodsModel("Sword", true, true)));
    }
}
