/*
 * Binds activity_buy_storage, a title bar, a SmartRefreshLayout and a RecyclerView, to typed
 * fields. inflate inflates the layout and calls bind, which checks buy_storage_title,
 * srl_buy_storage and storage_list in that order, leaving the labelled block at the first null and
 * throwing with that id's name. The title bar is not kept as a raw view but wrapped in its own
 * CommonTitleLayoutBinding.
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

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Typed references to the views of activity_buy_storage. Once bind returns, every non-null field holds its view.
 */
public final class ActivityBuyStorageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the included title layout, so callers reach its inner views through this
   * field.
   */
  @NonNull
  public final CommonTitleLayoutBinding buyStorageTitle;

  @NonNull
  public final SmartRefreshLayout srlBuyStorage;

  @NonNull
  public final RecyclerView storageList;

  private ActivityBuyStorageBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTitleLayoutBinding buyStorageTitle, @NonNull SmartRefreshLayout srlBuyStorage,
      @NonNull RecyclerView storageList) {
    this.rootView = rootView;
    this.buyStorageTitle = buyStorageTitle;
    this.srlBuyStorage = srlBuyStorage;
    this.storageList = storageList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBuyStorageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBuyStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_buy_storage, parent, false);
    // With attachToParent true and a null parent this dereference fails, so a parent must be given
    // whenever attaching is asked for.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBuyStorageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.buy_storage_title;
      View buyStorageTitle = ViewBindings.findChildViewById(rootView, id);
      if (buyStorageTitle == null) {
        break missingId;
      }
      // The found view becomes the root of the nested binding; the null check above runs first, so
      // the nested bind is never handed null.
      CommonTitleLayoutBinding binding_buyStorageTitle = CommonTitleLayoutBinding.bind(buyStorageTitle);

      id = R.id.srl_buy_storage;
      SmartRefreshLayout srlBuyStorage = ViewBindings.findChildViewById(rootView, id);
      if (srlBuyStorage == null) {
        break missingId;
      }

      id = R.id.storage_list;
      RecyclerView storageList = ViewBindings.findChildViewById(rootView, id);
      if (storageList == null) {
        break missingId;
      }

      // Fields are filled only here, after all three lookups succeeded, so a returned binding
      // never holds a null field.
      return new ActivityBuyStorageBinding((ConstraintLayout) rootView, binding_buyStorageTitle,
          srlBuyStorage, storageList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
