/*
 * Binds the home menu popup layout, a LinearLayout, to typed fields for its menu entries. inflate
 * creates the layout and passes its root to bind, while bind can also be called on a view tree
 * that already exists. bind looks up each entry in a fixed order and either builds the binding
 * through the private constructor or throws a NullPointerException naming the first missing id.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class LayoutHomeMenuPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout menuBatch;

  @NonNull
  public final LinearLayout menuCreate;

  @NonNull
  public final TextView menuLivePreview;

  @NonNull
  public final LinearLayout menuRenew;

  @NonNull
  public final LinearLayout menuSort;

  @NonNull
  public final LinearLayout menuUpload;

  @NonNull
  public final LinearLayout menuViewmode;

  /**
   * Private and only called from bind after each entry has passed its null check, so the fields
   * are never null.
   */
  private LayoutHomeMenuPopupBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout menuBatch,
      @NonNull LinearLayout menuCreate, @NonNull TextView menuLivePreview,
      @NonNull LinearLayout menuRenew, @NonNull LinearLayout menuSort,
      @NonNull LinearLayout menuUpload, @NonNull LinearLayout menuViewmode) {
    this.rootView = rootView;
    this.menuBatch = menuBatch;
    this.menuCreate = menuCreate;
    this.menuLivePreview = menuLivePreview;
    this.menuRenew = menuRenew;
    this.menuSort = menuSort;
    this.menuUpload = menuUpload;
    this.menuViewmode = menuViewmode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHomeMenuPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent. The inflater is still told false, so it
   * returns the layout's own root rather than the parent, and attaching is then done by hand.
   */
  @NonNull
  public static LayoutHomeMenuPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_home_menu_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The given root is cast to LinearLayout when the binding is built, so a root of another type
   * fails with a ClassCastException after all lookups have passed.
   */
  @NonNull
  public static LayoutHomeMenuPopupBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    // A break leaves id holding the entry that was not found. For example, if menu_sort is
    // missing, id equals R.id.menu_sort, and menu_upload and menu_viewmode are never checked.
    missingId: {
      id = R.id.menu_batch;
      LinearLayout menuBatch = ViewBindings.findChildViewById(rootView, id);
      if (menuBatch == null) {
        break missingId;
      }

      id = R.id.menu_create;
      LinearLayout menuCreate = ViewBindings.findChildViewById(rootView, id);
      if (menuCreate == null) {
        break missingId;
      }

      id = R.id.menu_live_preview;
      TextView menuLivePreview = ViewBindings.findChildViewById(rootView, id);
      if (menuLivePreview == null) {
        break missingId;
      }

      id = R.id.menu_renew;
      LinearLayout menuRenew = ViewBindings.findChildViewById(rootView, id);
      if (menuRenew == null) {
        break missingId;
      }

      id = R.id.menu_sort;
      LinearLayout menuSort = ViewBindings.findChildViewById(rootView, id);
      if (menuSort == null) {
        break missingId;
      }

      id = R.id.menu_upload;
      LinearLayout menuUpload = ViewBindings.findChildViewById(rootView, id);
      if (menuUpload == null) {
        break missingId;
      }

      id = R.id.menu_viewmode;
      LinearLayout menuViewmode = ViewBindings.findChildViewById(rootView, id);
      if (menuViewmode == null) {
        break missingId;
      }

      return new LayoutHomeMenuPopupBinding((LinearLayout) rootView, menuBatch, menuCreate,
          menuLivePreview, menuRenew, menuSort, menuUpload, menuViewmode);
    }
    // The resource name, rather than the numeric id, goes into the message so the missing entry
    // can be identified directly.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
