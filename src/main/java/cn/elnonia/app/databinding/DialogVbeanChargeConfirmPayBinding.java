/*
 * Collects the fourteen child views of dialog_vbean_charge_confirm_pay, including the app's
 * NumberEditView, into final fields under a ConstraintLayout root. inflate inflates the layout and
 * passes it to bind, which looks up each id in turn and calls the private constructor only once
 * all are present. A missing view ends binding with a NullPointerException naming that id, and a
 * root of another class ends it with a ClassCastException, so a returned binding always has every
 * field set.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;
import cn.elnonia.app.widget.NumberEditView;

/**
 * Typed references to the views of dialog_vbean_charge_confirm_pay. Once bind returns, every non-null field holds its view.
 */
public final class DialogVbeanChargeConfirmPayBinding implements ViewBinding {
  /**
   * Private, so getRoot is the only accessor, and it returns this view typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbAgreement;

  @NonNull
  public final ImageView ivVbeanChargeConfirmOrderAlipay;

  @NonNull
  public final ImageView ivVbeanChargeConfirmOrderWechatPay;

  @NonNull
  public final LinearLayoutCompat llCount;

  @NonNull
  public final LinearLayout llVbeanChargeConfirmOrderAlipay;

  @NonNull
  public final LinearLayout llVbeanChargeConfirmOrderWechat;

  /**
   * Typed as the app's own NumberEditView, so the layout must declare that class, or a subclass,
   * for number_editor.
   */
  @NonNull
  public final NumberEditView numberEditor;

  @NonNull
  public final AppCompatTextView tvAgree;

  @NonNull
  public final TextView tvMin;

  @NonNull
  public final TextView tvVbeanChargeConfirmOrderAction;

  @NonNull
  public final TextView tvVbeanChargeConfirmOrderBalanceValue;

  @NonNull
  public final TextView tvVbeanChargeConfirmOrderCountValue;

  @NonNull
  public final TextView tvVbeanChargeConfirmOrderGiftValue;

  @NonNull
  public final TextView tvVbeanChargeConfirmOrderPrice;

