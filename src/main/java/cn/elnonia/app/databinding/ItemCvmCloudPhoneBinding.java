/*
 * Declares the views of a list-item layout that data binding exposes: an ImageView, a
 * LinearLayout, a RecyclerView and four text views. Subclasses pass those views in through the
 * protected constructor. The static inflate and bind methods hand the work to ViewDataBinding,
 * which resolves R.layout.item_cvm_cloud_phone to a concrete binding. The overloads without a
 * component delegate to the deprecated ones, passing DataBindingUtil's default component.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cn.elnonia.app.R;

/**
 * Data binding base for item_cvm_cloud_phone; ItemCvmCloudPhoneBindingImpl supplies the concrete construction and binding logic.
 */
public abstract class ItemCvmCloudPhoneBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivMonthLogo;

  @NonNull
  public final LinearLayout llCouponTexts;

  @NonNull
  public final RecyclerView rvGameIcon;

  @NonNull
  public final TextView tvCountLimit;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final AppCompatTextView tvPrice;

  @NonNull
  public final TextView tvType;

  /**
   * _localFieldCount is the number of observable fields the binding tracks and goes straight to
   * ViewDataBinding. The views are stored as given, with no null checks.
   */
  protected ItemCvmCloudPhoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivMonthLogo, LinearLayout llCouponTexts, RecyclerView rvGameIcon,
      TextView tvCountLimit, TextView tvDesc, AppCompatTextView tvPrice, TextView tvType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivMonthLogo = ivMonthLogo;
    this.llCouponTexts = llCouponTexts;
    this.rvGameIcon = rvGameIcon;
    this.tvCountLimit = tvCountLimit;
    this.tvDesc = tvDesc;
    this.tvPrice = tvPrice;
    this.tvType = tvType;
  }

  @NonNull
  public static ItemCvmCloudPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemCvmCloudPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding registered for it. It attaches
    // the result to root only if attachToRoot is true.
    return ViewDataBinding.<ItemCvmCloudPhoneBinding>inflateInternal(inflater, R.layout.item_cvm_cloud_phone, root, attachToRoot, component);
  }

  @NonNull
  public static ItemCvmCloudPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemCvmCloudPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemCvmCloudPhoneBinding>inflateInternal(inflater, R.layout.item_cvm_cloud_phone, null, false, component);
  }

  @Nullable
  public static ItemCvmCloudPhoneBinding bind(@NonNull View v) {
    // Declared @Nullable, unlike inflate, so callers should handle a null binding.
    return bind(v, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @Nullable
  public static ItemCvmCloudPhoneBinding bind(@NonNull View v, @Nullable Object component) {
    // The layout id passed here, not the view's class, selects which binding the base class
    // builds. The cast relies on that binding being an ItemCvmCloudPhoneBinding.
    return (ItemCvmCloudPhoneBinding)bind(component, v, R.layout.item_cvm_cloud_phone);
  }
}
