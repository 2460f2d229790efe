/*
 * Gives typed access to the views of the popup_phone_sms_verify layout: a ConstraintLayout sheet
 * with a drag handle, a close icon, title, content, phone and confirm text views, plus a
 * PasswordInputView and an SmsVerifyCodeView from the com.galtator.widget package. Both inflate
 * overloads inflate the layout and pass its root to bind. bind looks up the eight children by id
 * in a fixed order and throws on the first one missing, so a returned instance holds all of them.
 * Both input widgets are required even though a screen may show only one of them.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.widget.PasswordInputView;
import com.galtator.widget.SmsVerifyCodeView;

public final class PopupPhoneSmsVerifyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dragHandle;

  @NonNull
  public final ImageView ivClose;

  /**
   * Typed as the library widget; a view with id password of another class fails in bind with
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final PasswordInputView password;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final SmsVerifyCodeView verifyCode;

  private PopupPhoneSmsVerifyBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dragHandle, @NonNull ImageView ivClose, @NonNull PasswordInputView password,
      @NonNull TextView tvConfirm, @NonNull TextView tvContent, @NonNull TextView tvPhone,
      @NonNull TextView tvTitle, @NonNull SmsVerifyCodeView verifyCode) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.ivClose = ivClose;
    this.password = password;
    this.tvConfirm = tvConfirm;
    this.tvContent = tvContent;
    this.tvPhone = tvPhone;
    this.tvTitle = tvTitle;
    this.verifyCode = verifyCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupPhoneSmsVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params are not applied until the caller
    // adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupPhoneSmsVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Handing parent to the inflater with attachToRoot false yields layout params for that parent
    // while still returning the root itself, which bind needs. The manual addView below requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.popup_phone_sms_verify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupPhoneSmsVerifyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step sets id before its lookup, so a break leaves id pointing at the view that failed.
    missingId: {
      id = R.id.drag_handle;
      View dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.password;
      // findChildViewById's generic result is cast on assignment. A matching id on an unrelated
      // view type throws here instead of breaking out of the block.
      PasswordInputView password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.verify_code;
      SmsVerifyCodeView verifyCode = ViewBindings.findChildViewById(rootView, id);
      if (verifyCode == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast requires the layout root to be a
      // ConstraintLayout.
      return new PopupPhoneSmsVerifyBinding((ConstraintLayout) rootView, dragHandle, ivClose,
          password, tvConfirm, tvContent, tvPhone, tvTitle, verifyCode);
    }
    // id is the first missing view in lookup order. If password and verify_code were both absent,
    // the message names password.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
