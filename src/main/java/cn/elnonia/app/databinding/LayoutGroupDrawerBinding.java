/*
 * Binds the group drawer layout: a LinearLayout root with an all-devices row, a move button, a
 * group list and three text views for expand toggle, new group and title. bind resolves six
 * children by ID in a set order inside a labeled block and leaves the block on the first null to
 * throw with that ID. drawerRoot is the root itself, so it shares the object returned by getRoot.
 * inflate creates the tree and then hands it to bind.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class LayoutGroupDrawerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnDrawerAllDevices;

  @NonNull
  public final TextView btnDrawerMove;

  /**
   * Holds the root view, the same object as rootView, not a separately found child.
   */
  @NonNull
  public final LinearLayout drawerRoot;

  @NonNull
  public final RecyclerView rvGroups;

  @NonNull
  public final TextView tvDrawerExpandToggle;

  @NonNull
  public final TextView tvDrawerNewGroup;

  @NonNull
  public final TextView tvDrawerTitle;

  private LayoutGroupDrawerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnDrawerAllDevices, @NonNull TextView btnDrawerMove,
      @NonNull LinearLayout drawerRoot, @NonNull RecyclerView rvGroups,
      @NonNull TextView tvDrawerExpandToggle, @NonNull TextView tvDrawerNewGroup,
      @NonNull TextView tvDrawerTitle) {
    this.rootView = rootView;
    this.btnDrawerAllDevices = btnDrawerAllDevices;
    this.btnDrawerMove = btnDrawerMove;
    this.drawerRoot = drawerRoot;
    this.rvGroups = rvGroups;
    this.tvDrawerExpandToggle = tvDrawerExpandToggle;
    this.tvDrawerNewGroup = tvDrawerNewGroup;
    this.tvDrawerTitle = tvDrawerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGroupDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGroupDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below means bind always receives the inflated layout
    // root, never the parent, while parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.layout_group_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGroupDrawerBinding bind(@NonNull View rootView) {
    // Declared before the block so the throw after it can read which lookup failed.
    int id;
    missingId: {
      // Setting id before each search is what lets a break report the right view. If both
      // rv_groups and tv_drawer_title are missing, id holds rv_groups when the block is left, so
      // only that name appears.
      id = R.id.btn_drawer_all_devices;
      LinearLayout btnDrawerAllDevices = ViewBindings.findChildViewById(rootView, id);
      if (btnDrawerAllDevices == null) {
        break missingId;
      }

      id = R.id.btn_drawer_move;
      TextView btnDrawerMove = ViewBindings.findChildViewById(rootView, id);
      if (btnDrawerMove == null) {
        break missingId;
      }

      // drawerRoot comes from a cast, not a lookup, so id is not changed here. A wrong root type
      // ends in ClassCastException rather than the missing-view exception.
      LinearLayout drawerRoot = (LinearLayout) rootView;

      id = R.id.rv_groups;
      RecyclerView rvGroups = ViewBindings.findChildViewById(rootView, id);
      if (rvGroups == null) {
        break missingId;
      }

      id = R.id.tv_drawer_expand_toggle;
      TextView tvDrawerExpandToggle = ViewBindings.findChildViewById(rootView, id);
      if (tvDrawerExpandToggle == null) {
        break missingId;
      }

      id = R.id.tv_drawer_new_group;
      TextView tvDrawerNewGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvDrawerNewGroup == null) {
        break missingId;
      }

      id = R.id.tv_drawer_title;
      TextView tvDrawerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDrawerTitle == null) {
        break missingId;
      }

      // Returning from inside the block is what keeps the throw below reachable only through a
      // break.
      return new LayoutGroupDrawerBinding((LinearLayout) rootView, btnDrawerAllDevices,
          btnDrawerMove, drawerRoot, rvGroups, tvDrawerExpandToggle, tvDrawerNewGroup,
          tvDrawerTitle);
    }
    // Reached only through a break. id is then the ID of the view that was not found, for example
    // cn.elnonia.app:id/rv_groups.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
