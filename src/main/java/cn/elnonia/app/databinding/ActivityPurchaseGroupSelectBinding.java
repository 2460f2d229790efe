/*
 * Binds the purchase-group selection layout to five fields: an AppCompatButton, a RecyclerView, a
 * SmartRefreshLayout, a nested title binding and a TextView. inflate builds the tree from
 * R.layout.activity_purchase_group_select. bind checks btn_confirm, rv_group, srl_group,
 * title_layout and tv_empty in that order before calling the private constructor.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActivityPurchaseGroupSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnConfirm;

  @NonNull
  public final RecyclerView rvGroup;

  @NonNull
  public final SmartRefreshLayout srlGroup;

  /**
   * Nested binding built from the view with id title_layout, so its child views are reached
   * through this object.
   */
  @NonNull
  public final CommonTitleLayoutBinding titleLayout;

  @NonNull
  public final TextView tvEmpty;

  /**
   * Private; only bind calls it, after each argument has passed a null check.
   */
  private ActivityPurchaseGroupSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnConfirm, @NonNull RecyclerView rvGroup,
      @NonNull SmartRefreshLayout srlGroup, @NonNull CommonTitleLayoutBinding titleLayout,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.rvGroup = rvGroup;
    this.srlGroup = srlGroup;
    this.titleLayout = titleLayout;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPurchaseGroupSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPurchaseGroupSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the layout root rather than the parent is returned and bound.
    View root = inflater.inflate(R.layout.activity_purchase_group_select, parent, false);
    // When true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPurchaseGroupSelectBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // If both srl_group and tv_empty were missing, id would still hold srl_group at the break, and
    // only that name would go into the message.
    missingId: {
      id = R.id.btn_confirm;
      AppCompatButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.rv_group;
      RecyclerView rvGroup = ViewBindings.findChildViewById(rootView, id);
      if (rvGroup == null) {
        break missingId;
      }

      id = R.id.srl_group;
      SmartRefreshLayout srlGroup = ViewBindings.findChildViewById(rootView, id);
      if (srlGroup == null) {
        break missingId;
      }

      id = R.id.title_layout;
      // The raw view is checked first, so an absent title_layout is reported like any other id,
      // and CommonTitleLayoutBinding.bind runs only on a non-null view.
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      CommonTitleLayoutBinding binding_titleLayout = CommonTitleLayoutBinding.bind(titleLayout);

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new ActivityPurchaseGroupSelectBinding((ConstraintLayout) rootView, btnConfirm,
          rvGroup, srlGroup, binding_titleLayout, tvEmpty);
    }
    // Yields a name such as cn.elnonia.app:id/rv_group, so the message shows the layout id instead
    // of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
