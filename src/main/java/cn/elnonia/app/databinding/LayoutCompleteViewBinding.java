/*
 * Gives typed access to the views of the layout_complete_view layout. inflate builds the view tree
 * and hands its root to bind, which looks up each required child by id; the private constructor
 * then stores the results in final fields. bind checks the children in a fixed order and stops at
 * the first one it cannot find, so a returned binding has every public field set. The root must be
 * a ConstraintLayout, and uploadedItem is that same root object rather than a looked-up child.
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class LayoutCompleteViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView downloadToVm;

  @NonNull
  public final ImageView fileIcon;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final TextView fileSize;

  @NonNull
  public final LinearLayout rightOptionLayout;

  @NonNull
  public final ConstraintLayout uploadedItem;

  @NonNull
  public final AppCompatCheckBox uploadedSelectCheckBox;

  private LayoutCompleteViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView downloadToVm, @NonNull ImageView fileIcon, @NonNull TextView fileName,
      @NonNull TextView fileSize, @NonNull LinearLayout rightOptionLayout,
      @NonNull ConstraintLayout uploadedItem, @NonNull AppCompatCheckBox uploadedSelectCheckBox) {
    this.rootView = rootView;
    this.downloadToVm = downloadToVm;
    this.fileIcon = fileIcon;
    this.fileName = fileName;
    this.fileSize = fileSize;
    this.rightOptionLayout = rightOptionLayout;
    this.uploadedItem = uploadedItem;
    this.uploadedSelectCheckBox = uploadedSelectCheckBox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCompleteViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached anywhere and gets no layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCompleteViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the new root itself, which bind needs;
    // a non-null parent only supplies layout params here, and attaching happens separately below.
    View root = inflater.inflate(R.layout.layout_complete_view, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCompleteViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each lookup writes its id before searching, so at any break the variable already holds the
    // id that failed; if file_icon is absent, the download_to_vm check has passed and id is left
    // at R.id.file_icon.
    missingId: {
      id = R.id.download_to_vm;
      // findChildViewById searches below the root, and its generic result is cast to the local's
      // type, so a view with this id but another class throws ClassCastException rather than
      // taking the missing-view path.
      TextView downloadToVm = ViewBindings.findChildViewById(rootView, id);
      if (downloadToVm == null) {
        break missingId;
      }

      id = R.id.file_icon;
      ImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.file_name;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.file_size;
      TextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = R.id.right_option_layout;
      LinearLayout rightOptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightOptionLayout == null) {
        break missingId;
      }

      // The root is reused instead of being looked up, so uploadedItem and getRoot return the same
      // object; the cast throws ClassCastException if the inflated root is not a ConstraintLayout.
      ConstraintLayout uploadedItem = (ConstraintLayout) rootView;

      id = R.id.uploaded_select_check_box;
      AppCompatCheckBox uploadedSelectCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (uploadedSelectCheckBox == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed.
      return new LayoutCompleteViewBinding((ConstraintLayout) rootView, downloadToVm, fileIcon,
          fileName, fileSize, rightOptionLayout, uploadedItem, uploadedSelectCheckBox);
    }
    // getResourceName expands the int id to its full package:type/entry name for the message; only
    // the first missing view is reported even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
