/*
 * Exposes ten typed views of the dialog_buy_cloud_storage layout, from btnRecharge to
 * tvYunDouBalance. Both inflate overloads delegate to bind, which resolves all ten children by id
 * in declaration order and passes them to the constructor. Any absent id stops the sequence and
 * throws a NullPointerException naming that id, so bind never returns a partly bound instance.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of dialog_buy_cloud_storage. Once bind returns, every non-null field holds its view.
 */
public final class DialogBuyCloudStorageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as AppCompatButton, so the layout element must be that class or a subclass; a plain
   * Button would fail the typed assignment in bind.
   */
  @NonNull
  public final AppCompatButton btnRecharge;

  @NonNull
  public final ImageView ivBuyTip;

  @NonNull
  public final TextView tvBuyOldPrice;

  @NonNull
  public final TextView tvBuyPrice;

  /**
   * Five fields here use AppCompatTextView and three use TextView. Each declared type must match
   * its layout element, because bind assigns every lookup to exactly that type.
   */
  @NonNull
  public final AppCompatTextView tvBuyProtocol;

  @NonNull
  public final TextView tvBuySpaceTitle;

  @NonNull
  public final AppCompatTextView tvFailureTime;

  @NonNull
  public final AppCompatTextView tvInsufficientBalance;

  @NonNull
  public final AppCompatTextView tvYunDou;

  @NonNull
  public final AppCompatTextView tvYunDouBalance;

  private DialogBuyCloudStorageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnRecharge, @NonNull ImageView ivBuyTip,
      @NonNull TextView tvBuyOldPrice, @NonNull TextView tvBuyPrice,
      @NonNull AppCompatTextView tvBuyProtocol, @NonNull TextView tvBuySpaceTitle,
      @NonNull AppCompatTextView tvFailureTime, @NonNull AppCompatTextView tvInsufficientBalance,
      @NonNull AppCompatTextView tvYunDou, @NonNull AppCompatTextView tvYunDouBalance) {
    this.rootView = rootView;
    this.btnRecharge = btnRecharge;
    this.ivBuyTip = ivBuyTip;
    this.tvBuyOldPrice = tvBuyOldPrice;
    this.tvBuyPrice = tvBuyPrice;
    this.tvBuyProtocol = tvBuyProtocol;
    this.tvBuySpaceTitle = tvBuySpaceTitle;
    this.tvFailureTime = tvFailureTime;
    this.tvInsufficientBalance = tvInsufficientBalance;
    this.tvYunDou = tvYunDou;
    this.tvYunDouBalance = tvYunDouBalance;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBuyCloudStorageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBuyCloudStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent provides layout params only. The view is added to it solely by the addView below, and
    // only when attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_buy_cloud_storage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBuyCloudStorageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_recharge;
      // The lookup searches rootView's child subtrees and returns the first match in child order,
      // never the root itself. The result is cast to the variable's type at this assignment.
      AppCompatButton btnRecharge = ViewBindings.findChildViewById(rootView, id);
      if (btnRecharge == null) {
        break missingId;
      }

      id = R.id.iv_buy_tip;
      ImageView ivBuyTip = ViewBindings.findChildViewById(rootView, id);
      if (ivBuyTip == null) {
        break missingId;
      }

      id = R.id.tv_buy_old_price;
      TextView tvBuyOldPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvBuyOldPrice == null) {
        break missingId;
      }

      id = R.id.tv_buy_price;
      TextView tvBuyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvBuyPrice == null) {
        break missingId;
      }

      id = R.id.tv_buy_protocol;
      AppCompatTextView tvBuyProtocol = ViewBindings.findChildViewById(rootView, id);
      if (tvBuyProtocol == null) {
        break missingId;
      }

      id = R.id.tv_buy_space_title;
      TextView tvBuySpaceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBuySpaceTitle == null) {
        break missingId;
      }

      id = R.id.tv_failure_time;
      AppCompatTextView tvFailureTime = ViewBindings.findChildViewById(rootView, id);
      if (tvFailureTime == null) {
        break missingId;
      }

      id = R.id.tv_insufficient_balance;
      AppCompatTextView tvInsufficientBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvInsufficientBalance == null) {
        break missingId;
      }

      id = R.id.tv_yun_dou;
      AppCompatTextView tvYunDou = ViewBindings.findChildViewById(rootView, id);
      if (tvYunDou == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the constructor call means all ten views were found.
      id = R.id.tv_yun_dou_balance;
      AppCompatTextView tvYunDouBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvYunDouBalance == null) {
        break missingId;
      }

      return new DialogBuyCloudStorageBinding((ConstraintLayout) rootView, btnRecharge, ivBuyTip,
          tvBuyOldPrice, tvBuyPrice, tvBuyProtocol, tvBuySpaceTitle, tvFailureTime,
          tvInsufficientBalance, tvYunDou, tvYunDouBalance);
    }
    // id holds the failing lookup, and the chain stops at the first break. For a layout lacking
    // both tv_buy_price and tv_yun_dou, only tv_buy_price is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
