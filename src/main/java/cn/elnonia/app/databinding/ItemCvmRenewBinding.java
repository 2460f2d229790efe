/*
 * Binds item_cvm_renew, exposing a selection ImageView, a card ConstraintLayout and four TextViews
 * for the device id, name, an expiring-soon label and time remaining. The subclass receives all
 * six from its mapped view array and hands them to the constructor here. Static inflate overloads
 * build a new tree and bind overloads attach to an existing one. Calls without a component use
 * DataBindingUtil's default component.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.elnonia.app.R;

/**
 * Data binding base for item_cvm_renew; ItemCvmRenewBindingImpl supplies the concrete construction and binding logic.
 */
public abstract class ItemCvmRenewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView cbSelected;

  @NonNull
  public final ConstraintLayout llCard;

  @NonNull
  public final TextView tvDeviceId;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvExpiringSoon;

  @NonNull
  public final TextView tvTimeRemaining;

  /**
   * Parameter order must match the subclass's call: cbSelected, llCard, then the four TextViews,
   * each stored once in its final field.
   */
  protected ItemCvmRenewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView cbSelected, ConstraintLayout llCard, TextView tvDeviceId, TextView tvDeviceName,
      TextView tvExpiringSoon, TextView tvTimeRemaining) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbSelected = cbSelected;
    this.llCard = llCard;
    this.tvDeviceId = tvDeviceId;
    this.tvDeviceName = tvDeviceName;
    this.tvExpiringSoon = tvExpiringSoon;
    this.tvTimeRemaining = tvTimeRemaining;
  }

  @NonNull
  public static ItemCvmRenewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemCvmRenewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null root lends its layout params; attachToRoot decides whether the new tree is also
    // added to it.
    return ViewDataBinding.<ItemCvmRenewBinding>inflateInternal(inflater, R.layout.item_cvm_renew, root, attachToRoot, component);
  }

  @NonNull
  public static ItemCvmRenewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemCvmRenewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent and so no container layout params.
    return ViewDataBinding.<ItemCvmRenewBinding>inflateInternal(inflater, R.layout.item_cvm_renew, null, false, component);
  }

  @Nullable
  public static ItemCvmRenewBinding bind(@NonNull View v) {
    return bind(v, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @Nullable
  public static ItemCvmRenewBinding bind(@NonNull View v, @Nullable Object component) {
    // Returns the binding linked to v, or null as the annotation permits; the cast expects one for
    // item_cvm_renew.
    return (ItemCvmRenewBinding)bind(component, v, R.layout.item_cvm_renew);
  }
}
