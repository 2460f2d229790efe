/*
 * Holds the five child views of dialog_share_invitation, four LinearLayout rows and a cancel
 * TextView, found once by bind under a ConstraintLayout root. inflate inflates the layout,
 * optionally adds it to a parent, and hands it to bind. bind either returns a complete instance or
 * throws, naming the first missing id.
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

/**
 * Typed references to the views of dialog_share_invitation. Once bind returns, every non-null field holds its view.
 */
public final class DialogShareInvitationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llLink;

  @NonNull
  public final LinearLayout llOther;

  @NonNull
  public final LinearLayout llQq;

  @NonNull
  public final LinearLayout llSms;

  @NonNull
  public final TextView tvCancel;

  /**
   * Private; bind passes the views in its lookup order.
   */
  private DialogShareInvitationBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llLink, @NonNull LinearLayout llOther, @NonNull LinearLayout llQq,
      @NonNull LinearLayout llSms, @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.llLink = llLink;
    this.llOther = llOther;
    this.llQq = llQq;
    this.llSms = llSms;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareInvitationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareInvitationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_share_invitation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareInvitationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups go link, other, qq, sms, cancel; the first one that returns null breaks out with id
    // set to that view's id.
    missingId: {
      id = R.id.ll_link;
      LinearLayout llLink = ViewBindings.findChildViewById(rootView, id);
      if (llLink == null) {
        break missingId;
      }

      id = R.id.ll_other;
      LinearLayout llOther = ViewBindings.findChildViewById(rootView, id);
      if (llOther == null) {
        break missingId;
      }

      id = R.id.ll_qq;
      LinearLayout llQq = ViewBindings.findChildViewById(rootView, id);
      if (llQq == null) {
        break missingId;
      }

      id = R.id.ll_sms;
      LinearLayout llSms = ViewBindings.findChildViewById(rootView, id);
      if (llSms == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the root cast fails with ClassCastException
      // if the layout root is not a ConstraintLayout.
      return new DialogShareInvitationBinding((ConstraintLayout) rootView, llLink, llOther, llQq,
          llSms, tvCancel);
    }
    // Example: a layout lacking ll_qq produces a message ending in id/ll_qq.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
