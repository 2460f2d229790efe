/*
 * Gives typed access to the two text views of the item_choose_config_header layout, under a
 * ConstraintLayout root. The inflate overloads build the tree and hand its root to bind. bind
 * finds tv_province and then tv_section_subtitle by ID and throws on the first one that is
 * missing. An instance exists only when both views were found.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemChooseConfigHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvProvince;

  @NonNull
  public final TextView tvSectionSubtitle;

  /**
   * Private, so an instance only comes from bind, after both lookups have passed.
   */
  private ItemChooseConfigHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvProvince, @NonNull TextView tvSectionSubtitle) {
    this.rootView = rootView;
    this.tvProvince = tvProvince;
    this.tvSectionSubtitle = tvSectionSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChooseConfigHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's XML layout attributes produce no layout params, and the
    // view stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChooseConfigHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; a given parent only informs the root's layout params until the
    // explicit addView below.
    View root = inflater.inflate(R.layout.item_choose_config_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChooseConfigHeaderBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // If tv_province is found but tv_section_subtitle is not, the block is left with id equal to
    // R.id.tv_section_subtitle, and that name goes into the exception.
    missingId: {
      id = R.id.tv_province;
      TextView tvProvince = ViewBindings.findChildViewById(rootView, id);
      if (tvProvince == null) {
        break missingId;
      }

      id = R.id.tv_section_subtitle;
      TextView tvSectionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionSubtitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout is only reached after both lookups succeed, so a wrong root
      // type throws ClassCastException here.
      return new ItemChooseConfigHeaderBinding((ConstraintLayout) rootView, tvProvince,
          tvSectionSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
