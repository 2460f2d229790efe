/*
 * Gives typed access to six views of the activity_choose_zone layout, with the appbar view wrapped
 * in a CommonTitleLayoutBinding instead of stored raw. Inflating goes through bind, which alone
 * calls the private constructor. bind stops at the first id it cannot find and throws a
 * NullPointerException carrying that id's resource name.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ActivityChooseZoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Stores the CommonTitleLayoutBinding made from the view found under the appbar id, not that
   * view itself.
   */
  @NonNull
  public final CommonTitleLayoutBinding appbar;

  @NonNull
  public final ConstraintLayout clSearch;

  @NonNull
  public final AppCompatEditText edSearch;

  /**
   * Typed as ImageView, so the view inflated under iv_search_clear must be one, or the assignment
   * in bind throws ClassCastException.
   */
  @NonNull
  public final ImageView ivSearchClear;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView tvConfirm;

  private ActivityChooseZoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTitleLayoutBinding appbar, @NonNull ConstraintLayout clSearch,
      @NonNull AppCompatEditText edSearch, @NonNull ImageView ivSearchClear,
      @NonNull RecyclerView rv, @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.clSearch = clSearch;
    this.edSearch = edSearch;
    this.ivSearchClear = ivSearchClear;
    this.rv = rv;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseZoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseZoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and then calls addView by hand. parent only shapes layout params
    // unless attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_choose_zone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseZoneBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The nested bind is called as soon as appbar is found, so it runs before cl_search,
      // ed_search and the rest are checked.
      CommonTitleLayoutBinding binding_appbar = CommonTitleLayoutBinding.bind(appbar);

      id = R.id.cl_search;
      ConstraintLayout clSearch = ViewBindings.findChildViewById(rootView, id);
      if (clSearch == null) {
        break missingId;
      }

      id = R.id.ed_search;
      AppCompatEditText edSearch = ViewBindings.findChildViewById(rootView, id);
      if (edSearch == null) {
        break missingId;
      }

      id = R.id.iv_search_clear;
      ImageView ivSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchClear == null) {
        break missingId;
      }

      // Ids are tried in order; if rv is absent, tv_confirm is never looked up and the error names
      // rv.
      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      // The cast ties this class to a ConstraintLayout root; a different root class fails here
      // with ClassCastException.
      return new ActivityChooseZoneBinding((ConstraintLayout) rootView, binding_appbar, clSearch,
          edSearch, ivSearchClear, rv, tvConfirm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
