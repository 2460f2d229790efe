/*
 * Binds the personal-information layout to typed fields. inflate builds the tree from
 * R.layout.activity_personal_information, and bind resolves each required child by id before
 * calling the private constructor. The fields are a CircleImageView, an ImageView, a Toolbar from
 * com.galtator.pro.view, several LinearLayout rows, TextViews and a plain View, all final and
 * public. The title here is the Toolbar view itself, found directly by id, not a nested binding.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.pro.view.Toolbar;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityPersonalInformationBinding implements ViewBinding {
  /**
   * Stored as ConstraintLayout because bind casts the received root to that type; a root of
   * another class fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final ImageView ivCopyUsername;

  @NonNull
  public final Toolbar personalInformationTitle;

  @NonNull
  public final LinearLayout rowAvatar;

  @NonNull
  public final LinearLayout rowBindPhone;

  @NonNull
  public final LinearLayout rowLoginDevice;

  @NonNull
  public final LinearLayout rowNickname;

  @NonNull
  public final LinearLayout rowPassword;

  @NonNull
  public final LinearLayout rowUsername;

  @NonNull
  public final TextView tvBindPhone;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvPasswordLabel;

  @NonNull
  public final TextView tvRegisterTime;

  @NonNull
  public final TextView tvUsername;

  @NonNull
  public final View vPwdDot;

  /**
   * Private, so instances exist only through bind, after each of these views has been found
   * non-null.
   */
  private ActivityPersonalInformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView ivAvatar, @NonNull ImageView ivCopyUsername,
      @NonNull Toolbar personalInformationTitle, @NonNull LinearLayout rowAvatar,
      @NonNull LinearLayout rowBindPhone, @NonNull LinearLayout rowLoginDevice,
      @NonNull LinearLayout rowNickname, @NonNull LinearLayout rowPassword,
      @NonNull LinearLayout rowUsername, @NonNull TextView tvBindPhone, @NonNull TextView tvNickname,
      @NonNull TextView tvPasswordLabel, @NonNull TextView tvRegisterTime,
      @NonNull TextView tvUsername, @NonNull View vPwdDot) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.ivCopyUsername = ivCopyUsername;
    this.personalInformationTitle = personalInformationTitle;
    this.rowAvatar = rowAvatar;
    this.rowBindPhone = rowBindPhone;
    this.rowLoginDevice = rowLoginDevice;
    this.rowNickname = rowNickname;
    this.rowPassword = rowPassword;
    this.rowUsername = rowUsername;
    this.tvBindPhone = tvBindPhone;
    this.tvNickname = tvNickname;
    this.tvPasswordLabel = tvPasswordLabel;
    this.tvRegisterTime = tvRegisterTime;
    this.tvUsername = tvUsername;
    this.vPwdDot = vPwdDot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout_ attributes get no LayoutParams from one.
   */
  @NonNull
  public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, so inflate returns the layout root
    // rather than the parent, and that root is what bind needs.
    View root = inflater.inflate(R.layout.activity_personal_information, parent, false);
    // Requires a non-null parent when true; a null parent throws NullPointerException from
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPersonalInformationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the first absent view;
    // lookups follow field order, starting at iv_avatar.
    missingId: {
      id = R.id.iv_avatar;
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_copy_username;
      ImageView ivCopyUsername = ViewBindings.findChildViewById(rootView, id);
      if (ivCopyUsername == null) {
        break missingId;
      }

      // The declared type drives the generic lookup, so a view with this id but of another class
      // throws ClassCastException at this assignment, before the null check.
      id = R.id.personal_information_title;
      Toolbar personalInformationTitle = ViewBindings.findChildViewById(rootView, id);
      if (personalInformationTitle == null) {
        break missingId;
      }

      id = R.id.row_avatar;
      LinearLayout rowAvatar = ViewBindings.findChildViewById(rootView, id);
      if (rowAvatar == null) {
        break missingId;
      }

      id = R.id.row_bind_phone;
      LinearLayout rowBindPhone = ViewBindings.findChildViewById(rootView, id);
      if (rowBindPhone == null) {
        break missingId;
      }

      id = R.id.row_login_device;
      LinearLayout rowLoginDevice = ViewBindings.findChildViewById(rootView, id);
      if (rowLoginDevice == null) {
        break missingId;
      }

      id = R.id.row_nickname;
      LinearLayout rowNickname = ViewBindings.findChildViewById(rootView, id);
      if (rowNickname == null) {
        break missingId;
      }

      id = R.id.row_password;
      LinearLayout rowPassword = ViewBindings.findChildViewById(rootView, id);
      if (rowPassword == null) {
        break missingId;
      }

      id = R.id.row_username;
      LinearLayout rowUsername = ViewBindings.findChildViewById(rootView, id);
      if (rowUsername == null) {
        break missingId;
      }

      id = R.id.tv_bind_phone;
      TextView tvBindPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvBindPhone == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tv_password_label;
      TextView tvPasswordLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordLabel == null) {
        break missingId;
      }

      id = R.id.tv_register_time;
      TextView tvRegisterTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRegisterTime == null) {
        break missingId;
      }

      id = R.id.tv_username;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      id = R.id.v_pwd_dot;
      View vPwdDot = ViewBindings.findChildViewById(rootView, id);
      if (vPwdDot == null) {
        break missingId;
      }

      // Every looked-up view is non-null at this point, so the constructor receives no nulls.
      return new ActivityPersonalInformationBinding((ConstraintLayout) rootView, ivAvatar,
          ivCopyUsername, personalInformationTitle, rowAvatar, rowBindPhone, rowLoginDevice,
          rowNickname, rowPassword, rowUsername, tvBindPhone, tvNickname, tvPasswordLabel,
          tvRegisterTime, tvUsername, vPwdDot);
    }
    // Resolves the failed id to a name such as cn.elnonia.app:id/tv_username for the error text,
    // which is thrown as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
