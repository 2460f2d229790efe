/*
 * Wraps the inflated popup_downgrade_info view tree so callers reach its root ConstraintLayout and
 * nine TextViews through typed final fields. Either inflate overload inflates the layout without
 * attaching, optionally adds it to a parent, and then hands the root to bind. bind looks up the
 * nine views in a fixed order and builds the binding only if every one is found. If any is missing
 * it throws, naming the first missing id, so callers never see a binding with a null field.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of popup_downgrade_info. Once bind returns, every non-null field holds its view.
 */
public final class PopupDowngradeInfoBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; set from the view bind receives after a cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCalculationResult;

  @NonNull
  public final TextView tvNewConfigPrice2;

  @NonNull
  public final TextView tvNewDeviceCostAmount;

  @NonNull
  public final TextView tvNewDeviceCostTitle;

  @NonNull
  public final TextView tvNewDeviceDurationAmount;

  @NonNull
  public final TextView tvNewDeviceDurationTitle;

  @NonNull
  public final TextView tvOriginalDeviceBalanceAmount;

  @NonNull
  public final TextView tvOriginalDeviceBalanceTitle;

  @NonNull
  public final TextView tvStorageSizeAmount;

  /**
   * Private so that instances come only from bind, after every view has been found.
   */
  private PopupDowngradeInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvCalculationResult, @NonNull TextView tvNewConfigPrice2,
      @NonNull TextView tvNewDeviceCostAmount, @NonNull TextView tvNewDeviceCostTitle,
      @NonNull TextView tvNewDeviceDurationAmount, @NonNull TextView tvNewDeviceDurationTitle,
      @NonNull TextView tvOriginalDeviceBalanceAmount,
      @NonNull TextView tvOriginalDeviceBalanceTitle, @NonNull TextView tvStorageSizeAmount) {
    this.rootView = rootView;
    this.tvCalculationResult = tvCalculationResult;
    this.tvNewConfigPrice2 = tvNewConfigPrice2;
    this.tvNewDeviceCostAmount = tvNewDeviceCostAmount;
    this.tvNewDeviceCostTitle = tvNewDeviceCostTitle;
    this.tvNewDeviceDurationAmount = tvNewDeviceDurationAmount;
    this.tvNewDeviceDurationTitle = tvNewDeviceDurationTitle;
    this.tvOriginalDeviceBalanceAmount = tvOriginalDeviceBalanceAmount;
    this.tvOriginalDeviceBalanceTitle = tvOriginalDeviceBalanceTitle;
    this.tvStorageSizeAmount = tvStorageSizeAmount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the caller is responsible for adding getRoot() to a container.
   */
  @NonNull
  public static PopupDowngradeInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent because parent.addView is called; a non-null
   * parent with false still supplies layout params to the root without adding it.
   */
  @NonNull
  public static PopupDowngradeInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the returned view is the layout root; inflating with attach true
    // would return the parent instead, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.popup_downgrade_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupDowngradeInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any null lookup breaks out to the throw below, with id left at the view that was not found.
    missingId: {
      // The order of these lookups decides which id is reported when several are absent: if both
      // tv_calculation_result and tv_storage_size_amount are missing, only tv_calculation_result
      // appears in the message.
      id = R.id.tv_calculation_result;
      TextView tvCalculationResult = ViewBindings.findChildViewById(rootView, id);
      if (tvCalculationResult == null) {
        break missingId;
      }

      id = R.id.tv_new_config_price2;
      TextView tvNewConfigPrice2 = ViewBindings.findChildViewById(rootView, id);
      if (tvNewConfigPrice2 == null) {
        break missingId;
      }

      id = R.id.tv_new_device_cost_amount;
      TextView tvNewDeviceCostAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvNewDeviceCostAmount == null) {
        break missingId;
      }

      id = R.id.tv_new_device_cost_title;
      TextView tvNewDeviceCostTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNewDeviceCostTitle == null) {
        break missingId;
      }

      id = R.id.tv_new_device_duration_amount;
      TextView tvNewDeviceDurationAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvNewDeviceDurationAmount == null) {
        break missingId;
      }

      id = R.id.tv_new_device_duration_title;
      TextView tvNewDeviceDurationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNewDeviceDurationTitle == null) {
        break missingId;
      }

      id = R.id.tv_original_device_balance_amount;
      TextView tvOriginalDeviceBalanceAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalDeviceBalanceAmount == null) {
        break missingId;
      }

      id = R.id.tv_original_device_balance_title;
      TextView tvOriginalDeviceBalanceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalDeviceBalanceTitle == null) {
        break missingId;
      }

      id = R.id.tv_storage_size_amount;
      TextView tvStorageSizeAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageSizeAmount == null) {
        break missingId;
      }

      // Reached only when all nine lookups return a view; throws ClassCastException if the root is
      // not a ConstraintLayout.
      return new PopupDowngradeInfoBinding((ConstraintLayout) rootView, tvCalculationResult,
          tvNewConfigPrice2, tvNewDeviceCostAmount, tvNewDeviceCostTitle, tvNewDeviceDurationAmount,
          tvNewDeviceDurationTitle, tvOriginalDeviceBalanceAmount, tvOriginalDeviceBalanceTitle,
          tvStorageSizeAmount);
    }
    // Converts the last attempted id into a readable resource name; the local shares its name with
    // the label above, which Java keeps in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
