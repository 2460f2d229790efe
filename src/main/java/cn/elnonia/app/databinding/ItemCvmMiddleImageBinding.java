/*
 * Gives typed access to the item_cvm_middle_image layout through an ImageView and a TextView
 * field, which the subclass fills from its mapped view array. Callers either inflate a fresh tree
 * or bind an existing view. Overloads without a component forward DataBindingUtil's default
 * component, and all of them reach the base library's inflateInternal or bind with this layout's
 * id.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.elnonia.app.R;

/**
 * Data binding base for item_cvm_middle_image; ItemCvmMiddleImageBindingImpl supplies the concrete construction and binding logic.
 */
public abstract class ItemCvmMiddleImageBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final TextView tvTitle;

  /**
   * The local field count goes to the base unchanged; ivImage and tvTitle are stored once and stay
   * fixed.
   */
  protected ItemCvmMiddleImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivImage, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivImage = ivImage;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ItemCvmMiddleImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemCvmMiddleImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the new tree is added to root, and a non-null root also supplies
    // its layout params.
    return ViewDataBinding.<ItemCvmMiddleImageBinding>inflateInternal(inflater, R.layout.item_cvm_middle_image, root, attachToRoot, component);
  }

  @NonNull
  public static ItemCvmMiddleImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemCvmMiddleImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller decides where the root goes.
    return ViewDataBinding.<ItemCvmMiddleImageBinding>inflateInternal(inflater, R.layout.item_cvm_middle_image, null, false, component);
  }

  @Nullable
  public static ItemCvmMiddleImageBinding bind(@NonNull View v) {
    return bind(v, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @Nullable
  public static ItemCvmMiddleImageBinding bind(@NonNull View v, @Nullable Object component) {
    // Finds or creates the binding for a view of this layout; the result may be null, as the
    // annotation states.
    return (ItemCvmMiddleImageBinding)bind(component, v, R.layout.item_cvm_middle_image);
  }
}
