/*
 * Wraps the inflated popup_h_2m layout, exposing its root ConstraintLayout, an EditText and four
 * text views as typed final fields. inflate leads into bind, which looks up the five views in a
 * fixed order. bind builds the binding only when all five are present; otherwise it throws with
 * the first missing id's resource name. Once built, the fields never change, so the binding always
 * refers to the tree it was made from.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of popup_h_2m. Once bind returns, every non-null field holds its view.
 */
public final class PopupH2mBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * An EditText, so unlike the other fields it accepts typed input; its content is read from this
   * view rather than from the binding.
   */
  @NonNull
  public final EditText etBeans;

  /**
   * Typed as AppCompatTextView, not plain TextView, so the view with id tv_balance must be an
   * AppCompatTextView or a subclass.
   */
  @NonNull
  public final AppCompatTextView tvBalance;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvDeductAmount;

  private PopupH2mBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etBeans,
      @NonNull AppCompatTextView tvBalance, @NonNull TextView tvCancel, @NonNull TextView tvConfirm,
      @NonNull TextView tvDeductAmount) {
    this.rootView = rootView;
    this.etBeans = etBeans;
    this.tvBalance = tvBalance;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvDeductAmount = tvDeductAmount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static PopupH2mBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupH2mBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the returned view as the layout root for bind; with attachToParent
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.popup_h_2m, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupH2mBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run from et_beans to tv_deduct_amount, and the first null one ends the block, so
      // only that id is reported.
      id = R.id.et_beans;
      EditText etBeans = ViewBindings.findChildViewById(rootView, id);
      if (etBeans == null) {
        break missingId;
      }

      id = R.id.tv_balance;
      // If tv_balance holds a plain TextView rather than an AppCompatTextView, this assignment
      // throws ClassCastException, not the missing-view exception.
      AppCompatTextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_deduct_amount;
      TextView tvDeductAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvDeductAmount == null) {
        break missingId;
      }

      // Built only after all five lookups succeed; the cast requires the root to be a
      // ConstraintLayout.
      return new PopupH2mBinding((ConstraintLayout) rootView, etBeans, tvBalance, tvCancel,
          tvConfirm, tvDeductAmount);
    }
    // Turns the failing id into its resource name; the local and the block label share a name,
    // which Java allows because labels live in their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
