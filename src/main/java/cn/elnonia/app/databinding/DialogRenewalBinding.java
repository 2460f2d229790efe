/*
 * Finds the views of the dialog_renewal layout once and keeps them in final fields, so dialog code
 * reads typed references instead of searching the view tree. Both inflate overloads end in bind,
 * which looks up all twenty-one child ids in a fixed order and calls the private constructor only
 * after every lookup succeeds, so no instance exists with a missing view. The root must be a
 * ConstraintLayout, and bind casts it only after the lookups pass. The references never change
 * after construction, and the class keeps no other state.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of dialog_renewal. Once bind returns, every non-null field holds its view.
 */
public final class DialogRenewalBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field below is assigned once by the constructor, with a view that bind has
   * already checked for null.
   */
  @NonNull
  public final CheckBox cbAgreement;

  @NonNull
  public final ConstraintLayout clPayNow;

  @NonNull
  public final AppCompatImageView ivAlipay;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final AppCompatImageView ivWeixin;

  @NonNull
  public final LinearLayoutCompat llAlipay;

  @NonNull
  public final LinearLayoutCompat llCoupon;

  @NonNull
  public final LinearLayout llRenewPlanFooter;

  @NonNull
  public final LinearLayoutCompat llWeixin;

  @NonNull
  public final RecyclerView rvRenew;

  @NonNull
  public final AppCompatTextView tvAgree;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final AppCompatTextView tvCoupon;

  @NonNull
  public final TextView tvPayBarMethod;

  @NonNull
  public final AppCompatTextView tvPayable;

  @NonNull
  public final AppCompatTextView tvPerPrice;

  @NonNull
  public final TextView tvRenewSectionDevices;

  @NonNull
  public final TextView tvRenewSubtitle;

  @NonNull
  public final AppCompatTextView tvTotal;

  @NonNull
  public final TextView tvType;

  /**
   * Private, so bind is the only way to build an instance; the arguments come in the same order as
   * the lookups in bind.
   */
  private DialogRenewalBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox cbAgreement,
      @NonNull ConstraintLayout clPayNow, @NonNull AppCompatImageView ivAlipay,
      @NonNull ImageView ivClose, @NonNull AppCompatImageView ivWeixin,
      @NonNull LinearLayoutCompat llAlipay, @NonNull LinearLayoutCompat llCoupon,
      @NonNull LinearLayout llRenewPlanFooter, @NonNull LinearLayoutCompat llWeixin,
      @NonNull RecyclerView rvRenew, @NonNull AppCompatTextView tvAgree, @NonNull TextView tvAmount,
      @NonNull TextView tvCount, @NonNull AppCompatTextView tvCoupon,
      @NonNull TextView tvPayBarMethod, @NonNull AppCompatTextView tvPayable,
      @NonNull AppCompatTextView tvPerPrice, @NonNull TextView tvRenewSectionDevices,
      @NonNull TextView tvRenewSubtitle, @NonNull AppCompatTextView tvTotal,
      @NonNull TextView tvType) {
    this.rootView = rootView;
    this.cbAgreement = cbAgreement;
    this.clPayNow = clPayNow;
    this.ivAlipay = ivAlipay;
    this.ivClose = ivClose;
    this.ivWeixin = ivWeixin;
    this.llAlipay = llAlipay;
    this.llCoupon = llCoupon;
    this.llRenewPlanFooter = llRenewPlanFooter;
    this.llWeixin = llWeixin;
    this.rvRenew = rvRenew;
    this.tvAgree = tvAgree;
    this.tvAmount = tvAmount;
    this.tvCount = tvCount;
    this.tvCoupon = tvCoupon;
    this.tvPayBarMethod = tvPayBarMethod;
    this.tvPayable = tvPayable;
    this.tvPerPrice = tvPerPrice;
    this.tvRenewSectionDevices = tvRenewSectionDevices;
    this.tvRenewSubtitle = tvRenewSubtitle;
    this.tvTotal = tvTotal;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRenewalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRenewalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_renewal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRenewalBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labelled block lets every failed lookup jump to the one error path below with id still
    // holding the id that failed, so the code after the block runs only on failure.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss: if both cb_agreement and
      // tv_type are absent, only cb_agreement is reported.
      id = R.id.cb_agreement;
      // The lookup result is assigned with its declared type, so a view of another class under
      // this id fails with ClassCastException here rather than at first use.
      CheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.cl_pay_now;
      ConstraintLayout clPayNow = ViewBindings.findChildViewById(rootView, id);
      if (clPayNow == null) {
        break missingId;
      }

      id = R.id.iv_alipay;
      AppCompatImageView ivAlipay = ViewBindings.findChildViewById(rootView, id);
      if (ivAlipay == null) {
        break missingId;
      }

      // This id is written in camel case, unlike most ids here, so the layout must use ivClose
      // exactly, and an error for it names id/ivClose.
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_weixin;
      AppCompatImageView ivWeixin = ViewBindings.findChildViewById(rootView, id);
      if (ivWeixin == null) {
        break missingId;
      }

      id = R.id.ll_alipay;
      LinearLayoutCompat llAlipay = ViewBindings.findChildViewById(rootView, id);
      if (llAlipay == null) {
        break missingId;
      }

      id = R.id.ll_coupon;
      LinearLayoutCompat llCoupon = ViewBindings.findChildViewById(rootView, id);
      if (llCoupon == null) {
        break missingId;
      }

      id = R.id.ll_renew_plan_footer;
      LinearLayout llRenewPlanFooter = ViewBindings.findChildViewById(rootView, id);
      if (llRenewPlanFooter == null) {
        break missingId;
      }

      id = R.id.ll_weixin;
      LinearLayoutCompat llWeixin = ViewBindings.findChildViewById(rootView, id);
      if (llWeixin == null) {
        break missingId;
      }

      id = R.id.rv_renew;
      RecyclerView rvRenew = ViewBindings.findChildViewById(rootView, id);
      if (rvRenew == null) {
        break missingId;
      }

      id = R.id.tv_agree;
      AppCompatTextView tvAgree = ViewBindings.findChildViewById(rootView, id);
      if (tvAgree == null) {
        break missingId;
      }

      id = R.id.tv_amount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvCoupon;
      AppCompatTextView tvCoupon = ViewBindings.findChildViewById(rootView, id);
      if (tvCoupon == null) {
        break missingId;
      }

      id = R.id.tv_pay_bar_method;
      TextView tvPayBarMethod = ViewBindings.findChildViewById(rootView, id);
      if (tvPayBarMethod == null) {
        break missingId;
      }

      id = R.id.tv_payable;
      AppCompatTextView tvPayable = ViewBindings.findChildViewById(rootView, id);
      if (tvPayable == null) {
        break missingId;
      }

      id = R.id.tv_per_price;
      AppCompatTextView tvPerPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPerPrice == null) {
        break missingId;
      }

      id = R.id.tv_renew_section_devices;
      TextView tvRenewSectionDevices = ViewBindings.findChildViewById(rootView, id);
      if (tvRenewSectionDevices == null) {
        break missingId;
      }

      id = R.id.tv_renew_subtitle;
      TextView tvRenewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRenewSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_total;
      AppCompatTextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      // The cast of rootView happens only after all lookups succeed, so a root that is not a
      // ConstraintLayout throws ClassCastException rather than the missing-view error.
      return new DialogRenewalBinding((ConstraintLayout) rootView, cbAgreement, clPayNow, ivAlipay,
          ivClose, ivWeixin, llAlipay, llCoupon, llRenewPlanFooter, llWeixin, rvRenew, tvAgree,
          tvAmount, tvCount, tvCoupon, tvPayBarMethod, tvPayable, tvPerPrice, tvRenewSectionDevices,
          tvRenewSubtitle, tvTotal, tvType);
    }
    // getResourceName turns the numeric id into a package:type/entry string; for example, a
    // missing cl_pay_now gives a name ending in id/cl_pay_now.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning null, which keeps the @NonNull return
    // of bind; callers that want to tolerate a missing view must catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
