/*
 * Binds a GoodsItemUiModel to a goods-info layout, filling the goods name and order-status text
 * and setting the visibility of the status, spec and two price views. The visibility values come
 * from the model's module, based on its msg and order flags. Setting the model through setUiModel,
 * or through setVariable with BR.uiModel, sets dirty bit 0x1 and requests a rebind. invalidateAll
 * sets bit 0x2 instead. executeBindings later takes and clears the flags under a lock on this, and
 * pushes fresh values to the views when either bit is set.
 */
package com.elvator.chat.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvator.chat.sdk.BR;
import com.elvator.chat.sdk.R;

public class StarInGoodsInfoBindingImpl extends StarInGoodsInfoBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps view ids that have no binding expression to fixed slots 6–8 of the bindings array,
        // so mapBindings can place them after the bound views in slots 0–5.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.img_goods_cover, 6);
        sViewsWithIds.put(R.id.tv_btnSed, 7);
        sViewsWithIds.put(R.id.view_goodsDivider, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public StarInGoodsInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the slot count: the root in slot 0, the five bound text views in slots 1–5 and the
        // three id-only views in slots 6–8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private StarInGoodsInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each array slot is cast to the view type the superclass constructor expects, so argument
        // order must match it; the 0 is the number of observed fields, which fits onFieldChange
        // always returning false.
        super(bindingComponent, root, 0
            , (com.google.android.material.imageview.ShapeableImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (android.view.View) bindings[8]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tags removes the binding markers that mapBindings used to locate these
        // views, so they do not stay on the views.
        this.mboundView0.setTag(null);
        this.tvGoodsName.setTag(null);
        this.tvGoodsOrderStatus.setTag(null);
        this.tvGoodsPriceBottom.setTag(null);
        this.tvGoodsPriceTop.setTag(null);
        this.tvSpec.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first rebind writes all views even if no model is ever
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR-ed, since bit 0x2 alone already makes executeBindings
                // refresh everything under the 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value counts as pending, including the all-ones start value before the
            // constructor calls invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.uiModel == variableId) {
            setUiModel((com.elvator.chat.sdk.bean.GoodsItemUiModel) variable);
        }
        else {
            // False tells the caller the id is not a variable of this layout, so nothing was
            // stored.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUiModel(@Nullable com.elvator.chat.sdk.bean.GoodsItemUiModel UiModel) {
        // The field is written before the flag so that the rebind sees the new model.
        this.mUiModel = UiModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.uiModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so changes made inside an existing model never trigger a rebind;
        // the model must be set again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the flags in one locked step means a flag set during binding
            // starts another pass instead of being lost.
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // uiModel
        com.elvator.chat.sdk.bean.GoodsItemUiModel uiModel = mUiModel;
        // uiModel.order
        boolean uiModelOrder = false;
        // uiModel.msg
        boolean uiModelMsg = false;
        // uiModel.module
        com.elvator.chat.sdk.bean.GoodsDataBeans uiModelModule = null;
        // goodsUi.isShowOrderStatus(msg)
        int goodsUiIsShowOrderStatusMsgInt0VISIBLEInt8GONE = 0;
        // goodsUi.isShowSpec(order)
        int goodsUiIsShowSpecOrderInt0VISIBLEInt8GONE = 0;
        // goodsUi.status_text
        java.lang.String goodsUiStatus_text = null;
        // goodsUi.isShowBottomPrice(msg, order)
        int goodsUiIsShowBottomPriceMsgOrderInt0VISIBLEInt8GONE = 0;
        // goodsUi.goodsName
        java.lang.String goodsUiGoodsName = null;
        // goodsUi.isShowTopPrice(msg)
        int goodsUiIsShowTopPriceMsgInt0VISIBLEInt8GONE = 0;

        // The 0x3 mask covers both bits; for example, after setUiModel the flags are 0x1, 0x1 &
        // 0x3 = 1, so the model is read.
        if ((dirtyFlags & 0x3L) != 0) {

            // With a null model or a null module, the locals keep their defaults: false flags,
            // null strings and visibility 0, which is View.VISIBLE.
            if (uiModel != null) {
                // read uiModel.msg
                uiModelMsg = uiModel.isMsg();
                // read uiModel.module
                uiModelModule = uiModel.getModule();
                // read uiModel.order
                uiModelOrder = uiModel.isOrder();
            }


                if (uiModelModule != null) {
                    // read goodsUi.status_text
                    goodsUiStatus_text = uiModelModule.getStatus_text();
                    // read goodsUi.goodsName
                    goodsUiGoodsName = uiModelModule.getGoodsName();
                    // read goodsUi.isShowTopPrice(msg)
                    goodsUiIsShowTopPriceMsgInt0VISIBLEInt8GONE = uiModelModule.isShowTopPrice(uiModelMsg);
                    // read goodsUi.isShowOrderStatus(msg)
                    goodsUiIsShowOrderStatusMsgInt0VISIBLEInt8GONE = uiModelModule.isShowOrderStatus(uiModelMsg);
                    // read goodsUi.isShowSpec(order)
                    goodsUiIsShowSpecOrderInt0VISIBLEInt8GONE = uiModelModule.isShowSpec(uiModelOrder);
                    // read goodsUi.isShowBottomPrice(msg, order)
                    goodsUiIsShowBottomPriceMsgOrderInt0VISIBLEInt8GONE = uiModelModule.isShowBottomPrice(uiModelMsg, uiModelOrder);
            }
        }
        // Uses the same mask as the read block, so views are written only in a pass where the
        // values were just computed.
        if ((dirtyFlags & 0x3L) != 0) {

            // The goods name view has no visibility binding; the two price views get visibility
            // here but no text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvGoodsName, goodsUiGoodsName);
            this.tvGoodsOrderStatus.setVisibility(goodsUiIsShowOrderStatusMsgInt0VISIBLEInt8GONE);
            // Status text is written even when the status view is hidden.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvGoodsOrderStatus, goodsUiStatus_text);
            this.tvGoodsPriceBottom.setVisibility(goodsUiIsShowBottomPriceMsgOrderInt0VISIBLEInt8GONE);
            this.tvGoodsPriceTop.setVisibility(goodsUiIsShowTopPriceMsgInt0VISIBLEInt8GONE);
            this.tvSpec.setVisibility(goodsUiIsShowSpecOrderInt0VISIBLEInt8GONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): uiModel
        flag 1 (0x2L): null
    flag mapping end*/
}
