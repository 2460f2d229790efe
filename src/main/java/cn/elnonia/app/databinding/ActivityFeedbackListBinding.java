/*
 * Binds the feedback list layout. inflate creates the view tree and hands its root to bind, which
 * resolves eight children by id (a Toolbar, a LinearLayout, a RecyclerView and five TextViews) and
 * stores them with the root in final public fields. Both entry points share bind, so one missing
 * child fails either path. The class itself sets no adapter, listener or text on any of these
 * views.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.pro.view.Toolbar;

public final class ActivityFeedbackListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Toolbar feedbackTitle;

  @NonNull
  public final LinearLayout llTabs;

  /**
   * Only located here; this class attaches no adapter or layout manager.
   */
  @NonNull
  public final RecyclerView rvFeedback;

  @NonNull
  public final TextView tabAll;

  @NonNull
  public final TextView tabPending;

  @NonNull
  public final TextView tabReplied;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvSubmitEntry;

  /**
   * Private; bind is the only caller and passes views already checked for null.
   */
  private ActivityFeedbackListBinding(@NonNull ConstraintLayout rootView,
      @NonNull Toolbar feedbackTitle, @NonNull LinearLayout llTabs,
      @NonNull RecyclerView rvFeedback, @NonNull TextView tabAll, @NonNull TextView tabPending,
      @NonNull TextView tabReplied, @NonNull TextView tvEmpty, @NonNull TextView tvSubmitEntry) {
    this.rootView = rootView;
    this.feedbackTitle = feedbackTitle;
    this.llTabs = llTabs;
    this.rvFeedback = rvFeedback;
    this.tabAll = tabAll;
    this.tabPending = tabPending;
    this.tabReplied = tabReplied;
    this.tvEmpty = tvEmpty;
    this.tvSubmitEntry = tvSubmitEntry;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeedbackListBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate with a null parent, so no layout params come from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedbackListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach happens by hand after inflating, so the returned root is always the layout's top
    // view. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_feedback_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedbackListBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by resource name.
    int id;
    // The first null lookup breaks out with id unchanged, skipping the return. For example, if
    // rv_feedback is missing, the tab and text lookups after it never run and the message names
    // rv_feedback.
    missingId: {
      id = R.id.feedback_title;
      Toolbar feedbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (feedbackTitle == null) {
        break missingId;
      }

      id = R.id.ll_tabs;
      LinearLayout llTabs = ViewBindings.findChildViewById(rootView, id);
      if (llTabs == null) {
        break missingId;
      }

      id = R.id.rv_feedback;
      // findChildViewById checks only the descendants of rootView. The assignment casts to
      // RecyclerView, so a view of a different class here throws ClassCastException.
      RecyclerView rvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (rvFeedback == null) {
        break missingId;
      }

      id = R.id.tab_all;
      TextView tabAll = ViewBindings.findChildViewById(rootView, id);
      if (tabAll == null) {
        break missingId;
      }

      id = R.id.tab_pending;
      TextView tabPending = ViewBindings.findChildViewById(rootView, id);
      if (tabPending == null) {
        break missingId;
      }

      id = R.id.tab_replied;
      TextView tabReplied = ViewBindings.findChildViewById(rootView, id);
      if (tabReplied == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_submit_entry;
      TextView tvSubmitEntry = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmitEntry == null) {
        break missingId;
      }

      return new ActivityFeedbackListBinding((ConstraintLayout) rootView, feedbackTitle, llTabs,
          rvFeedback, tabAll, tabPending, tabReplied, tvEmpty, tvSubmitEntry);
    }
    // Built from rootView's resources, so the message carries the package-qualified id name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
