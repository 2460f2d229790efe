/*
 * Declares the typed binding for fragment_add_cloud_phone on top of ViewDataBinding. Every inflate
 * overload ends in inflateInternal, and both bind overloads end in ViewDataBinding.bind, with the
 * versions that take no component filling in DataBindingUtil.getDefaultComponent().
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
 * Data binding base for fragment_add_cloud_phone; FragmentAddCloudPhoneBindingImpl supplies the concrete construction and binding logic.
 */
public abstract class FragmentAddCloudPhoneBinding extends ViewDataBinding {
  /**
   * Only subclasses can construct it; _localFieldCount is handed to the base class unchanged.
   */
  protected FragmentAddCloudPhoneBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static FragmentAddCloudPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAddCloudPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAddCloudPhoneBinding>inflateInternal(inflater, R.layout.fragment_add_cloud_phone, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAddCloudPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAddCloudPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentAddCloudPhoneBinding>inflateInternal(inflater, R.layout.fragment_add_cloud_phone, null, false, component);
  }

  @Nullable
  public static FragmentAddCloudPhoneBinding bind(@NonNull View v) {
    return bind(v, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @Nullable
  public static FragmentAddCloudPhoneBinding bind(@NonNull View v, @Nullable Object component) {
    // The base bind returns a general ViewDataBinding for this layout id; the cast narrows it to
    // this type.
    return (FragmentAddCloudPhoneBinding)bind(component, v, R.layout.fragment_add_cloud_phone);
  }
}
