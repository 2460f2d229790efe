/*
 * Binds the item_group_drawer layout, a LinearLayout row holding an icon and two text views.
 * inflate creates the tree and passes it to bind. bind resolves the three children in order, then
 * either builds the holder or throws naming the first missing id, so a returned holder has all
 * fields non-null.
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

public final class ItemGroupDrawerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivGroupIcon;

  @NonNull
  public final TextView tvGroupCount;

  @NonNull
  public final TextView tvGroupName;

  /**
   * Only bind constructs instances, after all its lookups have succeeded.
   */
  private ItemGroupDrawerBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivGroupIcon,
      @NonNull TextView tvGroupCount, @NonNull TextView tvGroupName) {
    this.rootView = rootView;
    this.ivGroupIcon = ivGroupIcon;
    this.tvGroupCount = tvGroupCount;
    this.tvGroupName = tvGroupName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_group_drawer, parent, false);
    // Attaches only when asked to; parent must be non-null in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupDrawerBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this labeled block skips the return and falls to the error path, with id
    // still set to the failed lookup.
    missingId: {
      id = R.id.iv_group_icon;
      ImageView ivGroupIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGroupIcon == null) {
        break missingId;
      }

      id = R.id.tv_group_count;
      TextView tvGroupCount = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupCount == null) {
        break missingId;
      }

      id = R.id.tv_group_name;
      TextView tvGroupName = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupName == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all children
      // were already found.
      return new ItemGroupDrawerBinding((LinearLayout) rootView, ivGroupIcon, tvGroupCount,
          tvGroupName);
    }
    // Turns the int id into its resource name; for example, it ends in id/tv_group_count when that
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
