/*
 * Binds seventeen views under a ConstraintLayout root: a button, two ImageViews, a NumberEditView
 * and thirteen text views, some TextView and some AppCompatTextView. inflate creates the tree and
 * calls bind. bind resolves each id in a fixed order matching the constructor's parameters. If any
 * lookup returns null, no binding is built and a NullPointerException names the first missing id.
 * Callers then read the public final fields directly.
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
import cn.elnonia.app.widget.NumberEditView;

/**
 * Typed references to the views of fragment_cloud_space_expand. Once bind returns, every non-null field holds its view.
 */
public final class FragmentCloudSpaceExpandBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It is typed as ConstraintLayout because bind casts
   * the root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnRecharge;

  @NonNull
  public final ImageView ivExpandTip;

  @NonNull
  public final ImageView ivWarning;

  /**
   * NumberEditView is the app's own widget, so the view under ne_expand_size must be of that class
   * at run time.
   */
  @NonNull
  public final NumberEditView neExpandSize;

  /**
   * tvBuyProtocol, tvInsufficientBalance, tvYunDou and tvYunDouDesc are typed AppCompatTextView,
   * so the views under those ids must be AppCompatTextView instances when bind runs.
   */
  @NonNull
  public final AppCompatTextView tvBuyProtocol;

  @NonNull
  public final TextView tvExpandDays;

  @NonNull
  public final TextView tvExpandOldPrice;

  @NonNull
  public final TextView tvExpandTime;

  @NonNull
  public final TextView tvExpandUnitPrice;

  @NonNull
  public final TextView tvExpandedSpace;

  @NonNull
  public final TextView tvGoCharge;

  @NonNull
  public final AppCompatTextView tvInsufficientBalance;

  @NonNull
  public final TextView tvPlus;

  @NonNull
  public final TextView tvUserExpansionSpace;

  @NonNull
  public final AppCompatTextView tvYunDou;

  @NonNull
  public final AppCompatTextView tvYunDouDesc;

  @NonNull
  public final TextView tvYundouBalance;

  /**
   * Takes the root plus seventeen views, in the same order bind finds them. Each one is stored
   * without further checks.
   */
  private FragmentCloudSpaceExpandBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnRecharge, @NonNull ImageView ivExpandTip,
      @NonNull ImageView ivWarning, @NonNull NumberEditView neExpandSize,
      @NonNull AppCompatTextView tvBuyProtocol, @NonNull TextView tvExpandDays,
      @NonNull TextView tvExpandOldPrice, @NonNull TextView tvExpandTime,
      @NonNull TextView tvExpandUnitPrice, @NonNull TextView tvExpandedSpace,
      @NonNull TextView tvGoCharge, @NonNull AppCompatTextView tvInsufficientBalance,
      @NonNull TextView tvPlus, @NonNull TextView tvUserExpansionSpace,
      @NonNull AppCompatTextView tvYunDou, @NonNull AppCompatTextView tvYunDouDesc,
      @NonNull TextView tvYundouBalance) {
    this.rootView = rootView;
    this.btnRecharge = btnRecharge;
    this.ivExpandTip = ivExpandTip;
    this.ivWarning = ivWarning;
    this.neExpandSize = neExpandSize;
    this.tvBuyProtocol = tvBuyProtocol;
    this.tvExpandDays = tvExpandDays;
    this.tvExpandOldPrice = tvExpandOldPrice;
    this.tvExpandTime = tvExpandTime;
    this.tvExpandUnitPrice = tvExpandUnitPrice;
    this.tvExpandedSpace = tvExpandedSpace;
    this.tvGoCharge = tvGoCharge;
    this.tvInsufficientBalance = tvInsufficientBalance;
    this.tvPlus = tvPlus;
    this.tvUserExpansionSpace = tvUserExpansionSpace;
    this.tvYunDou = tvYunDou;
    this.tvYunDouDesc = tvYunDouDesc;
    this.tvYundouBalance = tvYundouBalance;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCloudSpaceExpandBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-supplied LayoutParams until someone
    // adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCloudSpaceExpandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only shapes the LayoutParams. With attachToParent true and a null parent,
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_cloud_space_expand, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCloudSpaceExpandBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_recharge;
      // btn_recharge is checked first, so when several views are absent the error names this id
      // before any later one.
      AppCompatButton btnRecharge = ViewBindings.findChildViewById(rootView, id);
      if (btnRecharge == null) {
        break missingId;
      }

      id = R.id.iv_expand_tip;
      ImageView ivExpandTip = ViewBindings.findChildViewById(rootView, id);
      if (ivExpandTip == null) {
        break missingId;
      }

      id = R.id.iv_warning;
      ImageView ivWarning = ViewBindings.findChildViewById(rootView, id);
      if (ivWarning == null) {
        break missingId;
      }

      id = R.id.ne_expand_size;
      // The generic lookup casts to NumberEditView at the assignment. A view of another class
      // under this id throws ClassCastException instead of reaching the null check.
      NumberEditView neExpandSize = ViewBindings.findChildViewById(rootView, id);
      if (neExpandSize == null) {
        break missingId;
      }

      id = R.id.tv_buy_protocol;
      AppCompatTextView tvBuyProtocol = ViewBindings.findChildViewById(rootView, id);
      if (tvBuyProtocol == null) {
        break missingId;
      }

      id = R.id.tv_expand_days;
      TextView tvExpandDays = ViewBindings.findChildViewById(rootView, id);
      if (tvExpandDays == null) {
        break missingId;
      }

      id = R.id.tv_expand_old_price;
      TextView tvExpandOldPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvExpandOldPrice == null) {
        break missingId;
      }

      id = R.id.tv_expand_time;
      TextView tvExpandTime = ViewBindings.findChildViewById(rootView, id);
      if (tvExpandTime == null) {
        break missingId;
      }

      id = R.id.tv_expand_unit_price;
      TextView tvExpandUnitPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvExpandUnitPrice == null) {
        break missingId;
      }

      id = R.id.tv_expanded_space;
      TextView tvExpandedSpace = ViewBindings.findChildViewById(rootView, id);
      if (tvExpandedSpace == null) {
        break missingId;
      }

      id = R.id.tv_go_charge;
      TextView tvGoCharge = ViewBindings.findChildViewById(rootView, id);
      if (tvGoCharge == null) {
        break missingId;
      }

      id = R.id.tv_insufficient_balance;
      AppCompatTextView tvInsufficientBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvInsufficientBalance == null) {
        break missingId;
      }

      id = R.id.tvPlus;
      // Unlike its neighbours, this id is camel case, R.id.tvPlus. Renaming it in the layout
      // changes the constant, and this line must follow.
      TextView tvPlus = ViewBindings.findChildViewById(rootView, id);
      if (tvPlus == null) {
        break missingId;
      }

      id = R.id.tv_user_expansion_space;
      TextView tvUserExpansionSpace = ViewBindings.findChildViewById(rootView, id);
      if (tvUserExpansionSpace == null) {
        break missingId;
      }

      id = R.id.tv_yun_dou;
      AppCompatTextView tvYunDou = ViewBindings.findChildViewById(rootView, id);
      if (tvYunDou == null) {
        break missingId;
      }

      id = R.id.tv_yun_dou_desc;
      // tv_yun_dou, tv_yun_dou_desc and tv_yundou_balance are distinct ids with different
      // spellings. Each must exist in the layout exactly as written.
      AppCompatTextView tvYunDouDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvYunDouDesc == null) {
        break missingId;
      }

      id = R.id.tv_yundou_balance;
      TextView tvYundouBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvYundouBalance == null) {
        break missingId;
      }

      // Reaching this line means all seventeen lookups succeeded. The unchecked ConstraintLayout
      // cast is the last point that can fail.
      return new FragmentCloudSpaceExpandBinding((ConstraintLayout) rootView, btnRecharge,
          ivExpandTip, ivWarning, neExpandSize, tvBuyProtocol, tvExpandDays, tvExpandOldPrice,
          tvExpandTime, tvExpandUnitPrice, tvExpandedSpace, tvGoCharge, tvInsufficientBalance,
          tvPlus, tvUserExpansionSpace, tvYunDou, tvYunDouDesc, tvYundouBalance);
    }
    // Example: with only tv_go_charge missing, the first ten lookups succeed and id is left at
    // R.id.tv_go_charge. The message then ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
