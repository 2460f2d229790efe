/*
 * Holds typed references to eight views of the activity_choose_config layout. One of them, the
 * appbar view, is stored as a nested ToolbarChangeConfigBinding rather than as a raw view. The
 * inflate overloads build the tree and pass its root to bind, the only caller of the private
 * constructor. bind checks the ids in a fixed order and throws a NullPointerException naming the
 * first one it cannot find.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ActivityChooseConfigBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a binding, not a view: bind passes the view found under the appbar id to
   * ToolbarChangeConfigBinding.bind and stores the result.
   */
  @NonNull
  public final ToolbarChangeConfigBinding appbar;

  @NonNull
  public final ConstraintLayout clSearch;

  @NonNull
  public final AppCompatEditText edSearch;

  @NonNull
  public final AppCompatImageView ivSearchClear;

  @NonNull
  public final AppCompatImageView ivSearchIcon;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvSearch;

  /**
   * Private; instances come only from bind, after every lookup has succeeded.
   */
  private ActivityChooseConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToolbarChangeConfigBinding appbar, @NonNull ConstraintLayout clSearch,
      @NonNull AppCompatEditText edSearch, @NonNull AppCompatImageView ivSearchClear,
      @NonNull AppCompatImageView ivSearchIcon, @NonNull RecyclerView rv,
      @NonNull TextView tvConfirm, @NonNull TextView tvSearch) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.clSearch = clSearch;
    this.edSearch = edSearch;
    this.ivSearchClear = ivSearchClear;
    this.ivSearchIcon = ivSearchIcon;
    this.rv = rv;
    this.tvConfirm = tvConfirm;
    this.tvSearch = tvSearch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes layout params here. With attachToParent true, the root is added on the
    // next line, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.activity_choose_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseConfigBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The nested bind runs here, between the appbar check and the cl_search check, so it runs
      // even when a later id turns out to be missing.
      ToolbarChangeConfigBinding binding_appbar = ToolbarChangeConfigBinding.bind(appbar);

      // The remaining ids are checked in field order. For example, with rv absent, tv_confirm and
      // tv_search are never looked up and the message names rv.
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
      AppCompatImageView ivSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchClear == null) {
        break missingId;
      }

      id = R.id.iv_search_icon;
      AppCompatImageView ivSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchIcon == null) {
        break missingId;
      }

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

      id = R.id.tv_search;
      TextView tvSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvSearch == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, and getRoot relies on it for
      // its narrowed return type.
      return new ActivityChooseConfigBinding((ConstraintLayout) rootView, binding_appbar, clSearch,
          edSearch, ivSearchClear, ivSearchIcon, rv, tvConfirm, tvSearch);
    }
    // getResourceName maps the int id back to a package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
