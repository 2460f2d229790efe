/*
 * Gives typed access to the views of the activity_image_update layout: eleven required children,
 * including a nested CommonTitleLayoutBinding. The inflate overloads create the tree from that
 * layout and pass its root to bind. bind looks up each child by id in order and throws a
 * NullPointerException naming the first absent one; otherwise it builds the instance through the
 * private constructor, whose fields are final.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ActivityImageUpdateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clCurr;

  @NonNull
  public final ConstraintLayout clVersions;

  @NonNull
  public final RecyclerView rvVersion;

  /**
   * A nested binding built from the view with id toolbar, so its inner views are reached through
   * it rather than through this class.
   */
  @NonNull
  public final CommonTitleLayoutBinding toolbar;

  @NonNull
  public final AppCompatTextView tvCurrDesc;

  @NonNull
  public final TextView tvCurrTitle;

  @NonNull
  public final TextView tvCurrVersion;

  @NonNull
  public final TextView tvHomeGroupTitle;

  @NonNull
  public final TextView tvMore;

  @NonNull
  public final TextView tvNewVersion;

  @NonNull
  public final TextView tvUpdateNow;

  /**
   * Private; it receives the root and the eleven children in lookup order and is called only from
   * bind.
   */
  private ActivityImageUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clCurr, @NonNull ConstraintLayout clVersions,
      @NonNull RecyclerView rvVersion, @NonNull CommonTitleLayoutBinding toolbar,
      @NonNull AppCompatTextView tvCurrDesc, @NonNull TextView tvCurrTitle,
      @NonNull TextView tvCurrVersion, @NonNull TextView tvHomeGroupTitle,
      @NonNull TextView tvMore, @NonNull TextView tvNewVersion, @NonNull TextView tvUpdateNow) {
    this.rootView = rootView;
    this.clCurr = clCurr;
    this.clVersions = clVersions;
    this.rvVersion = rvVersion;
    this.toolbar = toolbar;
    this.tvCurrDesc = tvCurrDesc;
    this.tvCurrTitle = tvCurrTitle;
    this.tvCurrVersion = tvCurrVersion;
    this.tvHomeGroupTitle = tvHomeGroupTitle;
    this.tvMore = tvMore;
    this.tvNewVersion = tvNewVersion;
    this.tvUpdateNow = tvUpdateNow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and no container layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the parent only shapes the root's layout params. The addView
    // below does the attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_image_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageUpdateBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported.
    int id;
    // Each null result breaks out with id still naming the failed lookup; the return inside the
    // block is the only path around the throw.
    missingId: {
      id = R.id.cl_curr;
      ConstraintLayout clCurr = ViewBindings.findChildViewById(rootView, id);
      if (clCurr == null) {
        break missingId;
      }

      id = R.id.cl_versions;
      ConstraintLayout clVersions = ViewBindings.findChildViewById(rootView, id);
      if (clVersions == null) {
        break missingId;
      }

      id = R.id.rv_version;
      RecyclerView rvVersion = ViewBindings.findChildViewById(rootView, id);
      if (rvVersion == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar view is wrapped before tv_curr_desc is searched, so the nested bind runs even
      // if a later id turns out to be missing.
      CommonTitleLayoutBinding binding_toolbar = CommonTitleLayoutBinding.bind(toolbar);

      id = R.id.tv_curr_desc;
      // Typed as AppCompatTextView, narrower than the TextView fields after it, so a plain
      // TextView under this id fails the cast instead of breaking out.
      AppCompatTextView tvCurrDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrDesc == null) {
        break missingId;
      }

      id = R.id.tv_curr_title;
      TextView tvCurrTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrTitle == null) {
        break missingId;
      }

      id = R.id.tv_curr_version;
      TextView tvCurrVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrVersion == null) {
        break missingId;
      }

      id = R.id.tv_home_group_title;
      TextView tvHomeGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeGroupTitle == null) {
        break missingId;
      }

      id = R.id.tv_more;
      TextView tvMore = ViewBindings.findChildViewById(rootView, id);
      if (tvMore == null) {
        break missingId;
      }

      id = R.id.tv_new_version;
      TextView tvNewVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvNewVersion == null) {
        break missingId;
      }

      id = R.id.tv_update_now;
      TextView tvUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateNow == null) {
        break missingId;
      }

      // Reached only with all eleven views found; the root is cast to ConstraintLayout only at
      // this point.
      return new ActivityImageUpdateBinding((ConstraintLayout) rootView, clCurr, clVersions,
          rvVersion, binding_toolbar, tvCurrDesc, tvCurrTitle, tvCurrVersion, tvHomeGroupTitle,
          tvMore, tvNewVersion, tvUpdateNow);
    }
    // Names the first view whose lookup returned null, for example "cn.elnonia.app:id/tv_more".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
