/*
 * Concrete binding for item_account_balance that maps the layout's views into the fields of
 * ItemAccountBalanceBinding and holds no variables or expressions. The constructor collects the
 * views through mapBindings, tags the root and then marks the binding dirty; executeBindings only
 * clears that flag, since there is nothing to evaluate.
 */
package cn.elnonia.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.elnonia.app.R;

@SuppressWarnings({
    "unchecked",
    "deprecation"
})
public class ItemAccountBalanceBindingImpl extends ItemAccountBalanceBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static  {
    sIncludes = null;
    // Each ID maps to a slot in the array mapBindings fills: slot 0 is the root,
    // tv_account_balance goes to 1, tv_recharge to 2 and tv_balance to 3.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tv_account_balance, 1);
    sViewsWithIds.put(R.id.tv_recharge, 2);
    sViewsWithIds.put(R.id.tv_balance, 3);
  }

  @NonNull
  private final ConstraintLayout mboundView0;

  // Starts with every bit set; invalidateAll narrows it to the single 0x1 bit, and any non-zero
  // value counts as a pending rebind.
  private long mDirtyFlags = -1L;

  public ItemAccountBalanceBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The 4 is the array size: the root plus the three mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ItemAccountBalanceBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots are passed in the superclass parameter order, not slot order: bindings[1] becomes
    // tvAccountBalance, bindings[3] tvBalance and bindings[2] tvRecharge, matching the table
    // above.
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the tag the root carried before setRootTag stores this binding on the root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // mDirtyFlags is touched only inside synchronized(this), so hasPendingBindings and
    // executeBindings see a consistent value across threads.
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // The layout declares no variables; nothing is stored and true is returned for every id.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With no observed fields (the count passed up is 0), no field change ever triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
