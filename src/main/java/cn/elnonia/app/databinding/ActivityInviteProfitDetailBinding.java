/*
 * Binds activity_invite_profit_detail to a RecyclerView and a nested title binding. inflate
 * inflates the layout and calls bind, which looks up rv_profit and then title_bar, leaving the
 * labelled block on the first null and throwing with that id's resource name; otherwise it wraps
 * title_bar in CommonTitleLayoutBinding and builds the instance with the root cast to
 * ConstraintLayout.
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

/**
 * Typed references to the views of activity_invite_profit_detail. Once bind returns, every non-null field holds its view.
 */
public final class ActivityInviteProfitDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvProfit;

  /**
   * Nested binding, so the title's inner views are reached through this field.
   */
  @NonNull
  public final CommonTitleLayoutBinding titleBar;

  private ActivityInviteProfitDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvProfit, @NonNull CommonTitleLayoutBinding titleBar) {
    this.rootView = rootView;
    this.rvProfit = rvProfit;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInviteProfitDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInviteProfitDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the addView below, so inflating with a parent only borrows its layout
    // params.
    View root = inflater.inflate(R.layout.activity_invite_profit_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInviteProfitDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.rv_profit;
      RecyclerView rvProfit = ViewBindings.findChildViewById(rootView, id);
      if (rvProfit == null) {
        break missingId;
      }

      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // title_bar is checked for null first; only then does the nested bind get the view.
      CommonTitleLayoutBinding binding_titleBar = CommonTitleLayoutBinding.bind(titleBar);

      return new ActivityInviteProfitDetailBinding((ConstraintLayout) rootView, rvProfit,
          binding_titleBar);
    }
    // Example: a layout without title_bar passes the rv_profit lookup, leaves id at R.id.title_bar
    // and throws naming it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
