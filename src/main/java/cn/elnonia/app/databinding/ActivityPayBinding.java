/*
 * Inflates or wraps the pay screen layout and exposes ten typed child references, one of which is
 * a nested title bar binding rather than a view. Both inflate overloads end in bind. bind looks
 * each view up by id below the root, binds the title bar through CommonTitleLayoutBinding.bind,
 * and builds the object only when every lookup succeeds. A missing view stops binding with a
 * NullPointerException that names the first absent id in lookup order.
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
 * Typed references to the views of activity_pay. Once bind returns, every non-null field holds its view.
 */
public final class ActivityPayBinding implements ViewBinding {
  /**
   * This is the same object passed to bind. The cast there requires the layout's root to be a
   * ConstraintLayout; any other root makes bind fail with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a nested binding, not a view, so the included title layout's own children are reached
   * through it, for example appbar.titleText.
   */
  @NonNull
  public final CommonTitleLayoutBinding appbar;

  @NonNull
  public final TextView btnPayNow;

  @NonNull
  public final CheckBox cbAgreement;

  @NonNull
  public final ImageView ivCheck1;

  @NonNull
  public final ImageView ivCheck2;

  @NonNull
  public final ImageView ivWechat;

  /**
   * Declared as a plain View, so callers must cast it themselves to use any widget-specific
   * methods.
   */
  @NonNull
  public final View rbWechat;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvAgreementLink;

  @NonNull
  public final TextView tvAmount;

  /**
   * Private, so instances come only from bind, which passes non-null arguments after every lookup
   * has succeeded.
   */
  private ActivityPayBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTitleLayoutBinding appbar, @NonNull TextView btnPayNow,
      @NonNull CheckBox cbAgreement, @NonNull ImageView ivCheck1, @NonNull ImageView ivCheck2,
      @NonNull ImageView ivWechat, @NonNull View rbWechat, @NonNull TextView tvAgreement,
      @NonNull TextView tvAgreementLink, @NonNull TextView tvAmount) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.btnPayNow = btnPayNow;
    this.cbAgreement = cbAgreement;
    this.ivCheck1 = ivCheck1;
    this.ivCheck2 = ivCheck2;
    this.ivWechat = ivWechat;
    this.rbWechat = rbWechat;
    this.tvAgreement = tvAgreement;
    this.tvAgreementLink = tvAgreementLink;
    this.tvAmount = tvAmount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout params from parent without adding
    // the view; adding is done separately below. When attachToParent is true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_pay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPayBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.appbar;
      // findChildViewById searches each child subtree of rootView in child order and returns the
      // first match, never rootView itself. A root that is not a ViewGroup yields null here, so
      // appbar is then reported missing.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so a view missing inside the title bar
      // throws from there, naming that inner id, before btn_pay_now is checked.
      CommonTitleLayoutBinding binding_appbar = CommonTitleLayoutBinding.bind(appbar);

      id = R.id.btn_pay_now;
      TextView btnPayNow = ViewBindings.findChildViewById(rootView, id);
      if (btnPayNow == null) {
        break missingId;
      }

      id = R.id.cb_agreement;
      CheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.iv_check1;
      ImageView ivCheck1 = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck1 == null) {
        break missingId;
      }

      id = R.id.iv_check2;
      ImageView ivCheck2 = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck2 == null) {
        break missingId;
      }

      id = R.id.iv_wechat;
      ImageView ivWechat = ViewBindings.findChildViewById(rootView, id);
      if (ivWechat == null) {
        break missingId;
      }

      id = R.id.rb_wechat;
      View rbWechat = ViewBindings.findChildViewById(rootView, id);
      if (rbWechat == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_agreement_link;
      TextView tvAgreementLink = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreementLink == null) {
        break missingId;
      }

      id = R.id.tv_amount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      return new ActivityPayBinding((ConstraintLayout) rootView, binding_appbar, btnPayNow,
          cbAgreement, ivCheck1, ivCheck2, ivWechat, rbWechat, tvAgreement, tvAgreementLink,
          tvAmount);
    }
    // Reached only by a break, so id still holds the failed lookup. For example, if eight lookups
    // succeed and tv_amount is absent, the message names tv_amount.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
