/*
 * Wraps the inflated popup_change_config_confirm view tree so callers reach the root and its
 * nineteen child views through typed final fields instead of repeated id lookups. Both inflate
 * overloads lead into bind. bind looks up each child by id in a fixed order and then passes all
 * results to the private constructor. A binding is built only when every lookup succeeds;
 * otherwise bind throws, so no partly filled instance can exist. Fields are assigned once and
 * never change, so one binding stays tied to one view tree.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of popup_change_config_confirm. Once bind returns, every non-null field holds its view.
 */
public final class PopupChangeConfigConfirmBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; bind casts the view it is given to
   * ConstraintLayout before storing it here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dialogConfirm;

  @NonNull
  public final ImageView ivBetween;

  @NonNull
  public final ImageView ivFrom;

  @NonNull
  public final ImageView ivTo;

  @NonNull
  public final CheckBox sb;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvDay;

  @NonNull
  public final TextView tvDowngradePrice;

  @NonNull
  public final TextView tvFrom;

  @NonNull
  public final TextView tvKeepData;

  @NonNull
  public final TextView tvNewDevicePrice1;

  @NonNull
  public final TextView tvNewDevicePrice2;

  @NonNull
  public final TextView tvRemainingTime;

  @NonNull
  public final TextView tvRule;

  @NonNull
  public final TextView tvTo;

  @NonNull
  public final TextView tvUpgradeDetails;

  @NonNull
  public final TextView tvUpgradeInfo;

  @NonNull
  public final TextView tvUpgradePrice;

  @NonNull
  public final TextView tvUpgradePrice2;

  /**
   * Private so that bind is the only way to build a binding, which keeps the rule that each
   * argument was found before construction.
   */
  private PopupChangeConfigConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dialogConfirm, @NonNull ImageView ivBetween, @NonNull ImageView ivFrom,
      @NonNull ImageView ivTo, @NonNull CheckBox sb, @NonNull TextView tvConfirm,
      @NonNull TextView tvDay, @NonNull TextView tvDowngradePrice, @NonNull TextView tvFrom,
      @NonNull TextView tvKeepData, @NonNull TextView tvNewDevicePrice1,
      @NonNull TextView tvNewDevicePrice2, @NonNull TextView tvRemainingTime,
      @NonNull TextView tvRule, @NonNull TextView tvTo, @NonNull TextView tvUpgradeDetails,
      @NonNull TextView tvUpgradeInfo, @NonNull TextView tvUpgradePrice,
      @NonNull TextView tvUpgradePrice2) {
    this.rootView = rootView;
    this.dialogConfirm = dialogConfirm;
    this.ivBetween = ivBetween;
    this.ivFrom = ivFrom;
    this.ivTo = ivTo;
    this.sb = sb;
    this.tvConfirm = tvConfirm;
    this.tvDay = tvDay;
    this.tvDowngradePrice = tvDowngradePrice;
    this.tvFrom = tvFrom;
    this.tvKeepData = tvKeepData;
    this.tvNewDevicePrice1 = tvNewDevicePrice1;
    this.tvNewDevicePrice2 = tvNewDevicePrice2;
    this.tvRemainingTime = tvRemainingTime;
    this.tvRule = tvRule;
    this.tvTo = tvTo;
    this.tvUpgradeDetails = tvUpgradeDetails;
    this.tvUpgradeInfo = tvUpgradeInfo;
    this.tvUpgradePrice = tvUpgradePrice;
    this.tvUpgradePrice2 = tvUpgradePrice2;
  }

  /**
   * Returns the same view object that bind received, typed as ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the caller must add the root to a container itself,
   * and layout_ attributes on the layout's root element are not applied without a parent.
   */
  @NonNull
  public static PopupChangeConfigConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent supplies the LayoutParams type for the inflated root even when
   * attachToParent is false; passing attachToParent true requires a non-null parent, since
   * parent.addView is called on it.
   */
  @NonNull
  public static PopupChangeConfigConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done separately below, so the
    // view handed to bind is the inflated root and not the parent that inflate would return when
    // attaching.
    View root = inflater.inflate(R.layout.popup_change_config_confirm, parent, false);
    // addView with only a child adds the root after the parent's existing children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupChangeConfigConfirmBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block and skips the return, so control falls to the throw
    // below with id still holding the id of the lookup that failed.
    missingId: {
      // Lookups run in this order, so when several views are missing only the first is reported;
      // if tv_day and tv_rule are both absent, the message names tv_day because the block exits
      // before tv_rule is tried.
      id = R.id.dialog_confirm;
      TextView dialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (dialogConfirm == null) {
        break missingId;
      }

      id = R.id.iv_between;
      ImageView ivBetween = ViewBindings.findChildViewById(rootView, id);
      if (ivBetween == null) {
        break missingId;
      }

      id = R.id.iv_from;
      ImageView ivFrom = ViewBindings.findChildViewById(rootView, id);
      if (ivFrom == null) {
        break missingId;
      }

      id = R.id.iv_to;
      ImageView ivTo = ViewBindings.findChildViewById(rootView, id);
      if (ivTo == null) {
        break missingId;
      }

      id = R.id.sb;
      // The local is typed CheckBox, so the view with id sb must be a CheckBox or a subclass; a
      // view of another type fails with ClassCastException here, not with the missing-view
      // exception.
      CheckBox sb = ViewBindings.findChildViewById(rootView, id);
      if (sb == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_day;
      TextView tvDay = ViewBindings.findChildViewById(rootView, id);
      if (tvDay == null) {
        break missingId;
      }

      id = R.id.tv_downgrade_price;
      TextView tvDowngradePrice = ViewBindings.findChildViewById(rootView, id);
      if (tvDowngradePrice == null) {
        break missingId;
      }

      id = R.id.tv_from;
      TextView tvFrom = ViewBindings.findChildViewById(rootView, id);
      if (tvFrom == null) {
        break missingId;
      }

      id = R.id.tv_keep_data;
      TextView tvKeepData = ViewBindings.findChildViewById(rootView, id);
      if (tvKeepData == null) {
        break missingId;
      }

      id = R.id.tv_new_device_price1;
      TextView tvNewDevicePrice1 = ViewBindings.findChildViewById(rootView, id);
      if (tvNewDevicePrice1 == null) {
        break missingId;
      }

      id = R.id.tv_new_device_price2;
      TextView tvNewDevicePrice2 = ViewBindings.findChildViewById(rootView, id);
      if (tvNewDevicePrice2 == null) {
        break missingId;
      }

      id = R.id.tv_remaining_time;
      TextView tvRemainingTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainingTime == null) {
        break missingId;
      }

      id = R.id.tv_rule;
      TextView tvRule = ViewBindings.findChildViewById(rootView, id);
      if (tvRule == null) {
        break missingId;
      }

      id = R.id.tv_to;
      TextView tvTo = ViewBindings.findChildViewById(rootView, id);
      if (tvTo == null) {
        break missingId;
      }

      id = R.id.tv_upgrade_details;
      TextView tvUpgradeDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgradeDetails == null) {
        break missingId;
      }

      id = R.id.tv_upgrade_info;
      TextView tvUpgradeInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgradeInfo == null) {
        break missingId;
      }

      id = R.id.tv_upgrade_price;
      TextView tvUpgradePrice = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgradePrice == null) {
        break missingId;
      }

      id = R.id.tv_upgrade_price2;
      TextView tvUpgradePrice2 = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgradePrice2 == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups succeed; the cast throws ClassCastException if the
      // root passed to bind is not a ConstraintLayout.
      return new PopupChangeConfigConfirmBinding((ConstraintLayout) rootView, dialogConfirm,
          ivBetween, ivFrom, ivTo, sb, tvConfirm, tvDay, tvDowngradePrice, tvFrom, tvKeepData,
          tvNewDevicePrice1, tvNewDevicePrice2, tvRemainingTime, tvRule, tvTo, tvUpgradeDetails,
          tvUpgradeInfo, tvUpgradePrice, tvUpgradePrice2);
    }
    // Turns the numeric id of the failing lookup into its resource name for the message; this
    // local and the block label share a name but live in separate Java namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the name in the package:type/entry form that getResourceName returns.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
