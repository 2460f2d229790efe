/*
 * Binds the item_ws_picker layout's views to typed fields. The layout has a LinearLayout root,
 * which is also published as wsPickerRow, and below it three TextViews, a FrameLayout and an
 * ImageView. bind resolves these in a fixed order and throws on the first missing id, and both
 * inflate methods route through it. getRoot and wsPickerRow return the same view.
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

public final class ItemWsPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView wsPickerBadge;

  @NonNull
  public final FrameLayout wsPickerCheckBox;

  @NonNull
  public final ImageView wsPickerCheckIcon;

  /**
   * The root itself, cast in bind rather than looked up.
   */
  @NonNull
  public final LinearLayout wsPickerRow;

  @NonNull
  public final TextView wsPickerSubtitle;

  @NonNull
  public final TextView wsPickerTitle;

  /**
   * Private, so only bind builds instances, after its lookups succeed.
   */
  private ItemWsPickerBinding(@NonNull LinearLayout rootView, @NonNull TextView wsPickerBadge,
      @NonNull FrameLayout wsPickerCheckBox, @NonNull ImageView wsPickerCheckIcon,
      @NonNull LinearLayout wsPickerRow, @NonNull TextView wsPickerSubtitle,
      @NonNull TextView wsPickerTitle) {
    this.rootView = rootView;
    this.wsPickerBadge = wsPickerBadge;
    this.wsPickerCheckBox = wsPickerCheckBox;
    this.wsPickerCheckIcon = wsPickerCheckIcon;
    this.wsPickerRow = wsPickerRow;
    this.wsPickerSubtitle = wsPickerSubtitle;
    this.wsPickerTitle = wsPickerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWsPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWsPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate returns the inflated root only because attachToRoot is false. With true it would
    // return parent, and bind would then cast the parent instead.
    View root = inflater.inflate(R.layout.item_ws_picker, parent, false);
    // parent must be non-null when the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWsPickerBinding bind(@NonNull View rootView) {
    int id;
    // Each break jumps past the return with id holding the id that failed, and the throw then
    // reports that id.
    missingId: {
      id = R.id.wsPickerBadge;
      TextView wsPickerBadge = ViewBindings.findChildViewById(rootView, id);
      if (wsPickerBadge == null) {
        break missingId;
      }

      id = R.id.wsPickerCheckBox;
      FrameLayout wsPickerCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (wsPickerCheckBox == null) {
        break missingId;
      }

      id = R.id.wsPickerCheckIcon;
      ImageView wsPickerCheckIcon = ViewBindings.findChildViewById(rootView, id);
      if (wsPickerCheckIcon == null) {
        break missingId;
      }

      // findChildViewById searches only the root's descendants, so the root's own id would never
      // match. The row is therefore the root cast directly, with no null check and no change to
      // id.
      LinearLayout wsPickerRow = (LinearLayout) rootView;

      id = R.id.wsPickerSubtitle;
      TextView wsPickerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (wsPickerSubtitle == null) {
        break missingId;
      }

      id = R.id.wsPickerTitle;
      TextView wsPickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (wsPickerTitle == null) {
        break missingId;
      }

      return new ItemWsPickerBinding((LinearLayout) rootView, wsPickerBadge, wsPickerCheckBox,
          wsPickerCheckIcon, wsPickerRow, wsPickerSubtitle, wsPickerTitle);
    }
    // For example, if wsPickerTitle is absent, id is R.id.wsPickerTitle here, and the message ends
    // with its name in package:id/wsPickerTitle form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
