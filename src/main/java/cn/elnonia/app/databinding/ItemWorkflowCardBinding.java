/*
 * Binds the item_workflow_card layout to typed final fields. The layout has a LinearLayout root
 * with eleven required descendants: one LinearLayout, one ImageView and nine TextViews. The
 * inflate methods produce the root and hand it to bind. bind finds each view by id in field order
 * and throws on the first missing one, so only a fully resolved set reaches the private
 * constructor. getRoot returns the LinearLayout root.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemWorkflowCardBinding implements ViewBinding {
  /**
   * Root of the inflated layout, set from bind's argument by a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionsRow;

  @NonNull
  public final TextView btnDetail;

  @NonNull
  public final TextView btnLoopToggle;

  @NonNull
  public final TextView btnMore;

  @NonNull
  public final TextView btnRun;

  @NonNull
  public final ImageView ivEmoji;

  @NonNull
  public final TextView tvBadge;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvOfficialBadge;

  /**
   * Reached only from bind, after all eleven lookups succeed.
   */
  private ItemWorkflowCardBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionsRow, @NonNull TextView btnDetail,
      @NonNull TextView btnLoopToggle, @NonNull TextView btnMore, @NonNull TextView btnRun,
      @NonNull ImageView ivEmoji, @NonNull TextView tvBadge, @NonNull TextView tvDescription,
      @NonNull TextView tvMeta, @NonNull TextView tvName, @NonNull TextView tvOfficialBadge) {
    this.rootView = rootView;
    this.actionsRow = actionsRow;
    this.btnDetail = btnDetail;
    this.btnLoopToggle = btnLoopToggle;
    this.btnMore = btnMore;
    this.btnRun = btnRun;
    this.ivEmoji = ivEmoji;
    this.tvBadge = tvBadge;
    this.tvDescription = tvDescription;
    this.tvMeta = tvMeta;
    this.tvName = tvName;
    this.tvOfficialBadge = tvOfficialBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root's own layout_width and layout_height are not turned into layout
   * params, and the root stays detached.
   */
  @NonNull
  public static ItemWorkflowCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWorkflowCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params for that parent while
    // keeping it detached. It also makes inflate return the root itself, which is what bind
    // expects.
    View root = inflater.inflate(R.layout.item_workflow_card, parent, false);
    // Calling with true and a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorkflowCardBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives one exit for all failures: each null result breaks out with id still
    // naming the view that was not found.
    missingId: {
      id = R.id.actionsRow;
      LinearLayout actionsRow = ViewBindings.findChildViewById(rootView, id);
      if (actionsRow == null) {
        break missingId;
      }

      id = R.id.btnDetail;
      TextView btnDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnDetail == null) {
        break missingId;
      }

      id = R.id.btnLoopToggle;
      TextView btnLoopToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnLoopToggle == null) {
        break missingId;
      }

      id = R.id.btnMore;
      TextView btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btnRun;
      TextView btnRun = ViewBindings.findChildViewById(rootView, id);
      if (btnRun == null) {
        break missingId;
      }

      id = R.id.ivEmoji;
      ImageView ivEmoji = ViewBindings.findChildViewById(rootView, id);
      if (ivEmoji == null) {
        break missingId;
      }

      id = R.id.tvBadge;
      TextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvMeta;
      TextView tvMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvMeta == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvOfficialBadge;
      TextView tvOfficialBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvOfficialBadge == null) {
        break missingId;
      }

      // The cast throws ClassCastException for a root other than a LinearLayout. If the root is
      // not a ViewGroup at all, the first lookup returns null and the NullPointerException below
      // names actionsRow.
      return new ItemWorkflowCardBinding((LinearLayout) rootView, actionsRow, btnDetail,
          btnLoopToggle, btnMore, btnRun, ivEmoji, tvBadge, tvDescription, tvMeta, tvName,
          tvOfficialBadge);
    }
    // The exception names the missing view by resource name, for example
    // "cn.elnonia.app:id/btnRun", rather than by the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
