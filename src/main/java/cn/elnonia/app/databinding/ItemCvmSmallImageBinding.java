/*
 * Wraps the item_cvm_small_image layout as a binding with public ivImage and tvTitle fields. The
 * subclass constructor supplies both views from the array mapBindings produced. Each inflate or
 * bind overload forwards to the library with this layout's id, adding DataBindingUtil's default
 * component when the caller gives none.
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
 * Data binding base for item_cvm_small_image; ItemCvmSmallImageBindingImpl supplies the concrete construction and binding logic.
 */
public abstract class ItemCvmSmallImageBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the two views once; the local field count passes straight to the base.
   */
  protected ItemCvmSmallImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivImage, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivImage = ivImage;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ItemCvmSmallImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemCvmSmallImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the tree is added to root; a non-null root also provides layout
    // params.
    return ViewDataBinding.<ItemCvmSmallImageBinding>inflateInternal(inflater, R.layout.item_cvm_small_image, root, attachToRoot, component);
  }

  @NonNull
  public static ItemCvmSmallImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemCvmSmallImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root comes back unattached and without container layout params.
    return ViewDataBinding.<ItemCvmSmallImageBinding>inflateInternal(inflater, R.layout.item_cvm_small_image, null, false, component);
  }

  @Nullable
  public static ItemCvmSmallImageBinding bind(@NonNull View v) {
    return bind(v, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @Nullable
  public static ItemCvmSmallImageBinding bind(@NonNull View v, @Nullable Object component) {
    // May return null, as the annotation states; the cast expects a binding made for
    // item_cvm_small_image.
    return (ItemCvmSmallImageBinding)bind(component, v, R.layout.item_cvm_small_image);
  }
}
