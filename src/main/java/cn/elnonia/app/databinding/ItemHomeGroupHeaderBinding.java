/*
 * Wraps the item_home_group_header layout, a LinearLayout holding an arrow image and two text
 * views, in an object with typed, non-null references to those views. Each inflate overload ends
 * in bind, which finds every child by id and builds the instance only if all three exist;
 * otherwise it throws. The references are final, so they reflect the view tree as it was at bind
 * time.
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

public final class ItemHomeGroupHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivGroupHeaderArrow;

  @NonNull
  public final TextView tvGroupHeaderCount;

  @NonNull
  public final TextView tvGroupHeaderName;

  private ItemHomeGroupHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivGroupHeaderArrow, @NonNull TextView tvGroupHeaderCount,
      @NonNull TextView tvGroupHeaderName) {
    this.rootView = rootView;
    this.ivGroupHeaderArrow = ivGroupHeaderArrow;
    this.tvGroupHeaderCount = tvGroupHeaderCount;
    this.tvGroupHeaderName = tvGroupHeaderName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeGroupHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeGroupHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout params from parent without attaching
    // anything, so the returned view is the item root rather than parent.
    View root = inflater.inflate(R.layout.item_home_group_header, parent, false);
    // When attachToParent is true, parent must not be null, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeGroupHeaderBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.iv_group_header_arrow;
      ImageView ivGroupHeaderArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivGroupHeaderArrow == null) {
        break missingId;
      }

      id = R.id.tv_group_header_count;
      TextView tvGroupHeaderCount = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupHeaderCount == null) {
        break missingId;
      }

      id = R.id.tv_group_header_name;
      TextView tvGroupHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupHeaderName == null) {
        break missingId;
      }

      return new ItemHomeGroupHeaderBinding((LinearLayout) rootView, ivGroupHeaderArrow,
          tvGroupHeaderCount, tvGroupHeaderName);
    }
    // id still holds the last id tried, so the message names the first absent view in lookup
    // order. For example, if the arrow is present but the count is missing, the message names
    // tv_group_header_count.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
