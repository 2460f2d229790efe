/*
 * Inflates or attaches the item_cvm_label layout and returns its binding object, which holds no
 * view fields of its own. Each overload without a component argument passes DataBindingUtil's
 * default component to its deprecated twin. As a result, all inflation goes through
 * inflateInternal and all attachment goes through the base bind.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.elnonia.app.R;

/**
 * Data binding base for item_cvm_label; ItemCvmLabelBindingImpl supplies the concrete construction and binding logic.
 */
public abstract class ItemCvmLabelBinding extends ViewDataBinding {
  /**
   * Subclasses pass the number of observed fields to the base; the subclass shown here passes 0.
   */
  protected ItemCvmLabelBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ItemCvmLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemCvmLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemCvmLabelBinding>inflateInternal(inflater, R.layout.item_cvm_label, root, attachToRoot, component);
  }

  @NonNull
  public static ItemCvmLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With a null parent and attachToRoot false, the root comes back detached and without layout
   * params from a container.
   */
  @Deprecated
  @NonNull
  public static ItemCvmLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemCvmLabelBinding>inflateInternal(inflater, R.layout.item_cvm_label, null, false, component);
  }

  @Nullable
  public static ItemCvmLabelBinding bind(@NonNull View v) {
    return bind(v, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Returns the binding already linked to v, or null as the annotation allows; the cast expects
   * one made for item_cvm_label.
   */
  @Deprecated
  @Nullable
  public static ItemCvmLabelBinding bind(@NonNull View v, @Nullable Object component) {
    return (ItemCvmLabelBinding)bind(component, v, R.layout.item_cvm_label);
  }
}
