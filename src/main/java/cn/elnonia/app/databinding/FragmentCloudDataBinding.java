/*
 * Holds a fragment's RecyclerView, a TextView and a custom Toolbar from one layout. inflate
 * produces the tree and calls bind. bind resolves data_list, history_list and toolbar in that
 * order and returns only when all three exist.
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

import com.galtator.pro.view.Toolbar;

/**
 * Typed references to the views of fragment_cloud_data. Once bind returns, every non-null field holds its view.
 */
public final class FragmentCloudDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView dataList;

  @NonNull
  public final TextView historyList;

  @NonNull
  public final Toolbar toolbar;

  private FragmentCloudDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView dataList, @NonNull TextView historyList, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.dataList = dataList;
    this.historyList = historyList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCloudDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCloudDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root here. When attachToParent is true, the root is added
    // to parent by hand.
    View root = inflater.inflate(R.layout.fragment_cloud_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCloudDataBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.data_list;
      RecyclerView dataList = ViewBindings.findChildViewById(rootView, id);
      if (dataList == null) {
        break missingId;
      }

      id = R.id.history_list;
      // history_list is declared as a TextView, not a list. Changing its class in the layout means
      // changing this type too, or the assignment throws ClassCastException.
      TextView historyList = ViewBindings.findChildViewById(rootView, id);
      if (historyList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Toolbar is the imported custom class, not the platform or AppCompat one, so the layout
      // must use that class for this id.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentCloudDataBinding((ConstraintLayout) rootView, dataList, historyList,
          toolbar);
    }
    // Reached only through a break, with id left at the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
