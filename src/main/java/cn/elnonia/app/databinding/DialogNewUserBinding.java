/*
 * Turns the dialog_new_user layout into an object holding seven required views: a Guideline, four
 * text views, an image and a nested ConstraintLayout card, all under a ConstraintLayout root. The
 * inflate methods build the tree detached, add it to a parent on request, and then call bind. bind
 * finds each child by id and throws at the first one that is missing. Callers can therefore use
 * every field without null checks.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class DialogNewUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Guideline is a ConstraintLayout helper that other children are positioned against. It is
   * still a required view here, so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideLine;

  @NonNull
  public final TextView inviteCode;

  @NonNull
  public final TextView inviteTips;

  @NonNull
  public final TextView inviteTitle;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final TextView saveToGallery;

  /**
   * This is a child container found by id, and a different object from rootView.
   */
  @NonNull
  public final ConstraintLayout shareCard;

  private DialogNewUserBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideLine,
      @NonNull TextView inviteCode, @NonNull TextView inviteTips, @NonNull TextView inviteTitle,
      @NonNull ImageView qrCode, @NonNull TextView saveToGallery,
      @NonNull ConstraintLayout shareCard) {
    this.rootView = rootView;
    this.guideLine = guideLine;
    this.inviteCode = inviteCode;
    this.inviteTips = inviteTips;
    this.inviteTitle = inviteTitle;
    this.qrCode = qrCode;
    this.saveToGallery = saveToGallery;
    this.shareCard = shareCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and the addView below does the attaching. When attachToParent
    // is true, parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.dialog_new_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewUserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each required id is stored in id before its lookup. A null result breaks out so the message
    // below names exactly that view. Only the first missing view in this order is reported.
    missingId: {
      id = R.id.guide_line;
      Guideline guideLine = ViewBindings.findChildViewById(rootView, id);
      if (guideLine == null) {
        break missingId;
      }

      // The search is limited to views under rootView. A view with the same id in another layout
      // elsewhere on screen is not matched.
      id = R.id.invite_code;
      TextView inviteCode = ViewBindings.findChildViewById(rootView, id);
      if (inviteCode == null) {
        break missingId;
      }

      id = R.id.invite_tips;
      TextView inviteTips = ViewBindings.findChildViewById(rootView, id);
      if (inviteTips == null) {
        break missingId;
      }

      id = R.id.invite_title;
      TextView inviteTitle = ViewBindings.findChildViewById(rootView, id);
      if (inviteTitle == null) {
        break missingId;
      }

      id = R.id.qr_code;
      ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.save_to_gallery;
      TextView saveToGallery = ViewBindings.findChildViewById(rootView, id);
      if (saveToGallery == null) {
        break missingId;
      }

      // This is the last required lookup. Reaching the return below means all seven views were
      // found.
      id = R.id.share_card;
      ConstraintLayout shareCard = ViewBindings.findChildViewById(rootView, id);
      if (shareCard == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top element is not a ConstraintLayout.
      return new DialogNewUserBinding((ConstraintLayout) rootView, guideLine, inviteCode,
          inviteTips, inviteTitle, qrCode, saveToGallery, shareCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