  /**
   * Takes the views in the same order bind finds them; instances are created nowhere else.
   */
  private DialogVbeanChargeConfirmPayBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox cbAgreement, @NonNull ImageView ivVbeanChargeConfirmOrderAlipay,
      @NonNull ImageView ivVbeanChargeConfirmOrderWechatPay, @NonNull LinearLayoutCompat llCount,
      @NonNull LinearLayout llVbeanChargeConfirmOrderAlipay,
      @NonNull LinearLayout llVbeanChargeConfirmOrderWechat, @NonNull NumberEditView numberEditor,
      @NonNull AppCompatTextView tvAgree, @NonNull TextView tvMin,
      @NonNull TextView tvVbeanChargeConfirmOrderAction,
      @NonNull TextView tvVbeanChargeConfirmOrderBalanceValue,
      @NonNull TextView tvVbeanChargeConfirmOrderCountValue,
      @NonNull TextView tvVbeanChargeConfirmOrderGiftValue,
      @NonNull TextView tvVbeanChargeConfirmOrderPrice) {
    this.rootView = rootView;
    this.cbAgreement = cbAgreement;
    this.ivVbeanChargeConfirmOrderAlipay = ivVbeanChargeConfirmOrderAlipay;
    this.ivVbeanChargeConfirmOrderWechatPay = ivVbeanChargeConfirmOrderWechatPay;
    this.llCount = llCount;
    this.llVbeanChargeConfirmOrderAlipay = llVbeanChargeConfirmOrderAlipay;
    this.llVbeanChargeConfirmOrderWechat = llVbeanChargeConfirmOrderWechat;
    this.numberEditor = numberEditor;
    this.tvAgree = tvAgree;
    this.tvMin = tvMin;
    this.tvVbeanChargeConfirmOrderAction = tvVbeanChargeConfirmOrderAction;
    this.tvVbeanChargeConfirmOrderBalanceValue = tvVbeanChargeConfirmOrderBalanceValue;
    this.tvVbeanChargeConfirmOrderCountValue = tvVbeanChargeConfirmOrderCountValue;
    this.tvVbeanChargeConfirmOrderGiftValue = tvVbeanChargeConfirmOrderGiftValue;
    this.tvVbeanChargeConfirmOrderPrice = tvVbeanChargeConfirmOrderPrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVbeanChargeConfirmPayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVbeanChargeConfirmPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_vbean_charge_confirm_pay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVbeanChargeConfirmPayBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Every check shares one exit: break leaves the block with id holding the failed lookup, and
    // the code after the block only builds the error.
    missingId: {
      id = R.id.cb_agreement;
      CheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      // Image and row views use separate ids, so removing either one from the layout makes bind
      // throw.
      id = R.id.iv_vbean_charge_confirm_order_alipay;
      ImageView ivVbeanChargeConfirmOrderAlipay = ViewBindings.findChildViewById(rootView, id);
      if (ivVbeanChargeConfirmOrderAlipay == null) {
        break missingId;
      }

      id = R.id.iv_vbean_charge_confirm_order_wechat_pay;
      ImageView ivVbeanChargeConfirmOrderWechatPay = ViewBindings.findChildViewById(rootView, id);
      if (ivVbeanChargeConfirmOrderWechatPay == null) {
        break missingId;
      }

      id = R.id.ll_count;
      LinearLayoutCompat llCount = ViewBindings.findChildViewById(rootView, id);
      if (llCount == null) {
        break missingId;
      }

      id = R.id.ll_vbean_charge_confirm_order_alipay;
      LinearLayout llVbeanChargeConfirmOrderAlipay = ViewBindings.findChildViewById(rootView, id);
      if (llVbeanChargeConfirmOrderAlipay == null) {
        break missingId;
      }

      id = R.id.ll_vbean_charge_confirm_order_wechat;
      LinearLayout llVbeanChargeConfirmOrderWechat = ViewBindings.findChildViewById(rootView, id);
      if (llVbeanChargeConfirmOrderWechat == null) {
        break missingId;
      }

      // A view with this id that is not a NumberEditView fails the implicit cast on assignment
      // with ClassCastException, before the null check runs.
      id = R.id.number_editor;
      NumberEditView numberEditor = ViewBindings.findChildViewById(rootView, id);
      if (numberEditor == null) {
        break missingId;
      }

      id = R.id.tv_agree;
      AppCompatTextView tvAgree = ViewBindings.findChildViewById(rootView, id);
      if (tvAgree == null) {
        break missingId;
      }

      id = R.id.tv_min;
      TextView tvMin = ViewBindings.findChildViewById(rootView, id);
      if (tvMin == null) {
        break missingId;
      }

      id = R.id.tv_vbean_charge_confirm_order_action;
      TextView tvVbeanChargeConfirmOrderAction = ViewBindings.findChildViewById(rootView, id);
      if (tvVbeanChargeConfirmOrderAction == null) {
        break missingId;
      }

      id = R.id.tv_vbean_charge_confirm_order_balance_value;
      // The balance, count, gift and price values are plain TextViews; bind only finds them and
      // sets no text.
      TextView tvVbeanChargeConfirmOrderBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvVbeanChargeConfirmOrderBalanceValue == null) {
        break missingId;
      }

      id = R.id.tv_vbean_charge_confirm_order_count_value;
      TextView tvVbeanChargeConfirmOrderCountValue = ViewBindings.findChildViewById(rootView, id);
      if (tvVbeanChargeConfirmOrderCountValue == null) {
        break missingId;
      }

      id = R.id.tv_vbean_charge_confirm_order_gift_value;
      TextView tvVbeanChargeConfirmOrderGiftValue = ViewBindings.findChildViewById(rootView, id);
      if (tvVbeanChargeConfirmOrderGiftValue == null) {
        break missingId;
      }

      id = R.id.tv_vbean_charge_confirm_order_price;
      TextView tvVbeanChargeConfirmOrderPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvVbeanChargeConfirmOrderPrice == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; the cast of rootView comes last, so a
      // missing view is reported before a wrong root type.
      return new DialogVbeanChargeConfirmPayBinding((ConstraintLayout) rootView, cbAgreement,
          ivVbeanChargeConfirmOrderAlipay, ivVbeanChargeConfirmOrderWechatPay, llCount,
          llVbeanChargeConfirmOrderAlipay, llVbeanChargeConfirmOrderWechat, numberEditor, tvAgree,
          tvMin, tvVbeanChargeConfirmOrderAction, tvVbeanChargeConfirmOrderBalanceValue,
          tvVbeanChargeConfirmOrderCountValue, tvVbeanChargeConfirmOrderGiftValue,
          tvVbeanChargeConfirmOrderPrice);
    }
    // For a missing tv_min, the message ends with a package:id/tv_min name rather than the bare
    // integer id.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id appears, because the later lookups never ran.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
