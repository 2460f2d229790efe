/*
 * Binds the views of the custom recharge amount dialog layout to typed final fields, either by
 * inflating that layout or by wrapping a root that is already inflated. Both inflate overloads end
 * in bind. Bind looks up seven child views by id in a fixed order. It either returns a filled
 * binding or throws, naming the first id it could not find, so every field of an instance is
 * non-null.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.pro.view.EditorView;

public final class DialogCustomRechargeAmountDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout confirmView;

  @NonNull
  public final LinearLayout inputView;

  @NonNull
  public final TextView orderPrice;

  @NonNull
  public final TextView payNow;

  @NonNull
  public final TextView rechargeBtn;

  @NonNull
  public final EditorView rechargeInput;

  @NonNull
  public final TextView vBeans;

  /**
   * Private, so instances come only from bind, which has already checked each argument for null.
   */
  private DialogCustomRechargeAmountDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout confirmView, @NonNull LinearLayout inputView,
      @NonNull TextView orderPrice, @NonNull TextView payNow, @NonNull TextView rechargeBtn,
      @NonNull EditorView rechargeInput, @NonNull TextView vBeans) {
    this.rootView = rootView;
    this.confirmView = confirmView;
    this.inputView = inputView;
    this.orderPrice = orderPrice;
    this.payNow = payNow;
    this.rechargeBtn = rechargeBtn;
    this.rechargeInput = rechargeInput;
    this.vBeans = vBeans;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomRechargeAmountDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the returned root has no parent and no layout params, so the caller must
    // place it in a container or window.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomRechargeAmountDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout's own root rather than the parent, while
    // a given parent still supplies layout params. When attachToParent is true, parent must be
    // non-null, because it is dereferenced next.
    View root = inflater.inflate(R.layout.dialog_custom_recharge_amount_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomRechargeAmountDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id in id before searching, so breaking out of this block leaves id
    // holding the first view that was missing.
    missingId: {
      id = R.id.confirm_view;
      LinearLayout confirmView = ViewBindings.findChildViewById(rootView, id);
      if (confirmView == null) {
        break missingId;
      }

      id = R.id.input_view;
      LinearLayout inputView = ViewBindings.findChildViewById(rootView, id);
      if (inputView == null) {
        break missingId;
      }

      id = R.id.order_price;
      TextView orderPrice = ViewBindings.findChildViewById(rootView, id);
      if (orderPrice == null) {
        break missingId;
      }

      id = R.id.pay_now;
      TextView payNow = ViewBindings.findChildViewById(rootView, id);
      if (payNow == null) {
        break missingId;
      }

      id = R.id.recharge_btn;
      TextView rechargeBtn = ViewBindings.findChildViewById(rootView, id);
      if (rechargeBtn == null) {
        break missingId;
      }

      id = R.id.recharge_input;
      EditorView rechargeInput = ViewBindings.findChildViewById(rootView, id);
      if (rechargeInput == null) {
        break missingId;
      }

      id = R.id.v_beans;
      TextView vBeans = ViewBindings.findChildViewById(rootView, id);
      if (vBeans == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, for example when
      // bind is given the root of another layout.
      return new DialogCustomRechargeAmountDialogBinding((ConstraintLayout) rootView, confirmView,
          inputView, orderPrice, payNow, rechargeBtn, rechargeInput, vBeans);
    }
    // Reached only through a break; the resource name of the missing id becomes part of the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
