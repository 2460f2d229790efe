/*
 * Holds typed references to the views of the popup_combo_purchase_detail layout, so callers can
 * reach them without their own lookups. Either inflate overload inflates the layout and hands the
 * root to bind. bind looks up twenty-five child ids in a fixed order and passes every view it
 * finds to the private constructor. The resulting object only keeps those references in final
 * fields and exposes the root through getRoot. A layout that lacks any of the ids makes bind throw
 * rather than return a partly filled binding.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class PopupComboPurchaseDetailBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot; bind casts the view it receives to
   * LinearLayout, so a layout whose root has another type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public view field below, this is final and never null in a built binding, because
   * bind reaches the constructor only after each lookup returned a view.
   */
  @NonNull
  public final ConstraintLayout btnConfirm;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final ImageView ivAlipayCheck;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivGoodIcon;

  @NonNull
  public final ImageView ivWechatCheck;

  @NonNull
  public final LinearLayout layoutAlipay;

  @NonNull
  public final LinearLayout layoutCoupon;

  @NonNull
  public final LinearLayout layoutGoodPrice;

  @NonNull
  public final LinearLayout layoutGoodTitle;

  @NonNull
  public final LinearLayout layoutWechat;

  @NonNull
  public final RecyclerView rvPackageList;

  @NonNull
  public final TextView tvAmountValue;

  @NonNull
  public final TextView tvCountValue;

  @NonNull
  public final TextView tvCoupon;

  @NonNull
  public final TextView tvDeviceCountValue;

  @NonNull
  public final TextView tvMinus;

  @NonNull
  public final TextView tvModelValue;

  @NonNull
  public final TextView tvPackageValue;

  @NonNull
  public final TextView tvPayAmount;

  @NonNull
  public final TextView tvPayChannel;

  @NonNull
  public final TextView tvPlus;

  @NonNull
  public final TextView tvUnitPriceValue;

  @NonNull
  public final TextView tvVersionLabel;

  @NonNull
  public final TextView tvVersionValue;

  /**
   * Private, so an instance exists only through bind, which supplies every argument from its
   * lookups. The parameter order must match the argument order in bind's return statement: many
   * neighbours share the TextView or ImageView type, so a swap would still compile yet wire the
   * wrong view.
   */
  private PopupComboPurchaseDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout btnConfirm, @NonNull NestedScrollView contentScroll,
      @NonNull ImageView ivAlipayCheck, @NonNull ImageView ivClose, @NonNull ImageView ivGoodIcon,
      @NonNull ImageView ivWechatCheck, @NonNull LinearLayout layoutAlipay,
      @NonNull LinearLayout layoutCoupon, @NonNull LinearLayout layoutGoodPrice,
      @NonNull LinearLayout layoutGoodTitle, @NonNull LinearLayout layoutWechat,
      @NonNull RecyclerView rvPackageList, @NonNull TextView tvAmountValue,
      @NonNull TextView tvCountValue, @NonNull TextView tvCoupon,
      @NonNull TextView tvDeviceCountValue, @NonNull TextView tvMinus,
      @NonNull TextView tvModelValue, @NonNull TextView tvPackageValue,
      @NonNull TextView tvPayAmount, @NonNull TextView tvPayChannel, @NonNull TextView tvPlus,
      @NonNull TextView tvUnitPriceValue, @NonNull TextView tvVersionLabel,
      @NonNull TextView tvVersionValue) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.contentScroll = contentScroll;
    this.ivAlipayCheck = ivAlipayCheck;
    this.ivClose = ivClose;
    this.ivGoodIcon = ivGoodIcon;
    this.ivWechatCheck = ivWechatCheck;
    this.layoutAlipay = layoutAlipay;
    this.layoutCoupon = layoutCoupon;
    this.layoutGoodPrice = layoutGoodPrice;
    this.layoutGoodTitle = layoutGoodTitle;
    this.layoutWechat = layoutWechat;
    this.rvPackageList = rvPackageList;
    this.tvAmountValue = tvAmountValue;
    this.tvCountValue = tvCountValue;
    this.tvCoupon = tvCoupon;
    this.tvDeviceCountValue = tvDeviceCountValue;
    this.tvMinus = tvMinus;
    this.tvModelValue = tvModelValue;
    this.tvPackageValue = tvPackageValue;
    this.tvPayAmount = tvPayAmount;
    this.tvPayChannel = tvPayChannel;
    this.tvPlus = tvPlus;
    this.tvUnitPriceValue = tvUnitPriceValue;
    this.tvVersionLabel = tvVersionLabel;
    this.tvVersionValue = tvVersionValue;
  }

  /**
   * Returns the root narrowed to LinearLayout, a covariant return the ViewBinding interface
   * allows, so callers can use LinearLayout methods without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attaching, so the root is inflated detached and gets no layout params
   * from a parent.
   */
  @NonNull
  public static PopupComboPurchaseDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is then called on it. When
   * it is false, a parent, if given, only shapes the layout params the inflater creates.
   */
  @NonNull
  public static PopupComboPurchaseDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand below. This way the
    // view passed to bind is the inflated layout itself, not the parent that LayoutInflater
    // returns when it attaches.
    View root = inflater.inflate(R.layout.popup_combo_purchase_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupComboPurchaseDetailBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The only normal exit is the return at the end of the block. For example, if btnConfirm and
    // contentScroll are found but ivAlipayCheck is not, id holds R.id.ivAlipayCheck when the break
    // runs, and the later lookups are never tried.
    missingId: {
      id = R.id.btnConfirm;
      // ViewBindings.findChildViewById searches the views beneath rootView, not rootView itself,
      // and yields null when none of them has the id.
      ConstraintLayout btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.ivAlipayCheck;
      ImageView ivAlipayCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivAlipayCheck == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivGoodIcon;
      ImageView ivGoodIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGoodIcon == null) {
        break missingId;
      }

      id = R.id.ivWechatCheck;
      ImageView ivWechatCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivWechatCheck == null) {
        break missingId;
      }

      id = R.id.layoutAlipay;
      LinearLayout layoutAlipay = ViewBindings.findChildViewById(rootView, id);
      if (layoutAlipay == null) {
        break missingId;
      }

      id = R.id.layoutCoupon;
      LinearLayout layoutCoupon = ViewBindings.findChildViewById(rootView, id);
      if (layoutCoupon == null) {
        break missingId;
      }

      id = R.id.layoutGoodPrice;
      LinearLayout layoutGoodPrice = ViewBindings.findChildViewById(rootView, id);
      if (layoutGoodPrice == null) {
        break missingId;
      }

      id = R.id.layoutGoodTitle;
      LinearLayout layoutGoodTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutGoodTitle == null) {
        break missingId;
      }

      id = R.id.layoutWechat;
      LinearLayout layoutWechat = ViewBindings.findChildViewById(rootView, id);
      if (layoutWechat == null) {
        break missingId;
      }

      id = R.id.rvPackageList;
      RecyclerView rvPackageList = ViewBindings.findChildViewById(rootView, id);
      if (rvPackageList == null) {
        break missingId;
      }

      id = R.id.tvAmountValue;
      TextView tvAmountValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountValue == null) {
        break missingId;
      }

      id = R.id.tvCountValue;
      TextView tvCountValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCountValue == null) {
        break missingId;
      }

      id = R.id.tvCoupon;
      TextView tvCoupon = ViewBindings.findChildViewById(rootView, id);
      if (tvCoupon == null) {
        break missingId;
      }

      id = R.id.tvDeviceCountValue;
      TextView tvDeviceCountValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceCountValue == null) {
        break missingId;
      }

      id = R.id.tvMinus;
      TextView tvMinus = ViewBindings.findChildViewById(rootView, id);
      if (tvMinus == null) {
        break missingId;
      }

      id = R.id.tvModelValue;
      TextView tvModelValue = ViewBindings.findChildViewById(rootView, id);
      if (tvModelValue == null) {
        break missingId;
      }

      id = R.id.tvPackageValue;
      TextView tvPackageValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageValue == null) {
        break missingId;
      }

      id = R.id.tvPayAmount;
      TextView tvPayAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvPayAmount == null) {
        break missingId;
      }

      id = R.id.tvPayChannel;
      TextView tvPayChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvPayChannel == null) {
        break missingId;
      }

      id = R.id.tvPlus;
      TextView tvPlus = ViewBindings.findChildViewById(rootView, id);
      if (tvPlus == null) {
        break missingId;
      }

      id = R.id.tvUnitPriceValue;
      TextView tvUnitPriceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvUnitPriceValue == null) {
        break missingId;
      }

      id = R.id.tvVersionLabel;
      TextView tvVersionLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionLabel == null) {
        break missingId;
      }

      id = R.id.tvVersionValue;
      TextView tvVersionValue = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionValue == null) {
        break missingId;
      }

      // Reached only when all twenty-five lookups succeeded; the cast assumes the layout's root is
      // a LinearLayout.
      return new PopupComboPurchaseDetailBinding((LinearLayout) rootView, btnConfirm, contentScroll,
          ivAlipayCheck, ivClose, ivGoodIcon, ivWechatCheck, layoutAlipay, layoutCoupon,
          layoutGoodPrice, layoutGoodTitle, layoutWechat, rvPackageList, tvAmountValue, tvCountValue,
          tvCoupon, tvDeviceCountValue, tvMinus, tvModelValue, tvPackageValue, tvPayAmount,
          tvPayChannel, tvPlus, tvUnitPriceValue, tvVersionLabel, tvVersionValue);
    }
    // getResourceName turns the numeric id into its full resource name, for example one ending in
    // id/ivClose, so the message names the missing view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is returned on this path, so callers never receive a binding with absent views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
