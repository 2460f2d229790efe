/*
 * Inflates the popup_cvm_create layout and holds typed references to 46 of its child views plus
 * its ConstraintLayout root. Both inflate overloads end in bind, which looks up every required id
 * under the root and passes the found views to the private constructor; that is the only path that
 * creates an instance. The first lookup that fails stops bind and throws a NullPointerException
 * naming the missing id, so a returned binding never holds a null field. Every field is final and
 * set once, so the references stay fixed for the life of the binding even if the view tree later
 * changes.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;
import cn.elnonia.app.widget.NumberEditView;

import com.lxj.androidktx.widget.ShapeImageView;

/**
 * Implements ViewBinding so generic code can reach the inflated tree through getRoot alone;
 * callers obtain instances through inflate or bind, never directly.
 */
public final class PopupCvmCreateBinding implements ViewBinding {
  /**
   * The same object that bind received, cast to ConstraintLayout; it is kept private and exposed
   * only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView appCompatTextView;

  @NonNull
  public final AppCompatButton btnConfirm;

  @NonNull
  public final CheckBox cbAgreement;

  @NonNull
  public final ConstraintLayout clPayNow;

  @NonNull
  public final AppCompatTextView configName;

  /**
   * Typed as plain View, so any view class under this id satisfies the lookup, but only View
   * methods are available without a cast.
   */
  @NonNull
  public final View divide;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView ivAlipay;

  @NonNull
  public final ImageView ivClosePay;

  @NonNull
  public final ShapeImageView ivGoodBg;

  @NonNull
  public final ImageView ivGoodIcon;

  @NonNull
  public final AppCompatImageView ivWeixin;

  @NonNull
  public final AppCompatImageView ivYundou;

  @NonNull
  public final AppCompatImageView ivYundou1;

  @NonNull
  public final LinearLayout llAgreement;

  @NonNull
  public final LinearLayoutCompat llAlipay;

  @NonNull
  public final LinearLayoutCompat llAmount;

  @NonNull
  public final LinearLayoutCompat llBody;

  @NonNull
  public final LinearLayoutCompat llCount;

  @NonNull
  public final LinearLayoutCompat llCoupon;

  @NonNull
  public final LinearLayoutCompat llGroup;

  @NonNull
  public final LinearLayoutCompat llTotal;

  @NonNull
  public final LinearLayoutCompat llVmCount;

  @NonNull
  public final LinearLayoutCompat llWeixin;

  /**
   * Typed ConstraintLayout, not LinearLayoutCompat like the other ll fields, so the lookup
   * succeeds only if the layout declares a ConstraintLayout under this id.
   */
  @NonNull
  public final ConstraintLayout llYundou;

  @NonNull
  public final NumberEditView numberEditor;

  /**
   * A ConstraintLayout Group is itself a View subclass, which is why it can be found by id like
   * the other children; in ConstraintLayout it applies its visibility to the views it references.
   */
  @NonNull
  public final Group pricesGroup;

  /**
   * The binding sets neither an adapter nor a layout manager, so the caller must supply both
   * before this list can show any rows.
   */
  @NonNull
  public final RecyclerView rvRenew;

  @NonNull
  public final AppCompatTextView tvAgree;

  @NonNull
  public final AppCompatTextView tvAmount;

  @NonNull
  public final AppCompatTextView tvCoupon;

  @NonNull
  public final AppCompatTextView tvDiscount1;

  @NonNull
  public final AppCompatTextView tvDiscount2;

  @NonNull
  public final TextView tvGoCharge;

  @NonNull
  public final TextView tvGoodName;

  @NonNull
  public final AppCompatTextView tvGroup;

  @NonNull
  public final AppCompatTextView tvMaxCount;

  @NonNull
  public final TextView tvPayOrderTitle;

  @NonNull
  public final AppCompatTextView tvPayTitle;

  @NonNull
  public final AppCompatTextView tvPayable;

  @NonNull
  public final AppCompatTextView tvPerPrice;

  @NonNull
  public final AppCompatTextView tvTotal;

  @NonNull
  public final AppCompatTextView tvTotalTip;

  @NonNull
  public final AppCompatTextView tvVmCount;

  @NonNull
  public final AppCompatTextView tvYundou;

  @NonNull
  public final TextView tvYundouBalance;

