/*
 * Binds activity_invite_friend to eleven typed fields and the root. inflate inflates the layout,
 * optionally adds it to the parent, and calls bind; bind walks the ids in field order, storing
 * each id before its lookup so that a null result can break out of the labelled block and reach
 * one shared throw naming that id. The invite_friend view is turned into a
 * CommonTitleLayoutBinding, two children are kept only as plain View, and the constructor runs
 * only once every lookup has succeeded.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.widget.TextInputView;

/**
 * Typed references to the views of activity_invite_friend. Once bind returns, every non-null field holds its view.
 */
public final class ActivityInviteFriendBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as TextInputView, so callers can use that class's methods without a cast.
   */
  @NonNull
  public final TextInputView activationCode;

  /**
   * Declared as plain View, so only View methods are available without a cast; topContainer below
   * is the same.
   */
  @NonNull
  public final View confirmButton;

  /**
   * Binding for the included title layout found under the invite_friend id.
   */
  @NonNull
  public final CommonTitleLayoutBinding inviteFriend;

  @NonNull
  public final TextView inviteNumber;

  @NonNull
  public final TextView rewardNumber;

  /**
   * Two separate RecyclerViews; each id must be present for bind to succeed.
   */
  @NonNull
  public final RecyclerView rvRule1;

  @NonNull
  public final RecyclerView rvRule2;

  @NonNull
  public final View topContainer;

  @NonNull
  public final TextView tvInvitationCode;

  @NonNull
  public final TextView tvInviteNow;

  @NonNull
  public final TextView tvProfitDetail;

  private ActivityInviteFriendBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputView activationCode, @NonNull View confirmButton,
      @NonNull CommonTitleLayoutBinding inviteFriend, @NonNull TextView inviteNumber,
      @NonNull TextView rewardNumber, @NonNull RecyclerView rvRule1, @NonNull RecyclerView rvRule2,
      @NonNull View topContainer, @NonNull TextView tvInvitationCode, @NonNull TextView tvInviteNow,
      @NonNull TextView tvProfitDetail) {
    this.rootView = rootView;
    this.activationCode = activationCode;
    this.confirmButton = confirmButton;
    this.inviteFriend = inviteFriend;
    this.inviteNumber = inviteNumber;
    this.rewardNumber = rewardNumber;
    this.rvRule1 = rvRule1;
    this.rvRule2 = rvRule2;
    this.topContainer = topContainer;
    this.tvInvitationCode = tvInvitationCode;
    this.tvInviteNow = tvInviteNow;
    this.tvProfitDetail = tvProfitDetail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInviteFriendBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root is inflated without parent layout params and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInviteFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; attachment, if requested, is done below by addView.
    View root = inflater.inflate(R.layout.activity_invite_friend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInviteFriendBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.activation_code;
      TextInputView activationCode = ViewBindings.findChildViewById(rootView, id);
      if (activationCode == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      // Looked up as View, so any view type under this id satisfies the binding.
      View confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.invite_friend;
      View inviteFriend = ViewBindings.findChildViewById(rootView, id);
      if (inviteFriend == null) {
        break missingId;
      }
      // Runs only after invite_friend was found, replacing the raw view with its nested binding.
      CommonTitleLayoutBinding binding_inviteFriend = CommonTitleLayoutBinding.bind(inviteFriend);

      id = R.id.invite_number;
      TextView inviteNumber = ViewBindings.findChildViewById(rootView, id);
      if (inviteNumber == null) {
        break missingId;
      }

      id = R.id.reward_number;
      TextView rewardNumber = ViewBindings.findChildViewById(rootView, id);
      if (rewardNumber == null) {
        break missingId;
      }

      id = R.id.rv_rule1;
      RecyclerView rvRule1 = ViewBindings.findChildViewById(rootView, id);
      if (rvRule1 == null) {
        break missingId;
      }

      id = R.id.rv_rule2;
      RecyclerView rvRule2 = ViewBindings.findChildViewById(rootView, id);
      if (rvRule2 == null) {
        break missingId;
      }

      id = R.id.top_container;
      // Like confirm_button, any view type under top_container is accepted.
      View topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.tv_invitation_code;
      TextView tvInvitationCode = ViewBindings.findChildViewById(rootView, id);
      if (tvInvitationCode == null) {
        break missingId;
      }

      id = R.id.tv_invite_now;
      TextView tvInviteNow = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteNow == null) {
        break missingId;
      }

      id = R.id.tv_profit_detail;
      TextView tvProfitDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvProfitDetail == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned views; the constructor arguments follow
      // field order.
      return new ActivityInviteFriendBinding((ConstraintLayout) rootView, activationCode,
          confirmButton, binding_inviteFriend, inviteNumber, rewardNumber, rvRule1, rvRule2,
          topContainer, tvInvitationCode, tvInviteNow, tvProfitDetail);
    }
    // Example: with rv_rule2 absent, lookups stop there, id holds R.id.rv_rule2, and later ids
    // such as tv_invite_now are never checked, so only rv_rule2 is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
