/*
 * Binds the account switching layout into a holder of final view references. It holds a toolbar
 * include wrapped in its own binding, a ConstraintLayout row with an image and a text container, a
 * RecyclerView and two AppCompat text views. Both inflate overloads lead to bind, which runs the
 * lookups in order and throws a NullPointerException naming the first missing id. Only a complete
 * set reaches the private constructor.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ActivitySwitchAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the binding of the included toolbar layout, not a raw view, so its children are reached
   * through appbar.
   */
  @NonNull
  public final ToolbarChangeConfigBinding appbar;

  @NonNull
  public final ConstraintLayout clAddAccount;

  @NonNull
  public final AppCompatImageView ivAddChevron;

  @NonNull
  public final LinearLayoutCompat llAddTexts;

  @NonNull
  public final RecyclerView rvAccount;

  @NonNull
  public final AppCompatTextView tvSectionSubtitle;

  @NonNull
  public final AppCompatTextView tvSectionTitle;

  private ActivitySwitchAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToolbarChangeConfigBinding appbar, @NonNull ConstraintLayout clAddAccount,
      @NonNull AppCompatImageView ivAddChevron, @NonNull LinearLayoutCompat llAddTexts,
      @NonNull RecyclerView rvAccount, @NonNull AppCompatTextView tvSectionSubtitle,
      @NonNull AppCompatTextView tvSectionTitle) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.clAddAccount = clAddAccount;
    this.ivAddChevron = ivAddChevron;
    this.llAddTexts = llAddTexts;
    this.rvAccount = rvAccount;
    this.tvSectionSubtitle = tvSectionSubtitle;
    this.tvSectionTitle = tvSectionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySwitchAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySwitchAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here, and it must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_switch_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySwitchAccountBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The include is found as a plain View and wrapped right away, before the remaining lookups,
      // so it is bound even if a later id then turns out to be missing.
      ToolbarChangeConfigBinding binding_appbar = ToolbarChangeConfigBinding.bind(appbar);

      id = R.id.cl_add_account;
      // No explicit cast: the ConstraintLayout type comes from the generic return, and a view of
      // another class under this id throws ClassCastException.
      ConstraintLayout clAddAccount = ViewBindings.findChildViewById(rootView, id);
      if (clAddAccount == null) {
        break missingId;
      }

      id = R.id.iv_add_chevron;
      AppCompatImageView ivAddChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivAddChevron == null) {
        break missingId;
      }

      id = R.id.ll_add_texts;
      LinearLayoutCompat llAddTexts = ViewBindings.findChildViewById(rootView, id);
      if (llAddTexts == null) {
        break missingId;
      }

      id = R.id.rv_account;
      RecyclerView rvAccount = ViewBindings.findChildViewById(rootView, id);
      if (rvAccount == null) {
        break missingId;
      }

      id = R.id.tv_section_subtitle;
      AppCompatTextView tvSectionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_section_title;
      AppCompatTextView tvSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionTitle == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the cast requires the layout root to be a
      // ConstraintLayout.
      return new ActivitySwitchAccountBinding((ConstraintLayout) rootView, binding_appbar,
          clAddAccount, ivAddChevron, llAddTexts, rvAccount, tvSectionSubtitle, tvSectionTitle);
    }
    // id still holds the failed lookup; for example, R.id.rv_account when only the RecyclerView is
    // absent, so the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
