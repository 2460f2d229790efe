/*
 * Binds the layout_mine_fragment layout to 42 typed child views plus its ConstraintLayout root.
 * Either inflate overload loads the XML, optionally adds the root to a parent, and hands it to
 * bind. bind looks up each child by id in field order, keeping the current id in one shared
 * variable, and leaves a labeled block at the first view it cannot find. That id is turned into
 * its resource name for a NullPointerException. When every child is found, the private constructor
 * stores them all in final fields, and getRoot returns the root.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class LayoutMineFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the exact view bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout clActivityCenter;

  @NonNull
  public final LinearLayout clBuyCvm;

  @NonNull
  public final LinearLayout clChange;

  @NonNull
  public final LinearLayout clCvmCount;

  @NonNull
  public final LinearLayout clGrant;

  /**
   * Typed as FrameLayout, so the layout must use FrameLayout or a subclass for cl_message, or bind
   * fails with ClassCastException.
   */
  @NonNull
  public final FrameLayout clMessage;

  @NonNull
  public final LinearLayout clProxy;

  @NonNull
  public final LinearLayout clRenew;

  @NonNull
  public final LinearLayout clSection1;

  /**
   * Declared as plain View, so any view class under this id satisfies bind. Only View methods are
   * available on it without a further cast.
   */
  @NonNull
  public final View clUpgrade;

  @NonNull
  public final FrameLayout clUserInfo;

  @NonNull
  public final TextView cumulativeTime;

  @NonNull
  public final FrameLayout customerIconHolder;

  /**
   * Also a plain View. bind checks only that some view with this id exists, never its class.
   */
  @NonNull
  public final View ivBg;

  /**
   * Holds a ConstraintLayout container, matching the class bind expects for iv_customer. ImageView
   * methods are not available on it.
   */
  @NonNull
  public final ConstraintLayout ivCustomer;

  /**
   * A FrameLayout rather than an image view, so the layout must declare iv_customer_qr with
   * FrameLayout or a subclass.
   */
  @NonNull
  public final FrameLayout ivCustomerQr;

  @NonNull
  public final ImageView ivMsgBadge;

  @NonNull
  public final ImageView ivOderManager;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final LinearLayout layActiveCode;

  @NonNull
  public final LinearLayout layBounty;

  @NonNull
  public final LinearLayout layCoupon;

  @NonNull
  public final LinearLayout layGroup;

  @NonNull
  public final LinearLayout layOther;

  @NonNull
  public final LinearLayout layPermission;

  @NonNull
  public final LinearLayout laySpeedTest;

  @NonNull
  public final LinearLayout layWelfareGroup;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvCommonTitle;

  @NonNull
  public final TextView tvCustomerDesc;

  @NonNull
  public final TextView tvCustomerResponse;

  @NonNull
  public final TextView tvCustomerTag;

  @NonNull
  public final TextView tvCustomerTitle;

  @NonNull
  public final TextView tvCvmCount;

  /**
   * A LinearLayout, not a TextView, so callers get container methods only and cannot set text on
   * it directly.
   */
  @NonNull
  public final LinearLayout tvOrderManager;

  @NonNull
  public final TextView tvProxy;

  @NonNull
  public final TextView tvServiceTitle;

  /**
   * Another FrameLayout field, like clMessage and clUserInfo, so the layout's tv_settings must be
   * a FrameLayout or subclass.
   */
  @NonNull
  public final FrameLayout tvSettings;

  /**
   * CircleImageView comes from the de.hdodenhof library. The layout must declare user_avatar with
   * that class or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final CircleImageView userAvatar;

  @NonNull
  public final TextView userName;

  /**
   * The third plain View field, with clUpgrade and ivBg, so only presence of v_other_dot is
   * checked.
   */
  @NonNull
  public final View vOtherDot;

  /**
   * Private, so every instance comes from bind, which has already confirmed all 42 children exist.
   * Parameters follow the same order as the lookups and the argument list in bind.
   */
  private LayoutMineFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout clActivityCenter, @NonNull LinearLayout clBuyCvm,
      @NonNull LinearLayout clChange, @NonNull LinearLayout clCvmCount,
      @NonNull LinearLayout clGrant, @NonNull FrameLayout clMessage, @NonNull LinearLayout clProxy,
      @NonNull LinearLayout clRenew, @NonNull LinearLayout clSection1, @NonNull View clUpgrade,
      @NonNull FrameLayout clUserInfo, @NonNull TextView cumulativeTime,
      @NonNull FrameLayout customerIconHolder, @NonNull View ivBg,
      @NonNull ConstraintLayout ivCustomer, @NonNull FrameLayout ivCustomerQr,
      @NonNull ImageView ivMsgBadge, @NonNull ImageView ivOderManager, @NonNull ImageView ivQrCode,
      @NonNull ImageView ivScan, @NonNull LinearLayout layActiveCode,
      @NonNull LinearLayout layBounty, @NonNull LinearLayout layCoupon,
      @NonNull LinearLayout layGroup, @NonNull LinearLayout layOther,
      @NonNull LinearLayout layPermission, @NonNull LinearLayout laySpeedTest,
      @NonNull LinearLayout layWelfareGroup, @NonNull ScrollView scrollView,
      @NonNull TextView tvCommonTitle, @NonNull TextView tvCustomerDesc,
      @NonNull TextView tvCustomerResponse, @NonNull TextView tvCustomerTag,
      @NonNull TextView tvCustomerTitle, @NonNull TextView tvCvmCount,
      @NonNull LinearLayout tvOrderManager, @NonNull TextView tvProxy,
      @NonNull TextView tvServiceTitle, @NonNull FrameLayout tvSettings,
      @NonNull CircleImageView userAvatar, @NonNull TextView userName, @NonNull View vOtherDot) {
    // Each field takes the parameter of the same name. Because many neighbouring parameters share
    // a type, a misordered argument in bind would still compile but wire the wrong view to a
    // field.
    this.rootView = rootView;
    this.clActivityCenter = clActivityCenter;
    this.clBuyCvm = clBuyCvm;
    this.clChange = clChange;
    this.clCvmCount = clCvmCount;
    this.clGrant = clGrant;
    this.clMessage = clMessage;
    this.clProxy = clProxy;
    this.clRenew = clRenew;
    this.clSection1 = clSection1;
    this.clUpgrade = clUpgrade;
    this.clUserInfo = clUserInfo;
    this.cumulativeTime = cumulativeTime;
    this.customerIconHolder = customerIconHolder;
    this.ivBg = ivBg;
    this.ivCustomer = ivCustomer;
    this.ivCustomerQr = ivCustomerQr;
    this.ivMsgBadge = ivMsgBadge;
    this.ivOderManager = ivOderManager;
    this.ivQrCode = ivQrCode;
    this.ivScan = ivScan;
    this.layActiveCode = layActiveCode;
    this.layBounty = layBounty;
    this.layCoupon = layCoupon;
    this.layGroup = layGroup;
    this.layOther = layOther;
    this.layPermission = layPermission;
    this.laySpeedTest = laySpeedTest;
    this.layWelfareGroup = layWelfareGroup;
    this.scrollView = scrollView;
    this.tvCommonTitle = tvCommonTitle;
    this.tvCustomerDesc = tvCustomerDesc;
    this.tvCustomerResponse = tvCustomerResponse;
    this.tvCustomerTag = tvCustomerTag;
    this.tvCustomerTitle = tvCustomerTitle;
    this.tvCvmCount = tvCvmCount;
    this.tvOrderManager = tvOrderManager;
    this.tvProxy = tvProxy;
    this.tvServiceTitle = tvServiceTitle;
    this.tvSettings = tvSettings;
    this.userAvatar = userAvatar;
    this.userName = userName;
    this.vOtherDot = vOtherDot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the stored root, the same object that was inflated or passed to bind, so repeated
    // calls give the identical view.
    return rootView;
  }

  @NonNull
  public static LayoutMineFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and nothing is
    // attached. The caller must add getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMineFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. parent, when given, only lets the root's layout
    // params be generated for that container type.
    View root = inflater.inflate(R.layout.layout_mine_fragment, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it directly
    // and would throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds all 42 ids, not only one produced by inflate. The
   * returned fields reference the exact views found below rootView.
   */
  @NonNull
  public static LayoutMineFragmentBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // The return inside this block is reached only when every lookup succeeds. Every break skips
    // it and lands on the error path.
    missingId: {
      // Lookups follow field order. If several ids are absent, only the first in this order is
      // reported; for example, with both cl_grant and tv_proxy missing, the error names cl_grant.
      id = R.id.cl_activity_center;
      // findChildViewById is generic, so the result is cast to the declared type at this
      // assignment. A view of another class under this id throws ClassCastException here, not the
      // missing-view error.
      LinearLayout clActivityCenter = ViewBindings.findChildViewById(rootView, id);
      if (clActivityCenter == null) {
        break missingId;
      }

      id = R.id.cl_buy_cvm;
      LinearLayout clBuyCvm = ViewBindings.findChildViewById(rootView, id);
      if (clBuyCvm == null) {
        break missingId;
      }

      id = R.id.cl_change;
      LinearLayout clChange = ViewBindings.findChildViewById(rootView, id);
      if (clChange == null) {
        break missingId;
      }

      id = R.id.cl_cvm_count;
      LinearLayout clCvmCount = ViewBindings.findChildViewById(rootView, id);
      if (clCvmCount == null) {
        break missingId;
      }

      id = R.id.cl_grant;
      LinearLayout clGrant = ViewBindings.findChildViewById(rootView, id);
      if (clGrant == null) {
        break missingId;
      }

      id = R.id.cl_message;
      FrameLayout clMessage = ViewBindings.findChildViewById(rootView, id);
      if (clMessage == null) {
        break missingId;
      }

      id = R.id.cl_proxy;
      LinearLayout clProxy = ViewBindings.findChildViewById(rootView, id);
      if (clProxy == null) {
        break missingId;
      }

      id = R.id.cl_renew;
      LinearLayout clRenew = ViewBindings.findChildViewById(rootView, id);
      if (clRenew == null) {
        break missingId;
      }

      id = R.id.cl_section1;
      LinearLayout clSection1 = ViewBindings.findChildViewById(rootView, id);
      if (clSection1 == null) {
        break missingId;
      }

      id = R.id.cl_upgrade;
      // Assigned to View, so this lookup can fail only by absence, never by type.
      View clUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (clUpgrade == null) {
        break missingId;
      }

      id = R.id.cl_user_info;
      FrameLayout clUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (clUserInfo == null) {
        break missingId;
      }

      id = R.id.cumulative_time;
      TextView cumulativeTime = ViewBindings.findChildViewById(rootView, id);
      if (cumulativeTime == null) {
        break missingId;
      }

      id = R.id.customer_icon_holder;
      FrameLayout customerIconHolder = ViewBindings.findChildViewById(rootView, id);
      if (customerIconHolder == null) {
        break missingId;
      }

      id = R.id.iv_bg;
      // Like cl_upgrade, any view class is accepted for iv_bg.
      View ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.iv_customer;
      ConstraintLayout ivCustomer = ViewBindings.findChildViewById(rootView, id);
      if (ivCustomer == null) {
        break missingId;
      }

      id = R.id.iv_customer_qr;
      FrameLayout ivCustomerQr = ViewBindings.findChildViewById(rootView, id);
      if (ivCustomerQr == null) {
        break missingId;
      }

      id = R.id.iv_msg_badge;
      ImageView ivMsgBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivMsgBadge == null) {
        break missingId;
      }

      id = R.id.iv_oder_manager;
      ImageView ivOderManager = ViewBindings.findChildViewById(rootView, id);
      if (ivOderManager == null) {
        break missingId;
      }

      id = R.id.iv_qr_code;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.iv_scan;
      ImageView ivScan = ViewBindings.findChildViewById(rootView, id);
      if (ivScan == null) {
        break missingId;
      }

      id = R.id.lay_active_code;
      LinearLayout layActiveCode = ViewBindings.findChildViewById(rootView, id);
      if (layActiveCode == null) {
        break missingId;
      }

      id = R.id.lay_bounty;
      LinearLayout layBounty = ViewBindings.findChildViewById(rootView, id);
      if (layBounty == null) {
        break missingId;
      }

      id = R.id.lay_coupon;
      LinearLayout layCoupon = ViewBindings.findChildViewById(rootView, id);
      if (layCoupon == null) {
        break missingId;
      }

      id = R.id.lay_group;
      LinearLayout layGroup = ViewBindings.findChildViewById(rootView, id);
      if (layGroup == null) {
        break missingId;
      }

      id = R.id.lay_other;
      LinearLayout layOther = ViewBindings.findChildViewById(rootView, id);
      if (layOther == null) {
        break missingId;
      }

      id = R.id.lay_permission;
      LinearLayout layPermission = ViewBindings.findChildViewById(rootView, id);
      if (layPermission == null) {
        break missingId;
      }

      id = R.id.lay_speed_test;
      LinearLayout laySpeedTest = ViewBindings.findChildViewById(rootView, id);
      if (laySpeedTest == null) {
        break missingId;
      }

      id = R.id.lay_welfare_group;
      LinearLayout layWelfareGroup = ViewBindings.findChildViewById(rootView, id);
      if (layWelfareGroup == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      // Must be a ScrollView or subclass. A different scrolling container under scroll_view would
      // fail the assignment cast.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_common_title;
      TextView tvCommonTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCommonTitle == null) {
        break missingId;
      }

      id = R.id.tv_customer_desc;
      TextView tvCustomerDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerDesc == null) {
        break missingId;
      }

      id = R.id.tv_customer_response;
      TextView tvCustomerResponse = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerResponse == null) {
        break missingId;
      }

      id = R.id.tv_customer_tag;
      TextView tvCustomerTag = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerTag == null) {
        break missingId;
      }

      id = R.id.tv_customer_title;
      TextView tvCustomerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerTitle == null) {
        break missingId;
      }

      id = R.id.tv_cvm_count;
      TextView tvCvmCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCvmCount == null) {
        break missingId;
      }

      id = R.id.tv_order_manager;
      // The LinearLayout cast happens here, so a TextView declared under tv_order_manager would
      // throw ClassCastException.
      LinearLayout tvOrderManager = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderManager == null) {
        break missingId;
      }

      id = R.id.tv_proxy;
      TextView tvProxy = ViewBindings.findChildViewById(rootView, id);
      if (tvProxy == null) {
        break missingId;
      }

      id = R.id.tv_service_title;
      TextView tvServiceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceTitle == null) {
        break missingId;
      }

      id = R.id.tv_settings;
      FrameLayout tvSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvSettings == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      // The implicit cast to the library class happens here, after all earlier lookups have
      // succeeded.
      CircleImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.v_other_dot;
      // Last lookup. Reaching the constructor call below means all 42 ids were found.
      View vOtherDot = ViewBindings.findChildViewById(rootView, id);
      if (vOtherDot == null) {
        break missingId;
      }

      // The root cast runs only after every child is found. A root that is not a ConstraintLayout
      // then throws ClassCastException instead of the missing-view error.
      return new LayoutMineFragmentBinding((ConstraintLayout) rootView, clActivityCenter, clBuyCvm,
          clChange, clCvmCount, clGrant, clMessage, clProxy, clRenew, clSection1, clUpgrade,
          clUserInfo, cumulativeTime, customerIconHolder, ivBg, ivCustomer, ivCustomerQr,
          ivMsgBadge, ivOderManager, ivQrCode, ivScan, layActiveCode, layBounty, layCoupon, layGroup,
          layOther, layPermission, laySpeedTest, layWelfareGroup, scrollView, tvCommonTitle,
          tvCustomerDesc, tvCustomerResponse, tvCustomerTag, tvCustomerTitle, tvCvmCount,
          tvOrderManager, tvProxy, tvServiceTitle, tvSettings, userAvatar, userName, vOtherDot);
    }
    // getResourceName yields the full name in package:type/entry form; for a missing iv_scan it
    // ends in id/iv_scan. It throws Resources.NotFoundException if the id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never receive a partly
    // built binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
