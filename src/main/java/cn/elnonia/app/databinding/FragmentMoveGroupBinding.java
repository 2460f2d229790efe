/*
 * Binds the fragment_move_group layout, whose root is a ConstraintLayout, to a RecyclerView and to
 * an included view that is wrapped in its own CommonTitleLayoutBinding. inflate builds the tree
 * and passes its root to bind, which finds both children by ID before constructing the binding. If
 * either is absent, bind throws a NullPointerException naming the missing ID.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class FragmentMoveGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView groupList;

  /**
   * A nested binding rather than a plain view, so the included layout's children are reached
   * through this field.
   */
  @NonNull
  public final CommonTitleLayoutBinding moveGroup;

  private FragmentMoveGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView groupList, @NonNull CommonTitleLayoutBinding moveGroup) {
    this.rootView = rootView;
    this.groupList = groupList;
    this.moveGroup = moveGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMoveGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMoveGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the layout root; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_move_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMoveGroupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.group_list;
      RecyclerView groupList = ViewBindings.findChildViewById(rootView, id);
      if (groupList == null) {
        break missingId;
      }

      id = R.id.move_group;
      // Looked up as a plain View because it is handed to CommonTitleLayoutBinding.bind below
      // instead of being stored directly.
      View moveGroup = ViewBindings.findChildViewById(rootView, id);
      if (moveGroup == null) {
        break missingId;
      }
      // Binding the included view here means the nested binding exists before construction and can
      // be stored in a final field.
      CommonTitleLayoutBinding binding_moveGroup = CommonTitleLayoutBinding.bind(moveGroup);

      return new FragmentMoveGroupBinding((ConstraintLayout) rootView, groupList,
          binding_moveGroup);
    }
    // Reached only when one of the two lookups returned null; id still holds that lookup's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
