/*
 * Declares the data binding type for the item_limit_time_discount layout, with fields for a
 * LinearLayoutCompat container and an AppCompatTextView title. The static inflate and bind methods
 * return this abstract type, while the data binding library supplies the concrete instance for the
 * layout id. ItemLimitTimeDiscountBindingImpl extends this type. Overloads without a component
 * argument fetch DataBindingUtil's default component and delegate to the deprecated overloads that
 * take one.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.elnonia.app.R;

public abstract class ItemLimitTimeDiscountBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayoutCompat itemContainer;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks;
   * ItemLimitTimeDiscountBindingImpl passes 0.
   */
  protected ItemLimitTimeDiscountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayoutCompat itemContainer, AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemContainer = itemContainer;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ItemLimitTimeDiscountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemLimitTimeDiscountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemLimitTimeDiscountBinding>inflateInternal(inflater, R.layout.item_limit_time_discount, root, attachToRoot, component);
  }

  @NonNull
  public static ItemLimitTimeDiscountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemLimitTimeDiscountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemLimitTimeDiscountBinding>inflateInternal(inflater, R.layout.item_limit_time_discount, null, false, component);
  }

  @NonNull
  public static ItemLimitTimeDiscountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemLimitTimeDiscountBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind returns a ViewDataBinding for the given layout id, so the result is cast to
    // this type.
    return (ItemLimitTimeDiscountBinding)bind(component, view, R.layout.item_limit_time_discount);
  }
}
