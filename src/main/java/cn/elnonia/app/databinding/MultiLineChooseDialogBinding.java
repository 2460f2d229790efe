/*
 * Binds the multi_line_choose_dialog layout, whose root is a ConstraintLayout holding a
 * RecyclerView and two TextViews. inflate builds the tree and passes its root to bind. bind
 * requires all three children and throws a NullPointerException with the missing view's resource
 * name if any is absent.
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

public final class MultiLineChooseDialogBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the given root to it, so getRoot needs no further
   * cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvChoose;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  private MultiLineChooseDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvChoose, @NonNull TextView tvContent, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rvChoose = rvChoose;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiLineChooseDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiLineChooseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds to parent only when attachToParent is true, which then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.multi_line_choose_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiLineChooseDialogBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Searching stops at the first absent view among rv_choose, tv_content and tv_title, and the
    // code after this block reports only that one.
    missingId: {
      id = R.id.rv_choose;
      RecyclerView rvChoose = ViewBindings.findChildViewById(rootView, id);
      if (rvChoose == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // A root of any other class throws ClassCastException at this cast.
      return new MultiLineChooseDialogBinding((ConstraintLayout) rootView, rvChoose, tvContent,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
