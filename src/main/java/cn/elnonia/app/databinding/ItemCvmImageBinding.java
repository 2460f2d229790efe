/*
 * Exposes three views of a list item, a RecyclerView and two TextViews, to data binding code. A
 * subclass supplies them through the protected constructor. The static inflate and bind methods
 * route through ViewDataBinding with R.layout.item_cvm_image. They use DataBindingUtil's default
 * component unless one is passed to a deprecated overload.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cn.elnonia.app.R;

/**
 * Data binding base for item_cvm_image; ItemCvmImageBindingImpl supplies the concrete construction and binding logic.
 */
public abstract class ItemCvmImageBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rvImage;

  @NonNull
  public final TextView tvSeeMore;

  @NonNull
  public final TextView tvTextTitle;

  /**
   * The two TextView parameters share a type, so passing tvSeeMore and tvTextTitle in swapped
   * order would compile and bind the wrong views.
   */
  protected ItemCvmImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rvImage, TextView tvSeeMore, TextView tvTextTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvImage = rvImage;
    this.tvSeeMore = tvSeeMore;
    this.tvTextTitle = tvTextTitle;
  }

  @NonNull
  public static ItemCvmImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemCvmImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemCvmImageBinding>inflateInternal(inflater, R.layout.item_cvm_image, root, attachToRoot, component);
  }

  @NonNull
  public static ItemCvmImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemCvmImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the item is inflated detached and gets no parent
    // LayoutParams.
    return ViewDataBinding.<ItemCvmImageBinding>inflateInternal(inflater, R.layout.item_cvm_image, null, false, component);
  }

  @Nullable
  public static ItemCvmImageBinding bind(@NonNull View v) {
    return bind(v, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @Nullable
  public static ItemCvmImageBinding bind(@NonNull View v, @Nullable Object component) {
    // The layout id R.layout.item_cvm_image decides which binding class comes back. The result is
    // declared nullable.
    return (ItemCvmImageBinding)bind(component, v, R.layout.item_cvm_image);
  }
}
