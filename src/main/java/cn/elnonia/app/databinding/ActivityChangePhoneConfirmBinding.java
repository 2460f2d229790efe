/*
 * Wraps the view tree of the activity_change_phone_confirm layout and exposes six of its child
 * views as typed final fields. Both inflate overloads build the tree from the layout resource and
 * then call bind, the only caller of the private constructor. bind looks the ids up in a fixed
 * order and either returns a filled holder or throws a NullPointerException naming the first id it
 * could not find.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.pro.view.EditorView;
import com.galtator.pro.view.Toolbar;
import com.galtator.widget.SmsVerifyCodeView;

public final class ActivityChangePhoneConfirmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditorView evPhone;

  @NonNull
  public final SmsVerifyCodeView svCode;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvNewPhoneTitle;

  @NonNull
  public final TextView tvTip2;

  private ActivityChangePhoneConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditorView evPhone, @NonNull SmsVerifyCodeView svCode, @NonNull Toolbar toolbar,
      @NonNull TextView tvConfirm, @NonNull TextView tvNewPhoneTitle, @NonNull TextView tvTip2) {
    this.rootView = rootView;
    this.evPhone = evPhone;
    this.svCode = svCode;
    this.toolbar = toolbar;
    this.tvConfirm = tvConfirm;
    this.tvNewPhoneTitle = tvNewPhoneTitle;
    this.tvTip2 = tvTip2;
  }

  /**
   * Narrows the ViewBinding return type from View to ConstraintLayout, the type bind casts the
   * root to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePhoneConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePhoneConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so the inflater uses parent only for layout params. Attaching happens
    // on the next step, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_change_phone_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePhoneConfirmBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookup order decides which id is reported: if ev_phone is found but sv_code is not, the
      // exception names sv_code and the later ids are never checked.
      id = R.id.ev_phone;
      EditorView evPhone = ViewBindings.findChildViewById(rootView, id);
      if (evPhone == null) {
        break missingId;
      }

      id = R.id.sv_code;
      SmsVerifyCodeView svCode = ViewBindings.findChildViewById(rootView, id);
      if (svCode == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_new_phone_title;
      TextView tvNewPhoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNewPhoneTitle == null) {
        break missingId;
      }

      id = R.id.tv_tip2;
      TextView tvTip2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTip2 == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root class fails here
      // with ClassCastException rather than the missing-view error.
      return new ActivityChangePhoneConfirmBinding((ConstraintLayout) rootView, evPhone, svCode,
          toolbar, tvConfirm, tvNewPhoneTitle, tvTip2);
    }
    // Turns the int id back into its package:id/entry resource name so the message says which view
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