  /**
   * Private, so every instance comes from bind after all lookups succeeded. Many parameters share
   * a type (for example, the run of AppCompatTextView ones), so swapping two of them here or at
   * the call in bind still compiles and silently wires a field to the wrong view; the order must
   * match the call exactly.
   */
  private PopupCvmCreateBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView appCompatTextView, @NonNull AppCompatButton btnConfirm,
      @NonNull CheckBox cbAgreement, @NonNull ConstraintLayout clPayNow,
      @NonNull AppCompatTextView configName, @NonNull View divide, @NonNull View divider,
      @NonNull AppCompatImageView ivAlipay, @NonNull ImageView ivClosePay,
      @NonNull ShapeImageView ivGoodBg, @NonNull ImageView ivGoodIcon,
      @NonNull AppCompatImageView ivWeixin, @NonNull AppCompatImageView ivYundou,
      @NonNull AppCompatImageView ivYundou1, @NonNull LinearLayout llAgreement,
      @NonNull LinearLayoutCompat llAlipay, @NonNull LinearLayoutCompat llAmount,
      @NonNull LinearLayoutCompat llBody, @NonNull LinearLayoutCompat llCount,
      @NonNull LinearLayoutCompat llCoupon, @NonNull LinearLayoutCompat llGroup,
      @NonNull LinearLayoutCompat llTotal, @NonNull LinearLayoutCompat llVmCount,
      @NonNull LinearLayoutCompat llWeixin, @NonNull ConstraintLayout llYundou,
      @NonNull NumberEditView numberEditor, @NonNull Group pricesGroup,
      @NonNull RecyclerView rvRenew, @NonNull AppCompatTextView tvAgree,
      @NonNull AppCompatTextView tvAmount, @NonNull AppCompatTextView tvCoupon,
      @NonNull AppCompatTextView tvDiscount1, @NonNull AppCompatTextView tvDiscount2,
      @NonNull TextView tvGoCharge, @NonNull TextView tvGoodName, @NonNull AppCompatTextView tvGroup,
      @NonNull AppCompatTextView tvMaxCount, @NonNull TextView tvPayOrderTitle,
      @NonNull AppCompatTextView tvPayTitle, @NonNull AppCompatTextView tvPayable,
      @NonNull AppCompatTextView tvPerPrice, @NonNull AppCompatTextView tvTotal,
      @NonNull AppCompatTextView tvTotalTip, @NonNull AppCompatTextView tvVmCount,
      @NonNull AppCompatTextView tvYundou, @NonNull TextView tvYundouBalance) {
    // Plain field assignments with no side effects, so their order carries no meaning.
    this.rootView = rootView;
    this.appCompatTextView = appCompatTextView;
    this.btnConfirm = btnConfirm;
    this.cbAgreement = cbAgreement;
    this.clPayNow = clPayNow;
    this.configName = configName;
    this.divide = divide;
    this.divider = divider;
    this.ivAlipay = ivAlipay;
    this.ivClosePay = ivClosePay;
    this.ivGoodBg = ivGoodBg;
    this.ivGoodIcon = ivGoodIcon;
    this.ivWeixin = ivWeixin;
    this.ivYundou = ivYundou;
    this.ivYundou1 = ivYundou1;
    this.llAgreement = llAgreement;
    this.llAlipay = llAlipay;
    this.llAmount = llAmount;
    this.llBody = llBody;
    this.llCount = llCount;
    this.llCoupon = llCoupon;
    this.llGroup = llGroup;
    this.llTotal = llTotal;
    this.llVmCount = llVmCount;
    this.llWeixin = llWeixin;
    this.llYundou = llYundou;
    this.numberEditor = numberEditor;
    this.pricesGroup = pricesGroup;
    this.rvRenew = rvRenew;
    this.tvAgree = tvAgree;
    this.tvAmount = tvAmount;
    this.tvCoupon = tvCoupon;
    this.tvDiscount1 = tvDiscount1;
    this.tvDiscount2 = tvDiscount2;
    this.tvGoCharge = tvGoCharge;
    this.tvGoodName = tvGoodName;
    this.tvGroup = tvGroup;
    this.tvMaxCount = tvMaxCount;
    this.tvPayOrderTitle = tvPayOrderTitle;
    this.tvPayTitle = tvPayTitle;
    this.tvPayable = tvPayable;
    this.tvPerPrice = tvPerPrice;
    this.tvTotal = tvTotal;
    this.tvTotalTip = tvTotalTip;
    this.tvVmCount = tvVmCount;
    this.tvYundou = tvYundou;
    this.tvYundouBalance = tvYundouBalance;
  }

  /**
   * Returns the root ConstraintLayout on every call; the binding creates nothing here and does not
   * manage the view's lifecycle.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form for content that will be attached elsewhere later, for example a popup's
   * container.
   */
  @NonNull
  public static PopupCvmCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater has no parent to build LayoutParams from, so the layout_*
    // attributes on the layout's root are not applied until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
   * view.
   */
  @NonNull
  public static PopupCvmCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always passed as false even when the caller asked to attach. With true,
    // LayoutInflater would return the parent instead of the layout's own root, and bind would then
    // search from the wrong view. Passing parent still lets the inflater build matching
    // LayoutParams for the root.
    View root = inflater.inflate(R.layout.popup_cvm_create, parent, false);
    // Attaching is done by hand so that root keeps pointing at the inflated layout's own root,
    // whichever way the flag is set.
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookups run on the freshly inflated tree, so an id absent from popup_cvm_create surfaces
    // here as the exception thrown by bind.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout whose descendants carry every id below; otherwise the
   * final cast throws ClassCastException or a lookup fails with the NullPointerException at the
   * end. Each found view is also cast to its declared type on assignment, so a view of the wrong
   * class under a known id throws ClassCastException.
   */
  @NonNull
  public static PopupCvmCreateBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name below.
    int id;
    // The labeled block has two exits: the return after the last lookup, or a break that jumps to
    // the error code after the block with id still holding the lookup that failed. For example, if
    // btn_confirm is absent, the first lookup succeeds, the second sets id to R.id.btn_confirm and
    // breaks, and the message names that id.
    missingId: {
      id = R.id.appCompatTextView;
      // findChildViewById searches rootView's descendants for the id and returns null when none
      // matches; only the null check below decides whether to go on.
      AppCompatTextView appCompatTextView = ViewBindings.findChildViewById(rootView, id);
      if (appCompatTextView == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      AppCompatButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.cb_agreement;
      CheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.cl_pay_now;
      ConstraintLayout clPayNow = ViewBindings.findChildViewById(rootView, id);
      if (clPayNow == null) {
        break missingId;
      }

      id = R.id.configName;
      AppCompatTextView configName = ViewBindings.findChildViewById(rootView, id);
      if (configName == null) {
        break missingId;
      }

      id = R.id.divide;
      // Any view class is accepted here, so this lookup fails only if the id is missing entirely.
      View divide = ViewBindings.findChildViewById(rootView, id);
      if (divide == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_alipay;
      AppCompatImageView ivAlipay = ViewBindings.findChildViewById(rootView, id);
      if (ivAlipay == null) {
        break missingId;
      }

      id = R.id.iv_close_pay;
      ImageView ivClosePay = ViewBindings.findChildViewById(rootView, id);
      if (ivClosePay == null) {
        break missingId;
      }

      id = R.id.iv_good_bg;
      ShapeImageView ivGoodBg = ViewBindings.findChildViewById(rootView, id);
      if (ivGoodBg == null) {
        break missingId;
      }

      id = R.id.iv_good_icon;
      ImageView ivGoodIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGoodIcon == null) {
        break missingId;
      }

      id = R.id.iv_weixin;
      AppCompatImageView ivWeixin = ViewBindings.findChildViewById(rootView, id);
      if (ivWeixin == null) {
        break missingId;
      }

      id = R.id.iv_yundou;
      AppCompatImageView ivYundou = ViewBindings.findChildViewById(rootView, id);
      if (ivYundou == null) {
        break missingId;
      }

      id = R.id.iv_yundou1;
      AppCompatImageView ivYundou1 = ViewBindings.findChildViewById(rootView, id);
      if (ivYundou1 == null) {
        break missingId;
      }

      id = R.id.ll_agreement;
      LinearLayout llAgreement = ViewBindings.findChildViewById(rootView, id);
      if (llAgreement == null) {
        break missingId;
      }

      id = R.id.ll_alipay;
      LinearLayoutCompat llAlipay = ViewBindings.findChildViewById(rootView, id);
      if (llAlipay == null) {
        break missingId;
      }

      id = R.id.ll_amount;
      LinearLayoutCompat llAmount = ViewBindings.findChildViewById(rootView, id);
      if (llAmount == null) {
        break missingId;
      }

      id = R.id.ll_body;
      LinearLayoutCompat llBody = ViewBindings.findChildViewById(rootView, id);
      if (llBody == null) {
        break missingId;
      }

      id = R.id.ll_count;
      LinearLayoutCompat llCount = ViewBindings.findChildViewById(rootView, id);
      if (llCount == null) {
        break missingId;
      }

      id = R.id.ll_coupon;
      LinearLayoutCompat llCoupon = ViewBindings.findChildViewById(rootView, id);
      if (llCoupon == null) {
        break missingId;
      }

      id = R.id.ll_group;
      LinearLayoutCompat llGroup = ViewBindings.findChildViewById(rootView, id);
      if (llGroup == null) {
        break missingId;
      }

      id = R.id.ll_total;
      LinearLayoutCompat llTotal = ViewBindings.findChildViewById(rootView, id);
      if (llTotal == null) {
        break missingId;
      }

      id = R.id.ll_vm_count;
      LinearLayoutCompat llVmCount = ViewBindings.findChildViewById(rootView, id);
      if (llVmCount == null) {
        break missingId;
      }

      id = R.id.ll_weixin;
      LinearLayoutCompat llWeixin = ViewBindings.findChildViewById(rootView, id);
      if (llWeixin == null) {
        break missingId;
      }

      id = R.id.ll_yundou;
      // The result is cast to ConstraintLayout, so a LinearLayoutCompat placed under this id would
      // throw ClassCastException rather than take the missing-view path.
      ConstraintLayout llYundou = ViewBindings.findChildViewById(rootView, id);
      if (llYundou == null) {
        break missingId;
      }

      id = R.id.number_editor;
      NumberEditView numberEditor = ViewBindings.findChildViewById(rootView, id);
      if (numberEditor == null) {
        break missingId;
      }

      id = R.id.pricesGroup;
      // Group is found like any other child view because it is a View subclass in the hierarchy.
      Group pricesGroup = ViewBindings.findChildViewById(rootView, id);
      if (pricesGroup == null) {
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
      AppCompatTextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tv_coupon;
      AppCompatTextView tvCoupon = ViewBindings.findChildViewById(rootView, id);
      if (tvCoupon == null) {
        break missingId;
      }

      id = R.id.tv_discount1;
      AppCompatTextView tvDiscount1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount1 == null) {
        break missingId;
      }

      id = R.id.tv_discount2;
      AppCompatTextView tvDiscount2 = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount2 == null) {
        break missingId;
      }

      id = R.id.tv_go_charge;
      TextView tvGoCharge = ViewBindings.findChildViewById(rootView, id);
      if (tvGoCharge == null) {
        break missingId;
      }

      id = R.id.tv_good_name;
      TextView tvGoodName = ViewBindings.findChildViewById(rootView, id);
      if (tvGoodName == null) {
        break missingId;
      }

      id = R.id.tv_group;
      AppCompatTextView tvGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvGroup == null) {
        break missingId;
      }

      id = R.id.tv_max_count;
      AppCompatTextView tvMaxCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxCount == null) {
        break missingId;
      }

      id = R.id.tv_pay_order_title;
      TextView tvPayOrderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPayOrderTitle == null) {
        break missingId;
      }

      id = R.id.tv_pay_title;
      AppCompatTextView tvPayTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPayTitle == null) {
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

      id = R.id.tv_total;
      AppCompatTextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      id = R.id.tv_total_tip;
      AppCompatTextView tvTotalTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTip == null) {
        break missingId;
      }

      id = R.id.tv_vm_count;
      AppCompatTextView tvVmCount = ViewBindings.findChildViewById(rootView, id);
      if (tvVmCount == null) {
        break missingId;
      }

      id = R.id.tv_yundou;
      AppCompatTextView tvYundou = ViewBindings.findChildViewById(rootView, id);
      if (tvYundou == null) {
        break missingId;
      }

      id = R.id.tv_yundou_balance;
      // This is the last lookup; reaching past it means every field has a non-null view.
      TextView tvYundouBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvYundouBalance == null) {
        break missingId;
      }

      // The cast relies on the precondition that the layout's root element is a ConstraintLayout;
      // the arguments must stay in constructor order.
      return new PopupCvmCreateBinding((ConstraintLayout) rootView, appCompatTextView, btnConfirm,
          cbAgreement, clPayNow, configName, divide, divider, ivAlipay, ivClosePay, ivGoodBg,
          ivGoodIcon, ivWeixin, ivYundou, ivYundou1, llAgreement, llAlipay, llAmount, llBody,
          llCount, llCoupon, llGroup, llTotal, llVmCount, llWeixin, llYundou, numberEditor,
          pricesGroup, rvRenew, tvAgree, tvAmount, tvCoupon, tvDiscount1, tvDiscount2, tvGoCharge,
          tvGoodName, tvGroup, tvMaxCount, tvPayOrderTitle, tvPayTitle, tvPayable, tvPerPrice,
          tvTotal, tvTotalTip, tvVmCount, tvYundou, tvYundouBalance);
    }
    // Reached only through a break; getResourceName turns the failed id into its full resource
    // name so the message says which view is absent rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException, not a custom type, is what callers of bind or inflate will see when
    // the layout lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
