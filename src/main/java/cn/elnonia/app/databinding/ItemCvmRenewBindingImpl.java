/*
 * Concrete binding for item_cvm_renew. A static table maps six view ids to array slots 1 through
 * 6, mapBindings fills a seven-slot array from the root, and the constructor casts each slot to
 * the view type the base expects. No variables or observed fields are handled, so a binding pass
 * only clears the dirty flags.
 */
package cn.elnonia.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.elnonia.app.R;

public class ItemCvmRenewBindingImpl extends ItemCvmRenewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id's slot fixes its position in bindings: cb_selected is 1 and becomes the
        // ImageView, ll_card is 2 and becomes the ConstraintLayout, and 3 to 6 become the
        // TextViews in the base constructor's order.
        sViewsWithIds.put(R.id.cb_selected, 1);
        sViewsWithIds.put(R.id.ll_card, 2);
        sViewsWithIds.put(R.id.tv_device_id, 3);
        sViewsWithIds.put(R.id.tv_device_name, 4);
        sViewsWithIds.put(R.id.tv_expiring_soon, 5);
        sViewsWithIds.put(R.id.tv_time_remaining, 6);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ItemCvmRenewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: slot 0 for the root plus six mapped ids; a slot number at or above this size
        // would not fit the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemCvmRenewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ConstraintLayout) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links this binding to the root so bind on the same view finds it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending; after construction only bit 0 is set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
