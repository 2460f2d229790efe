/*
 * Binds the preorder-list layout, whose root is a LinearLayoutCompat, to three fields: a nested
 * title binding, a RecyclerView and a SmartRefreshLayout. inflate creates the tree from
 * R.layout.activity_preorder_list, and bind checks the three ids in order. If one is absent, bind
 * throws NullPointerException naming the first one not found.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActivityPreorderListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Wraps the view with id cl_toolbar, so the title's children are reached through this binding.
   */
  @NonNull
  public final CommonTitleLayoutBinding clToolbar;

  @NonNull
  public final RecyclerView rvPreorderList;

  @NonNull
  public final SmartRefreshLayout srlPreorderList;

  private ActivityPreorderListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CommonTitleLayoutBinding clToolbar, @NonNull RecyclerView rvPreorderList,
      @NonNull SmartRefreshLayout srlPreorderList) {
    this.rootView = rootView;
    this.clToolbar = clToolbar;
    this.rvPreorderList = rvPreorderList;
    this.srlPreorderList = srlPreorderList;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreorderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreorderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached by hand below, so bind always gets the layout root, never the
    // parent.
    View root = inflater.inflate(R.layout.activity_preorder_list, parent, false);
    // A true flag with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreorderListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cl_toolbar;
      // Looked up as a plain View, so a missing cl_toolbar is reported by its own id before
      // CommonTitleLayoutBinding.bind runs on it; exceptions from that call propagate unchanged.
      View clToolbar = ViewBindings.findChildViewById(rootView, id);
      if (clToolbar == null) {
        break missingId;
      }
      CommonTitleLayoutBinding binding_clToolbar = CommonTitleLayoutBinding.bind(clToolbar);

      id = R.id.rv_preorder_list;
      RecyclerView rvPreorderList = ViewBindings.findChildViewById(rootView, id);
      if (rvPreorderList == null) {
        break missingId;
      }

      id = R.id.srl_preorder_list;
      SmartRefreshLayout srlPreorderList = ViewBindings.findChildViewById(rootView, id);
      if (srlPreorderList == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed to bind is not a LinearLayoutCompat.
      return new ActivityPreorderListBinding((LinearLayoutCompat) rootView, binding_clToolbar,
          rvPreorderList, srlPreorderList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
