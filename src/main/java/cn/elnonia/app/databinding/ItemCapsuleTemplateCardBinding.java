/*
 * Holds typed references to the views of the item_capsule_template_card layout, so callers reach
 * them without repeated lookups. Either inflate overload builds the view tree from that layout and
 * passes its root to bind. Callers with an already-inflated root can call bind directly. bind
 * looks up thirteen child views by ID in a fixed order and builds an instance only when every one
 * is found. All references are final, so one instance belongs to one view tree for its whole life.
 * A root missing any required child, or a root that is not a FrameLayout, never yields an
 * instance.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemCapsuleTemplateCardBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns the concrete FrameLayout type
   * instead of a plain View.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View because bind only needs the element found by ID and makes no
   * subclass-specific call on it.
   */
  @NonNull
  public final View actionDivider1;

  @NonNull
  public final View actionDivider2;

  @NonNull
  public final LinearLayout actionsRow;

  @NonNull
  public final TextView btnEdit;

  @NonNull
  public final TextView btnPublish;

  @NonNull
  public final TextView btnRun;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivEmoji;

  @NonNull
  public final LinearLayout sourceBadgeGroup;

  @NonNull
  public final TextView tvBadge;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvOfficialBadge;

  /**
   * Private, so instances only come from bind, which has already checked that every argument was
   * found.
   */
  private ItemCapsuleTemplateCardBinding(@NonNull FrameLayout rootView,
      @NonNull View actionDivider1, @NonNull View actionDivider2,
      @NonNull LinearLayout actionsRow, @NonNull TextView btnEdit, @NonNull TextView btnPublish,
      @NonNull TextView btnRun, @NonNull ImageView ivCover, @NonNull ImageView ivEmoji,
      @NonNull LinearLayout sourceBadgeGroup, @NonNull TextView tvBadge, @NonNull TextView tvMeta,
      @NonNull TextView tvName, @NonNull TextView tvOfficialBadge) {
    this.rootView = rootView;
    this.actionDivider1 = actionDivider1;
    this.actionDivider2 = actionDivider2;
    this.actionsRow = actionsRow;
    this.btnEdit = btnEdit;
    this.btnPublish = btnPublish;
    this.btnRun = btnRun;
    this.ivCover = ivCover;
    this.ivEmoji = ivEmoji;
    this.sourceBadgeGroup = sourceBadgeGroup;
    this.tvBadge = tvBadge;
    this.tvMeta = tvMeta;
    this.tvName = tvName;
    this.tvOfficialBadge = tvOfficialBadge;
  }

  /**
   * Returns the same view that was passed to bind, on every call.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCapsuleTemplateCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout attributes from the XML have no parent to be resolved
    // against, so no layout params are created for it; the caller must supply them when adding the
    // view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCapsuleTemplateCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view; a non-null parent still shapes the
    // root's layout params, and the attach is done by hand below.
    View root = inflater.inflate(R.layout.item_capsule_template_card, parent, false);
    // If attachToParent is true and parent is null, addView is called on null and throws a
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCapsuleTemplateCardBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding that lookup's
    // resource, so the code after the block knows which view was missing; the only normal exit is
    // the return at the end.
    missingId: {
      id = R.id.actionDivider1;
      // findChildViewById searches the children of rootView, not rootView itself, and returns null
      // when rootView is not a ViewGroup, so a root that is not a group fails at this first check.
      View actionDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (actionDivider1 == null) {
        break missingId;
      }

      id = R.id.actionDivider2;
      View actionDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (actionDivider2 == null) {
        break missingId;
      }

      id = R.id.actionsRow;
      LinearLayout actionsRow = ViewBindings.findChildViewById(rootView, id);
      if (actionsRow == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      TextView btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnPublish;
      TextView btnPublish = ViewBindings.findChildViewById(rootView, id);
      if (btnPublish == null) {
        break missingId;
      }

      id = R.id.btnRun;
      TextView btnRun = ViewBindings.findChildViewById(rootView, id);
      if (btnRun == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.ivEmoji;
      ImageView ivEmoji = ViewBindings.findChildViewById(rootView, id);
      if (ivEmoji == null) {
        break missingId;
      }

      id = R.id.sourceBadgeGroup;
      LinearLayout sourceBadgeGroup = ViewBindings.findChildViewById(rootView, id);
      if (sourceBadgeGroup == null) {
        break missingId;
      }

      id = R.id.tvBadge;
      TextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) {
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

      // The FrameLayout cast is only reached after all lookups succeed; a root of another type
      // then throws ClassCastException rather than the missing-view error.
      return new ItemCapsuleTemplateCardBinding((FrameLayout) rootView, actionDivider1,
          actionDivider2, actionsRow, btnEdit, btnPublish, btnRun, ivCover, ivEmoji,
          sourceBadgeGroup, tvBadge, tvMeta, tvName, tvOfficialBadge);
    }
    // Converts the numeric ID into its package:type/entry name; if ivCover and ivEmoji are both
    // absent, ivCover is reported because its check comes first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
