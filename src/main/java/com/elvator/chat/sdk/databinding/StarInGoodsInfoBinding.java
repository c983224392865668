/*
 * Abstract binding for the goods card layout. It holds the card's views, which a subclass passes
 * to the constructor, and the GoodsItemUiModel that the layout binds through the uiModel property.
 * The views are stored as given, and bindingComponent and localFieldCount go unchanged to
 * ViewDataBinding.
 */
package com.elvator.chat.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.elvator.chat.sdk.bean.GoodsItemUiModel;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * Base of the binding for layout/star_in_goods_info. The fields follow the constructor's order.
 */
public abstract class StarInGoodsInfoBinding extends ViewDataBinding {
    @NonNull
    public final ShapeableImageView imgGoodsCover;
    @NonNull
    public final AppCompatTextView tvBtnSed;
    @NonNull
    public final AppCompatTextView tvGoodsName;
    @NonNull
    public final AppCompatTextView tvGoodsOrderStatus;
    @NonNull
    public final AppCompatTextView tvGoodsPriceBottom;
    @NonNull
    public final AppCompatTextView tvGoodsPriceTop;
    @NonNull
    public final AppCompatTextView tvSpec;
    @NonNull
    public final View viewGoodsDivider;

    /**
     * Bindable, which ties it to BR.uiModel. This class never writes it, so it stays null until a
     * subclass does.
     */
    @Bindable
    protected GoodsItemUiModel mUiModel;

    /**
     * Protected, so only a subclass can create the binding. Every view argument must be non-null,
     * as the field annotations require.
     */
    protected StarInGoodsInfoBinding(Object bindingComponent, View root, int localFieldCount,
            ShapeableImageView imgGoodsCover, AppCompatTextView tvBtnSed,
            AppCompatTextView tvGoodsName, AppCompatTextView tvGoodsOrderStatus,
            AppCompatTextView tvGoodsPriceBottom, AppCompatTextView tvGoodsPriceTop,
            AppCompatTextView tvSpec, View viewGoodsDivider) {
        super(bindingComponent, root, localFieldCount);
        this.imgGoodsCover = imgGoodsCover;
        this.tvBtnSed = tvBtnSed;
        this.tvGoodsName = tvGoodsName;
        this.tvGoodsOrderStatus = tvGoodsOrderStatus;
        this.tvGoodsPriceBottom = tvGoodsPriceBottom;
        this.tvGoodsPriceTop = tvGoodsPriceTop;
        this.tvSpec = tvSpec;
        this.viewGoodsDivider = viewGoodsDivider;
    }

    /**
     * The single entry point for supplying the card's model; it accepts null.
     */
    public abstract void setUiModel(@Nullable GoodsItemUiModel uiModel);
}
