/*
 * Binds the view_progress_button layout into a caller-supplied parent. inflate adds the layout's
 * views to parent, then bind looks up the ProgressBar and two TextViews under it and returns a
 * binding whose root is that parent.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ViewProgressButtonBinding implements ViewBinding {
  /**
   * Typed as plain View because it is the container passed in rather than a view from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar currentProgress;

  @NonNull
  public final TextView progressStatus;

  @NonNull
  public final TextView progressSubtitle;

  private ViewProgressButtonBinding(@NonNull View rootView,
      @NonNull ProgressBar currentProgress, @NonNull TextView progressStatus,
      @NonNull TextView progressSubtitle) {
    this.rootView = rootView;
    this.currentProgress = currentProgress;
    this.progressStatus = progressStatus;
    this.progressSubtitle = progressSubtitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgressButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with the message "parent" on null, since inflate would have nowhere to put the
    // views and bind would have no root to search.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Each call adds another copy of the layout's views to parent, so repeated calls leave
    // duplicate ids under the same root.
    inflater.inflate(R.layout.view_progress_button, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewProgressButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups stop at the first absent id. For example, a layout without progress_status reports
      // progress_status and never checks progress_subtitle.
      id = R.id.current_progress;
      ProgressBar currentProgress = ViewBindings.findChildViewById(rootView, id);
      if (currentProgress == null) {
        break missingId;
      }

      id = R.id.progress_status;
      TextView progressStatus = ViewBindings.findChildViewById(rootView, id);
      if (progressStatus == null) {
        break missingId;
      }

      id = R.id.progress_subtitle;
      TextView progressSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (progressSubtitle == null) {
        break missingId;
      }

      return new ViewProgressButtonBinding(rootView, currentProgress, progressStatus,
          progressSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
