/*
 * Binds the combo layout's view tree to typed references, so callers reach each named view through
 * a field instead of their own findViewById calls. A caller either inflates the layout through one
 * of the two inflate methods or passes an already inflated root to bind. Both paths end in bind,
 * which looks up every required id beneath the root. Only when all are found does it call the
 * private constructor, which stores them in public final fields next to the root that getRoot
 * returns. A missing id stops binding with a NullPointerException naming that id, so a returned
 * binding holds a non-null reference in every field.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import cn.elnonia.app.widget.NumberEditView;

/**
 * Implements ViewBinding by returning the stored LinearLayout from getRoot. The class is final and
 * its constructor private, so bind is the only way to obtain an instance, and every instance went
 * through bind's checks.
 */
public final class LayoutComboFragmentBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed only through getRoot. bind fills it by
   * casting the passed view to LinearLayout, so a root of any other type fails there with a
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView appCompatTextView;

  @NonNull
  public final CheckBox cbAgreement;

  @NonNull
  public final ConstraintLayout clPayNow;

  /**
   * Typed as plain View, so whatever widget class carries R.id.divider binds here without a cast
   * failure; only View methods are reachable without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView ivAlipay;

  /**
   * Declared as ImageView rather than AppCompatImageView like its neighbours. A field's declared
   * type must be the inflated view's class or a supertype of it, otherwise the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final ImageView ivLimitTimeDiscount;

  @NonNull
  public final AppCompatImageView ivWeixin;

  @NonNull
  public final AppCompatImageView ivYundou;

  @NonNull
  public final AppCompatImageView ivYundou1;

  @NonNull
  public final LinearLayout layoutGoodMonth;

  @NonNull
  public final LinearLayout layoutPayCenter;

  @NonNull
  public final LinearLayout layoutSummary;

  @NonNull
  public final LinearLayout llAgreement;

  @NonNull
  public final LinearLayoutCompat llAlipay;

  @NonNull
  public final LinearLayoutCompat llAmount;

  @NonNull
  public final LinearLayoutCompat llBody;

  @NonNull
  public final LinearLayoutCompat llCoupon;

  @NonNull
  public final LinearLayoutCompat llGroup;

  @NonNull
  public final LinearLayout llMultiVersionContainer;

  @NonNull
  public final LinearLayoutCompat llTotal;

  @NonNull
  public final LinearLayoutCompat llWeixin;

  /**
   * Declared as ConstraintLayout even though its name has the same ll prefix as the linear layouts
   * around it. Go by this type, not the name, when casting it or its layout params.
   */
  @NonNull
  public final ConstraintLayout llYundou;

  /**
   * The app's own NumberEditView widget. It binds like the platform views, so the layout must use
   * that class, or a subclass, at R.id.number_editor.
   */
  @NonNull
  public final NumberEditView numberEditor;

  @NonNull
  public final LinearLayout parameterLayout;

  @NonNull
  public final RelativeLayout rlTimeDiscount;

  /**
   * The RecyclerView fields are bare references: nothing in this class sets an adapter or layout
   * manager on them, so the code that owns the binding must do that before they can show items.
   */
  @NonNull
  public final RecyclerView rvGoodConfig;

  @NonNull
  public final RecyclerView rvGoodMonth;

  @NonNull
  public final RecyclerView rvGoodTime;

  @NonNull
  public final RecyclerView rvMultiAndroidVersion;

  @NonNull
  public final RecyclerView rvParameter;

  @NonNull
  public final RecyclerView rvTimeDiscount;

  @NonNull
  public final LinearLayout sheetCard;

  @NonNull
  public final LinearLayout shoppingLayout;

  @NonNull
  public final AppCompatTextView tvAgree;

  @NonNull
  public final AppCompatTextView tvAmount;

  @NonNull
  public final AppCompatTextView tvChosenTitle;

  @NonNull
  public final AppCompatTextView tvConfirmBuy;

  @NonNull
  public final AppCompatTextView tvCoupon;

  @NonNull
  public final AppCompatTextView tvDiscount1;

  @NonNull
  public final AppCompatTextView tvDiscount2;

  @NonNull
  public final TextView tvGoCharge;

  @NonNull
  public final AppCompatTextView tvGroup;

  @NonNull
  public final AppCompatTextView tvMaxCount;

  @NonNull
  public final AppCompatTextView tvPayTitle;

  @NonNull
  public final AppCompatTextView tvPayable;

  @NonNull
  public final TextView tvSummaryDesc;

  @NonNull
  public final TextView tvSummaryPackage;

  @NonNull
  public final TextView tvSummaryPrice;

  @NonNull
  public final TextView tvSummaryTitle;

  @NonNull
  public final TextView tvSummaryType;

  @NonNull
  public final AppCompatTextView tvTotal;

  @NonNull
  public final AppCompatTextView tvTotalTip;

  @NonNull
  public final AppCompatTextView tvYundou;

  @NonNull
  public final TextView tvYundouBalance;

  @NonNull
  public final LinearLayout versionLayout;

  private LayoutComboFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView appCompatTextView, @NonNull CheckBox cbAgreement,
      @NonNull ConstraintLayout clPayNow, @NonNull View divider, @NonNull AppCompatImageView ivAlipay,
      @NonNull ImageView ivLimitTimeDiscount, @NonNull AppCompatImageView ivWeixin,
      @NonNull AppCompatImageView ivYundou, @NonNull AppCompatImageView ivYundou1,
      @NonNull LinearLayout layoutGoodMonth, @NonNull LinearLayout layoutPayCenter,
      @NonNull LinearLayout layoutSummary, @NonNull LinearLayout llAgreement,
      @NonNull LinearLayoutCompat llAlipay, @NonNull LinearLayoutCompat llAmount,
      @NonNull LinearLayoutCompat llBody, @NonNull LinearLayoutCompat llCoupon,
      @NonNull LinearLayoutCompat llGroup, @NonNull LinearLayout llMultiVersionContainer,
      @NonNull LinearLayoutCompat llTotal, @NonNull LinearLayoutCompat llWeixin,
      @NonNull ConstraintLayout llYundou, @NonNull NumberEditView numberEditor,
      @NonNull LinearLayout parameterLayout, @NonNull RelativeLayout rlTimeDiscount,
      @NonNull RecyclerView rvGoodConfig, @NonNull RecyclerView rvGoodMonth,
      @NonNull RecyclerView rvGoodTime, @NonNull RecyclerView rvMultiAndroidVersion,
      @NonNull RecyclerView rvParameter, @NonNull RecyclerView rvTimeDiscount,
      @NonNull LinearLayout sheetCard, @NonNull LinearLayout shoppingLayout,
      @NonNull AppCompatTextView tvAgree, @NonNull AppCompatTextView tvAmount,
      @NonNull AppCompatTextView tvChosenTitle, @NonNull AppCompatTextView tvConfirmBuy,
      @NonNull AppCompatTextView tvCoupon, @NonNull AppCompatTextView tvDiscount1,
      @NonNull AppCompatTextView tvDiscount2, @NonNull TextView tvGoCharge,
      @NonNull AppCompatTextView tvGroup, @NonNull AppCompatTextView tvMaxCount,
      @NonNull AppCompatTextView tvPayTitle, @NonNull AppCompatTextView tvPayable,
      @NonNull TextView tvSummaryDesc, @NonNull TextView tvSummaryPackage,
      @NonNull TextView tvSummaryPrice, @NonNull TextView tvSummaryTitle,
      @NonNull TextView tvSummaryType, @NonNull AppCompatTextView tvTotal,
      @NonNull AppCompatTextView tvTotalTip, @NonNull AppCompatTextView tvYundou,
      @NonNull TextView tvYundouBalance, @NonNull LinearLayout versionLayout) {
    // Plain assignments with no checks of their own; the non-null guarantee comes entirely from
    // bind.
    this.rootView = rootView;
    this.appCompatTextView = appCompatTextView;
    this.cbAgreement = cbAgreement;
    this.clPayNow = clPayNow;
    this.divider = divider;
    this.ivAlipay = ivAlipay;
    this.ivLimitTimeDiscount = ivLimitTimeDiscount;
    this.ivWeixin = ivWeixin;
    this.ivYundou = ivYundou;
    this.ivYundou1 = ivYundou1;
    this.layoutGoodMonth = layoutGoodMonth;
    this.layoutPayCenter = layoutPayCenter;
    this.layoutSummary = layoutSummary;
    this.llAgreement = llAgreement;
    this.llAlipay = llAlipay;
    this.llAmount = llAmount;
    this.llBody = llBody;
    this.llCoupon = llCoupon;
    this.llGroup = llGroup;
    this.llMultiVersionContainer = llMultiVersionContainer;
    this.llTotal = llTotal;
    this.llWeixin = llWeixin;
    this.llYundou = llYundou;
    this.numberEditor = numberEditor;
    this.parameterLayout = parameterLayout;
    this.rlTimeDiscount = rlTimeDiscount;
    this.rvGoodConfig = rvGoodConfig;
    this.rvGoodMonth = rvGoodMonth;
    this.rvGoodTime = rvGoodTime;
    this.rvMultiAndroidVersion = rvMultiAndroidVersion;
    this.rvParameter = rvParameter;
    this.rvTimeDiscount = rvTimeDiscount;
    this.sheetCard = sheetCard;
    this.shoppingLayout = shoppingLayout;
    this.tvAgree = tvAgree;
    this.tvAmount = tvAmount;
    this.tvChosenTitle = tvChosenTitle;
    this.tvConfirmBuy = tvConfirmBuy;
    this.tvCoupon = tvCoupon;
    this.tvDiscount1 = tvDiscount1;
    this.tvDiscount2 = tvDiscount2;
    this.tvGoCharge = tvGoCharge;
    this.tvGroup = tvGroup;
    this.tvMaxCount = tvMaxCount;
    this.tvPayTitle = tvPayTitle;
    this.tvPayable = tvPayable;
    this.tvSummaryDesc = tvSummaryDesc;
    this.tvSummaryPackage = tvSummaryPackage;
    this.tvSummaryPrice = tvSummaryPrice;
    this.tvSummaryTitle = tvSummaryTitle;
    this.tvSummaryType = tvSummaryType;
    this.tvTotal = tvTotal;
    this.tvTotalTip = tvTotalTip;
    this.tvYundou = tvYundou;
    this.tvYundouBalance = tvYundouBalance;
    this.versionLayout = versionLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutComboFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutComboFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while giving false lets the inflater build layout params that suit parent
    // from the root's XML attributes, but leaves attaching to the explicit step below.
    View root = inflater.inflate(R.layout.layout_combo_fragment, parent, false);
    // Attaching is done by hand after inflation. When attachToParent is true, parent must not be
    // null, because addView is called on it directly. Example: inflate(inflater, container, true)
    // adds the new root as the last child of container and then binds it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so when a required view is missing the exception is thrown
    // while the root is already a child of parent.
    return bind(root);
  }

  @NonNull
  public static LayoutComboFragmentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends the lookup.
    int id;
    // The labelled block sends every failed lookup straight to the throw after it. Control never
    // falls out of the block's end, because its last statement returns.
    missingId: {
      // id is written before each lookup so that, after a break, it still holds the id of the view
      // that was not found.
      id = R.id.appCompatTextView;
      // findChildViewById searches beneath rootView and returns null when no view there has the
      // id. Its generic result is cast to the declared local type, so a view of an unrelated class
      // with this id throws ClassCastException on this line instead of giving null.
      AppCompatTextView appCompatTextView = ViewBindings.findChildViewById(rootView, id);
      if (appCompatTextView == null) {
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

      id = R.id.iv_limit_time_discount;
      ImageView ivLimitTimeDiscount = ViewBindings.findChildViewById(rootView, id);
      if (ivLimitTimeDiscount == null) {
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

      // Container lookups are checked the same way as leaf widgets. A container and each of its
      // listed children must all be present, even when a child could be reached through the
      // container.
      id = R.id.layout_good_month;
      LinearLayout layoutGoodMonth = ViewBindings.findChildViewById(rootView, id);
      if (layoutGoodMonth == null) {
        break missingId;
      }

      id = R.id.layout_pay_center;
      LinearLayout layoutPayCenter = ViewBindings.findChildViewById(rootView, id);
      if (layoutPayCenter == null) {
        break missingId;
      }

      id = R.id.layout_summary;
      LinearLayout layoutSummary = ViewBindings.findChildViewById(rootView, id);
      if (layoutSummary == null) {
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

      // Ids here mix camelCase and snake_case. Each R.id constant takes its spelling from the
      // layout's android:id, so renaming an id in XML means changing the matching constant on the
      // line below it.
      id = R.id.llMultiVersionContainer;
      LinearLayout llMultiVersionContainer = ViewBindings.findChildViewById(rootView, id);
      if (llMultiVersionContainer == null) {
        break missingId;
      }

      id = R.id.ll_total;
      LinearLayoutCompat llTotal = ViewBindings.findChildViewById(rootView, id);
      if (llTotal == null) {
        break missingId;
      }

      id = R.id.ll_weixin;
      LinearLayoutCompat llWeixin = ViewBindings.findChildViewById(rootView, id);
      if (llWeixin == null) {
        break missingId;
      }

      // The local is a ConstraintLayout. If the layout ever puts another container type at
      // ll_yundou, this line throws ClassCastException rather than taking the missing-view path.
      id = R.id.ll_yundou;
      ConstraintLayout llYundou = ViewBindings.findChildViewById(rootView, id);
      if (llYundou == null) {
        break missingId;
      }

      id = R.id.number_editor;
      NumberEditView numberEditor = ViewBindings.findChildViewById(rootView, id);
      if (numberEditor == null) {
        break missingId;
      }

      id = R.id.parameterLayout;
      LinearLayout parameterLayout = ViewBindings.findChildViewById(rootView, id);
      if (parameterLayout == null) {
        break missingId;
      }

      id = R.id.rl_time_discount;
      RelativeLayout rlTimeDiscount = ViewBindings.findChildViewById(rootView, id);
      if (rlTimeDiscount == null) {
        break missingId;
      }

      id = R.id.rvGoodConfig;
      RecyclerView rvGoodConfig = ViewBindings.findChildViewById(rootView, id);
      if (rvGoodConfig == null) {
        break missingId;
      }

      id = R.id.rvGoodMonth;
      RecyclerView rvGoodMonth = ViewBindings.findChildViewById(rootView, id);
      if (rvGoodMonth == null) {
        break missingId;
      }

      id = R.id.rvGoodTime;
      RecyclerView rvGoodTime = ViewBindings.findChildViewById(rootView, id);
      if (rvGoodTime == null) {
        break missingId;
      }

      id = R.id.rvMultiAndroidVersion;
      RecyclerView rvMultiAndroidVersion = ViewBindings.findChildViewById(rootView, id);
      if (rvMultiAndroidVersion == null) {
        break missingId;
      }

      id = R.id.rvParameter;
      RecyclerView rvParameter = ViewBindings.findChildViewById(rootView, id);
      if (rvParameter == null) {
        break missingId;
      }

      // Same check as the other RecyclerView lookups. A layout that keeps only some of the lists
      // still fails binding, because each list's id is required here.
      id = R.id.rv_time_discount;
      RecyclerView rvTimeDiscount = ViewBindings.findChildViewById(rootView, id);
      if (rvTimeDiscount == null) {
        break missingId;
      }

      id = R.id.sheet_card;
      LinearLayout sheetCard = ViewBindings.findChildViewById(rootView, id);
      if (sheetCard == null) {
        break missingId;
      }

      id = R.id.shoppingLayout;
      LinearLayout shoppingLayout = ViewBindings.findChildViewById(rootView, id);
      if (shoppingLayout == null) {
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

      id = R.id.tv_chosen_title;
      AppCompatTextView tvChosenTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChosenTitle == null) {
        break missingId;
      }

      id = R.id.tv_confirm_buy;
      AppCompatTextView tvConfirmBuy = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmBuy == null) {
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

      // Declared as plain TextView, which also accepts an AppCompatTextView at this id, since it
      // is a subclass.
      id = R.id.tv_go_charge;
      TextView tvGoCharge = ViewBindings.findChildViewById(rootView, id);
      if (tvGoCharge == null) {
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

      id = R.id.tv_summary_desc;
      TextView tvSummaryDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryDesc == null) {
        break missingId;
      }

      id = R.id.tv_summary_package;
      TextView tvSummaryPackage = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryPackage == null) {
        break missingId;
      }

      id = R.id.tv_summary_price;
      TextView tvSummaryPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryPrice == null) {
        break missingId;
      }

      id = R.id.tv_summary_title;
      TextView tvSummaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryTitle == null) {
        break missingId;
      }

      id = R.id.tv_summary_type;
      TextView tvSummaryType = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryType == null) {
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

      id = R.id.tv_yundou;
      AppCompatTextView tvYundou = ViewBindings.findChildViewById(rootView, id);
      if (tvYundou == null) {
        break missingId;
      }

      id = R.id.tv_yundou_balance;
      TextView tvYundouBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvYundouBalance == null) {
        break missingId;
      }

      // Last required lookup. Getting past this check means every listed id resolved to a view of
      // a compatible type.
      id = R.id.versionLayout;
      LinearLayout versionLayout = ViewBindings.findChildViewById(rootView, id);
      if (versionLayout == null) {
        break missingId;
      }

      // The root cast runs only here, after all lookups, so a root that is not a LinearLayout
      // surfaces as a ClassCastException only when every child lookup has passed. Arguments must
      // stay in the constructor's exact parameter order.
      return new LayoutComboFragmentBinding((LinearLayout) rootView, appCompatTextView, cbAgreement,
          clPayNow, divider, ivAlipay, ivLimitTimeDiscount, ivWeixin, ivYundou, ivYundou1,
          layoutGoodMonth, layoutPayCenter, layoutSummary, llAgreement, llAlipay, llAmount, llBody,
          llCoupon, llGroup, llMultiVersionContainer, llTotal, llWeixin, llYundou, numberEditor,
          parameterLayout, rlTimeDiscount, rvGoodConfig, rvGoodMonth, rvGoodTime,
          rvMultiAndroidVersion, rvParameter, rvTimeDiscount, sheetCard, shoppingLayout, tvAgree,
          tvAmount, tvChosenTitle, tvConfirmBuy, tvCoupon, tvDiscount1, tvDiscount2, tvGoCharge,
          tvGroup, tvMaxCount, tvPayTitle, tvPayable, tvSummaryDesc, tvSummaryPackage, tvSummaryPrice,
          tvSummaryTitle, tvSummaryType, tvTotal, tvTotalTip, tvYundou, tvYundouBalance,
          versionLayout);
    }
    // Reached only through a break, with id holding the failed lookup. getResourceName turns the
    // integer into its package:type/entry form, so a missing cb_agreement is reported by an
    // id/cb_agreement name instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing here catches the exception. It reaches whoever called bind or inflate, so a layout
    // lacking any listed id fails at binding time rather than later on a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
