/*
 * Gives typed access to the views of the activity_set_password layout. Its root is a
 * ConstraintLayout holding twelve required children: an appbar container, two EditorView fields,
 * two images and seven text views. inflate inflates the layout and hands its root to bind, which
 * checks each id in turn and throws for the first one absent. A returned binding therefore has
 * every field set.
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

import com.galtator.pro.view.EditorView;

public final class ActivitySetPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Stored as a plain ConstraintLayout, not as a nested binding, so its children are reached
   * through the view itself.
   */
  @NonNull
  public final ConstraintLayout appbar;

  /**
   * Typed with a class from another package; the assignment in bind throws ClassCastException if
   * the view under this id is of a different class.
   */
  @NonNull
  public final EditorView evPwd;

  @NonNull
  public final EditorView evPwdConfirm;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvPwdRuleTips;

  @NonNull
  public final TextView tvPwdRules;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final TextView tvTip1;

  @NonNull
  public final TextView tvTip2;

  @NonNull
  public final TextView tvTitle;

  private ActivitySetPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout appbar, @NonNull EditorView evPwd,
      @NonNull EditorView evPwdConfirm, @NonNull ImageView ivBackground, @NonNull ImageView ivClose,
      @NonNull TextView tvConfirm, @NonNull TextView tvPwdRuleTips, @NonNull TextView tvPwdRules,
      @NonNull TextView tvSkip, @NonNull TextView tvTip1, @NonNull TextView tvTip2,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.evPwd = evPwd;
    this.evPwdConfirm = evPwdConfirm;
    this.ivBackground = ivBackground;
    this.ivClose = ivClose;
    this.tvConfirm = tvConfirm;
    this.tvPwdRuleTips = tvPwdRuleTips;
    this.tvPwdRules = tvPwdRules;
    this.tvSkip = tvSkip;
    this.tvTip1 = tvTip1;
    this.tvTip2 = tvTip2;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root rather than parent. parent, when
    // given, only supplies layout params, and must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_set_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Called after any addView, so a missing view throws with the root already attached.
    return bind(root);
  }

  @NonNull
  public static ActivitySetPasswordBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id to report it.
    int id;
    missingId: {
      id = R.id.appbar;
      // Found among the root's descendants only; findChildViewById never returns the root itself,
      // even if the root carries this id.
      ConstraintLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.ev_pwd;
      EditorView evPwd = ViewBindings.findChildViewById(rootView, id);
      if (evPwd == null) {
        break missingId;
      }

      id = R.id.ev_pwd_confirm;
      EditorView evPwdConfirm = ViewBindings.findChildViewById(rootView, id);
      if (evPwdConfirm == null) {
        break missingId;
      }

      id = R.id.iv_background;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_pwd_rule_tips;
      TextView tvPwdRuleTips = ViewBindings.findChildViewById(rootView, id);
      if (tvPwdRuleTips == null) {
        break missingId;
      }

      id = R.id.tv_pwd_rules;
      TextView tvPwdRules = ViewBindings.findChildViewById(rootView, id);
      if (tvPwdRules == null) {
        break missingId;
      }

      // This id is camelCase while its neighbours use underscores, so if it is missing the message
      // ends in id/tvSkip, not a snake_case name.
      id = R.id.tvSkip;
      TextView tvSkip = ViewBindings.findChildViewById(rootView, id);
      if (tvSkip == null) {
        break missingId;
      }

      id = R.id.tv_tip1;
      TextView tvTip1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTip1 == null) {
        break missingId;
      }

      id = R.id.tv_tip2;
      TextView tvTip2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTip2 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; the other twelve arguments are the
      // views found above, in constructor order.
      return new ActivitySetPasswordBinding((ConstraintLayout) rootView, appbar, evPwd,
          evPwdConfirm, ivBackground, ivClose, tvConfirm, tvPwdRuleTips, tvPwdRules, tvSkip,
          tvTip1, tvTip2, tvTitle);
    }
    // For a missing tv_tip1, for example, this yields a name ending in id/tv_tip1, the only view
    // named even if later ones are absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
