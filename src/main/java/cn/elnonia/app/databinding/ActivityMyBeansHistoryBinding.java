/*
 * Binds the activity_my_beans_history layout's history list, included title and three TextViews.
 * inflate loads the layout and delegates to bind. bind resolves the five ids in order, converts
 * the title include into a CommonTitleLayoutBinding, and returns only when every view was found.
 * The constructor is private, so callers always go through inflate or bind and a binding never
 * exists with an unresolved field.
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

/**
 * Typed references to the views of activity_my_beans_history. Once bind returns, every non-null field holds its view.
 */
public final class ActivityMyBeansHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView historyList;

  @NonNull
  public final CommonTitleLayoutBinding myBeansHistoryTitle;

  @NonNull
  public final TextView tvVbeanHistoryDateFilter;

  @NonNull
  public final TextView tvVbeanHistoryDelete;

  @NonNull
  public final TextView tvVbeanHistoryTypeFilter;

  private ActivityMyBeansHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView historyList, @NonNull CommonTitleLayoutBinding myBeansHistoryTitle,
      @NonNull TextView tvVbeanHistoryDateFilter, @NonNull TextView tvVbeanHistoryDelete,
      @NonNull TextView tvVbeanHistoryTypeFilter) {
    this.rootView = rootView;
    this.historyList = historyList;
    this.myBeansHistoryTitle = myBeansHistoryTitle;
    this.tvVbeanHistoryDateFilter = tvVbeanHistoryDateFilter;
    this.tvVbeanHistoryDelete = tvVbeanHistoryDelete;
    this.tvVbeanHistoryTypeFilter = tvVbeanHistoryTypeFilter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyBeansHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyBeansHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the inflater returns the layout's root view, which bind needs as
    // its search root. parent is still passed so layout params can be created from it.
    View root = inflater.inflate(R.layout.activity_my_beans_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyBeansHistoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The lookup order decides which id is reported when several are missing: history_list first,
    // then my_beans_history_title, then the three tv_vbean_history ids. If both the title and
    // tv_vbean_history_delete are absent, only my_beans_history_title is named.
    missingId: {
      id = R.id.history_list;
      RecyclerView historyList = ViewBindings.findChildViewById(rootView, id);
      if (historyList == null) {
        break missingId;
      }

      id = R.id.my_beans_history_title;
      View myBeansHistoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (myBeansHistoryTitle == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so anything it throws ends bind before the TextViews
      // are searched.
      CommonTitleLayoutBinding binding_myBeansHistoryTitle = CommonTitleLayoutBinding.bind(myBeansHistoryTitle);

      id = R.id.tv_vbean_history_date_filter;
      TextView tvVbeanHistoryDateFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvVbeanHistoryDateFilter == null) {
        break missingId;
      }

      id = R.id.tv_vbean_history_delete;
      TextView tvVbeanHistoryDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvVbeanHistoryDelete == null) {
        break missingId;
      }

      id = R.id.tv_vbean_history_type_filter;
      TextView tvVbeanHistoryTypeFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvVbeanHistoryTypeFilter == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here. A different root type would throw a
      // ClassCastException at this point, after all lookups have passed.
      return new ActivityMyBeansHistoryBinding((ConstraintLayout) rootView, historyList,
          binding_myBeansHistoryTitle, tvVbeanHistoryDateFilter, tvVbeanHistoryDelete,
          tvVbeanHistoryTypeFilter);
    }
    // getResourceName returns the missing id in its full package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
