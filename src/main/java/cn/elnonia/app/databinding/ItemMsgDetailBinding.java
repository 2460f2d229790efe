/*
 * Inflates or wraps item_msg_detail and holds its root ConstraintLayout plus three TextViews:
 * tv_collapse, tv_content and tv_time. The inflate overloads build the view tree, attach it only
 * when asked, and delegate to bind. bind resolves the three ids in that order and builds the
 * binding only if none is missing.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * Typed references to the views of item_msg_detail. Once bind returns, every non-null field holds its view.
 */
public final class ItemMsgDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCollapse;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTime;

  private ItemMsgDetailBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvCollapse,
      @NonNull TextView tvContent, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.tvCollapse = tvCollapse;
    this.tvContent = tvContent;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMsgDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMsgDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating, so a null parent is only valid while
    // attachToParent is false.
    View root = inflater.inflate(R.layout.item_msg_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMsgDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // If tv_collapse is missing, the block ends at once and tv_content and tv_time are never
    // looked up.
    missingId: {
      id = R.id.tv_collapse;
      TextView tvCollapse = ViewBindings.findChildViewById(rootView, id);
      if (tvCollapse == null) {
        break missingId;
      }

      id = R.id.tv_content;
      // Each assignment casts the generic result, so a view of another type under this id throws
      // ClassCastException.
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // All three lookups succeeded to get here; the root cast still throws if the root is not a
      // ConstraintLayout.
      return new ItemMsgDetailBinding((ConstraintLayout) rootView, tvCollapse, tvContent, tvTime);
    }
    // id names the first view in lookup order that was not found, and its full resource name is
    // put in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
