/*
 * Turns the dialog_my_invite_code layout into an object holding eight required views. They are a
 * nested ConstraintLayout, five text views and two images, all under a ConstraintLayout root. The
 * inflate methods build the tree detached, add it to a parent when asked, and then call bind. bind
 * looks the children up in a fixed order and throws naming the first one it cannot find. A
 * returned instance therefore has every field non-null.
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

public final class DialogMyInviteCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a child container found by id. It is a different object from rootView, even though
   * both are ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout clDialog;

  @NonNull
  public final TextView copyInviteCode;

  /**
   * inviteCode and tvInviteCode are bound from different ids, invite_code and tv_invite_code. They
   * are two separate text views.
   */
  @NonNull
  public final TextView inviteCode;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivLoginSample;

  @NonNull
  public final TextView tvInviteCode;

  @NonNull
  public final TextView tvMyInviteCode;

  @NonNull
  public final TextView tvShareInvite;

  /**
   * This constructor is called only from bind, once all eight lookups have returned non-null
   * values. The argument order matches the lookup order.
   */
  private DialogMyInviteCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clDialog, @NonNull TextView copyInviteCode,
      @NonNull TextView inviteCode, @NonNull ImageView ivClose, @NonNull ImageView ivLoginSample,
      @NonNull TextView tvInviteCode, @NonNull TextView tvMyInviteCode,
      @NonNull TextView tvShareInvite) {
    this.rootView = rootView;
    this.clDialog = clDialog;
    this.copyInviteCode = copyInviteCode;
    this.inviteCode = inviteCode;
    this.ivClose = ivClose;
    this.ivLoginSample = ivLoginSample;
    this.tvInviteCode = tvInviteCode;
    this.tvMyInviteCode = tvMyInviteCode;
    this.tvShareInvite = tvShareInvite;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMyInviteCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMyInviteCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only affects how layout params are built, because attachToRoot is false. When
    // attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_my_invite_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMyInviteCodeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each required id is written to id just before its lookup, so a break leaves id naming the
    // missing view. Later views are not checked once one fails, so only one missing id is reported
    // per call.
    missingId: {
      id = R.id.cl_dialog;
      ConstraintLayout clDialog = ViewBindings.findChildViewById(rootView, id);
      if (clDialog == null) {
        break missingId;
      }

      id = R.id.copy_invite_code;
      TextView copyInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (copyInviteCode == null) {
        break missingId;
      }

      id = R.id.invite_code;
      TextView inviteCode = ViewBindings.findChildViewById(rootView, id);
      if (inviteCode == null) {
        break missingId;
      }

      // Example: the first four views are found but iv_close is missing. The break comes here with
      // id equal to R.id.iv_close, and the three later lookups are skipped.
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_login_sample;
      ImageView ivLoginSample = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginSample == null) {
        break missingId;
      }

      id = R.id.tv_invite_code;
      TextView tvInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteCode == null) {
        break missingId;
      }

      id = R.id.tv_my_invite_code;
      TextView tvMyInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (tvMyInviteCode == null) {
        break missingId;
      }

      id = R.id.tv_share_invite;
      TextView tvShareInvite = ViewBindings.findChildViewById(rootView, id);
      if (tvShareInvite == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top element is not a ConstraintLayout.
      return new DialogMyInviteCodeBinding((ConstraintLayout) rootView, clDialog, copyInviteCode,
          inviteCode, ivClose, ivLoginSample, tvInviteCode, tvMyInviteCode, tvShareInvite);
    }
    // getResourceName converts the int id into its package:type/entry name. That name is appended
    // to the fixed prefix of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
