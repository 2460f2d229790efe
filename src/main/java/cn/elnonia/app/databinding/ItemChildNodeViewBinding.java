/*
 * Gives typed access to five child views of the item_child_node_view layout under a
 * ConstraintLayout root. The inflate overloads build the tree from that layout and pass its root
 * to bind. bind resolves each child by ID in a fixed order and constructs the instance only when
 * all of them are present. The Guideline is bound like the text views, so a layout that drops or
 * renames it also makes bind throw.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemChildNodeViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView childDeleteVm;

  @NonNull
  public final TextView cloudVmName;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView itemRecoveryVm;

  @NonNull
  public final TextView storageSize;

  /**
   * Only stores references; it is private so that only bind, after its null checks, can create
   * instances.
   */
  private ItemChildNodeViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView childDeleteVm, @NonNull TextView cloudVmName, @NonNull Guideline guideline,
      @NonNull TextView itemRecoveryVm, @NonNull TextView storageSize) {
    this.rootView = rootView;
    this.childDeleteVm = childDeleteVm;
    this.cloudVmName = cloudVmName;
    this.guideline = guideline;
    this.itemRecoveryVm = itemRecoveryVm;
    this.storageSize = storageSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChildNodeViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout attributes are not turned into layout params, and
    // the view is never attached here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChildNodeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, so bind sees the new root whether or not it is later
    // added to parent.
    View root = inflater.inflate(R.layout.item_child_node_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChildNodeViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // If storage_size is the only missing view, the four earlier lookups succeed and the block is
    // left with id equal to R.id.storage_size, which becomes the reported name.
    missingId: {
      id = R.id.child_delete_vm;
      TextView childDeleteVm = ViewBindings.findChildViewById(rootView, id);
      if (childDeleteVm == null) {
        break missingId;
      }

      id = R.id.cloud_vm_name;
      TextView cloudVmName = ViewBindings.findChildViewById(rootView, id);
      if (cloudVmName == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.item_recovery_vm;
      TextView itemRecoveryVm = ViewBindings.findChildViewById(rootView, id);
      if (itemRecoveryVm == null) {
        break missingId;
      }

      id = R.id.storage_size;
      TextView storageSize = ViewBindings.findChildViewById(rootView, id);
      if (storageSize == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only after every child is found, so a wrong root type
      // surfaces as ClassCastException, not as the missing-view message.
      return new ItemChildNodeViewBinding((ConstraintLayout) rootView, childDeleteVm, cloudVmName,
          guideline, itemRecoveryVm, storageSize);
    }
    // The message carries the readable resource name, so the failing layout entry can be located
    // without decoding the integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
