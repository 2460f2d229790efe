/*
 * Binds the fragment_login_by_sms layout, whose root is a ConstraintLayout, to nine required
 * children: an AppCompatCheckBox, two ImageViews, five TextViews, an EditorView and an
 * SmsVerifyCodeView. Either inflate overload builds the tree and passes its root to bind. bind
 * resolves the nine IDs in order and constructs the binding only when all were found. Otherwise it
 * throws a NullPointerException naming the first missing ID, so callers never receive a binding
 * with an empty field.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.pro.view.EditorView;
import com.galtator.widget.SmsVerifyCodeView;

public final class FragmentLoginBySmsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbAgree;

  @NonNull
  public final ImageView closePage;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final TextView login;

  @NonNull
  public final TextView loginTitle;

  @NonNull
  public final EditorView phoneNumber;

  @NonNull
  public final TextView registerTips;

  @NonNull
  public final TextView switchLoginType;

  @NonNull
  public final SmsVerifyCodeView verifyCode;

  /**
   * Private; only bind calls it, with arguments in the same order as the fields and all already
   * checked for null.
   */
  private FragmentLoginBySmsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox cbAgree, @NonNull ImageView closePage, @NonNull ImageView ivBg,
      @NonNull TextView login, @NonNull TextView loginTitle, @NonNull EditorView phoneNumber,
      @NonNull TextView registerTips, @NonNull TextView switchLoginType,
      @NonNull SmsVerifyCodeView verifyCode) {
    this.rootView = rootView;
    this.cbAgree = cbAgree;
    this.closePage = closePage;
    this.ivBg = ivBg;
    this.login = login;
    this.loginTitle = loginTitle;
    this.phoneNumber = phoneNumber;
    this.registerTips = registerTips;
    this.switchLoginType = switchLoginType;
    this.verifyCode = verifyCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a binding whose root has no parent and no parent-derived layout params.
   */
  @NonNull
  public static FragmentLoginBySmsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBySmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view the layout root, which bind needs;
    // attaching is done by hand below and requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_login_by_sms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBySmsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break out of this block leaves id naming the view that was
    // not found, and the remaining lookups are skipped.
    missingId: {
      id = R.id.cb_agree;
      // findChildViewById searches only the descendants of rootView and returns null when the ID
      // is absent; the ID is shared with other layouts, but this search cannot reach their views.
      AppCompatCheckBox cbAgree = ViewBindings.findChildViewById(rootView, id);
      if (cbAgree == null) {
        break missingId;
      }

      id = R.id.close_page;
      ImageView closePage = ViewBindings.findChildViewById(rootView, id);
      if (closePage == null) {
        break missingId;
      }

      id = R.id.iv_bg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.login;
      TextView login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.login_title;
      TextView loginTitle = ViewBindings.findChildViewById(rootView, id);
      if (loginTitle == null) {
        break missingId;
      }

      id = R.id.phone_number;
      EditorView phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.register_tips;
      TextView registerTips = ViewBindings.findChildViewById(rootView, id);
      if (registerTips == null) {
        break missingId;
      }

      id = R.id.switch_login_type;
      TextView switchLoginType = ViewBindings.findChildViewById(rootView, id);
      if (switchLoginType == null) {
        break missingId;
      }

      id = R.id.verify_code;
      SmsVerifyCodeView verifyCode = ViewBindings.findChildViewById(rootView, id);
      if (verifyCode == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; the cast requires the root element to be a
      // ConstraintLayout.
      return new FragmentLoginBySmsBinding((ConstraintLayout) rootView, cbAgree, closePage, ivBg,
          login, loginTitle, phoneNumber, registerTips, switchLoginType, verifyCode);
    }
    // The resource name lets the message identify the view; for example, a missing verify_code
    // gives a message ending in id/verify_code.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
