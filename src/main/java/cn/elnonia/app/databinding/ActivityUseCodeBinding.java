/*
 * Holds typed references to the views of the activity_use_code layout, whose root is a
 * LinearLayoutCompat. Both inflate overloads end in bind, which checks six IDs in a fixed order
 * and throws a NullPointerException naming the first absent one. The code_title entry becomes a
 * nested ToolbarUseCodeBinding. The three tab TextViews, their container and the ViewPager2 are
 * stored as found.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import cn.elnonia.app.R;

public final class ActivityUseCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Built by ToolbarUseCodeBinding.bind from the view found under code_title, not the view itself.
   */
  @NonNull
  public final ToolbarUseCodeBinding codeTitle;

  @NonNull
  public final LinearLayout tabContainer;

  @NonNull
  public final TextView tvTabBatchActivate;

  @NonNull
  public final TextView tvTabBatchRenew;

  @NonNull
  public final TextView tvTabSingleCode;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityUseCodeBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ToolbarUseCodeBinding codeTitle, @NonNull LinearLayout tabContainer,
      @NonNull TextView tvTabBatchActivate, @NonNull TextView tvTabBatchRenew,
      @NonNull TextView tvTabSingleCode, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.codeTitle = codeTitle;
    this.tabContainer = tabContainer;
    this.tvTabBatchActivate = tvTabBatchActivate;
    this.tvTabBatchRenew = tvTabBatchRenew;
    this.tvTabSingleCode = tvTabSingleCode;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUseCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUseCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams for the root. Attaching is left to the next step, so the
    // returned binding wraps the inflated layout, not the parent.
    View root = inflater.inflate(R.layout.activity_use_code, parent, false);
    // Requires a non-null parent when attachToParent is true; otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUseCodeBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.code_title;
      View codeTitle = ViewBindings.findChildViewById(rootView, id);
      if (codeTitle == null) {
        break missingId;
      }
      // code_title is checked and bound first, so a missing title is reported even when tab views
      // are also missing.
      ToolbarUseCodeBinding binding_codeTitle = ToolbarUseCodeBinding.bind(codeTitle);

      id = R.id.tab_container;
      LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.tv_tab_batch_activate;
      TextView tvTabBatchActivate = ViewBindings.findChildViewById(rootView, id);
      if (tvTabBatchActivate == null) {
        break missingId;
      }

      id = R.id.tv_tab_batch_renew;
      TextView tvTabBatchRenew = ViewBindings.findChildViewById(rootView, id);
      if (tvTabBatchRenew == null) {
        break missingId;
      }

      id = R.id.tv_tab_single_code;
      TextView tvTabSingleCode = ViewBindings.findChildViewById(rootView, id);
      if (tvTabSingleCode == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Only reached when all six lookups succeed. The root is cast to LinearLayoutCompat, which
      // the layout's root must be.
      return new ActivityUseCodeBinding((LinearLayoutCompat) rootView, binding_codeTitle,
          tabContainer, tvTabBatchActivate, tvTabBatchRenew, tvTabSingleCode, viewPager);
    }
    // id still holds the ID of the failed lookup here, and getResourceName turns it into a
    // package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
