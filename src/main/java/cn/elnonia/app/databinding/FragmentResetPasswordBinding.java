/*
 * Wraps the fragment_reset_password layout, exposing a ConstraintLayout root and thirteen child
 * views, among them three EditTexts and a NestedScrollView. inflate creates the view tree,
 * attaches it only on request, and passes the root to bind. bind looks up each id in declared
 * field order. If one is missing, it throws NullPointerException naming that id; otherwise it
 * passes all thirteen views to the private constructor. The fields are final and are only read
 * after construction.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class FragmentResetPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText confirmPassword;

  @NonNull
  public final LinearLayout contentPanel;

  @NonNull
  public final EditText etVerifyCode;

  @NonNull
  public final ImageView iconBackIcon;

  @NonNull
  public final ImageView ivConfirmPwdEye;

  @NonNull
  public final ImageView ivNewPwdEye;

  @NonNull
  public final EditText newPassword;

  @NonNull
  public final LinearLayout passwordRulesPanel;

  @NonNull
  public final LinearLayout saveBtn;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView tvGetCode;

  @NonNull
  public final TextView tvPasswordRules;

  /**
   * Private, so every instance comes from bind, which has checked each of the thirteen arguments
   * for null.
   */
  private FragmentResetPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText confirmPassword, @NonNull LinearLayout contentPanel,
      @NonNull EditText etVerifyCode, @NonNull ImageView iconBackIcon,
      @NonNull ImageView ivConfirmPwdEye, @NonNull ImageView ivNewPwdEye,
      @NonNull EditText newPassword, @NonNull LinearLayout passwordRulesPanel,
      @NonNull LinearLayout saveBtn, @NonNull NestedScrollView scrollContent,
      @NonNull TextView titleText, @NonNull TextView tvGetCode, @NonNull TextView tvPasswordRules) {
    this.rootView = rootView;
    this.confirmPassword = confirmPassword;
    this.contentPanel = contentPanel;
    this.etVerifyCode = etVerifyCode;
    this.iconBackIcon = iconBackIcon;
    this.ivConfirmPwdEye = ivConfirmPwdEye;
    this.ivNewPwdEye = ivNewPwdEye;
    this.newPassword = newPassword;
    this.passwordRulesPanel = passwordRulesPanel;
    this.saveBtn = saveBtn;
    this.scrollContent = scrollContent;
    this.titleText = titleText;
    this.tvGetCode = tvGetCode;
    this.tvPasswordRules = tvPasswordRules;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no parent layout params and leaves it unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root itself, the view bind must
    // receive.
    View root = inflater.inflate(R.layout.fragment_reset_password, parent, false);
    if (attachToParent) {
      // Attaches only when asked. A null parent with a true flag throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentResetPasswordBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // findChildViewById searches beneath the root, not the root itself. Each step stores its id
    // before the lookup, so a break leaves id set to the missing view. Order decides what is
    // reported: if both new_password and tv_get_code are absent, the seven earlier ids pass,
    // new_password is named, and tv_get_code is never checked.
    missingId: {
      id = R.id.confirm_password;
      EditText confirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (confirmPassword == null) {
        break missingId;
      }

      id = R.id.content_panel;
      LinearLayout contentPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentPanel == null) {
        break missingId;
      }

      id = R.id.et_verify_code;
      EditText etVerifyCode = ViewBindings.findChildViewById(rootView, id);
      if (etVerifyCode == null) {
        break missingId;
      }

      id = R.id.icon_back_icon;
      ImageView iconBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (iconBackIcon == null) {
        break missingId;
      }

      id = R.id.iv_confirm_pwd_eye;
      ImageView ivConfirmPwdEye = ViewBindings.findChildViewById(rootView, id);
      if (ivConfirmPwdEye == null) {
        break missingId;
      }

      id = R.id.iv_new_pwd_eye;
      ImageView ivNewPwdEye = ViewBindings.findChildViewById(rootView, id);
      if (ivNewPwdEye == null) {
        break missingId;
      }

      id = R.id.new_password;
      EditText newPassword = ViewBindings.findChildViewById(rootView, id);
      if (newPassword == null) {
        break missingId;
      }

      id = R.id.password_rules_panel;
      LinearLayout passwordRulesPanel = ViewBindings.findChildViewById(rootView, id);
      if (passwordRulesPanel == null) {
        break missingId;
      }

      id = R.id.save_btn;
      LinearLayout saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_get_code;
      TextView tvGetCode = ViewBindings.findChildViewById(rootView, id);
      if (tvGetCode == null) {
        break missingId;
      }

      id = R.id.tv_password_rules;
      TextView tvPasswordRules = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordRules == null) {
        break missingId;
      }

      // Runs only after all thirteen lookups succeed. A root that is not a ConstraintLayout throws
      // ClassCastException.
      return new FragmentResetPasswordBinding((ConstraintLayout) rootView, confirmPassword,
          contentPanel, etVerifyCode, iconBackIcon, ivConfirmPwdEye, ivNewPwdEye, newPassword,
          passwordRulesPanel, saveBtn, scrollContent, titleText, tvGetCode, tvPasswordRules);
    }
    // Resolves the id to its full package:type/entry resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
