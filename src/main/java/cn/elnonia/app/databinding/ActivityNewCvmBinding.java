/*
 * Binds the activity_new_cvm layout, which has eleven named views: four ImageViews, two plain
 * Views, four TextViews and a ViewPager2. inflate loads the layout and hands its root to bind.
 * bind searches the tree for each id in a fixed sequence and constructs the binding only after all
 * eleven are found. Nothing here is nested: every field is the found view itself, with no
 * included-layout binding. A missing id makes bind throw a NullPointerException that names it.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import cn.elnonia.app.R;

/**
 * Typed references to the views of activity_new_cvm. Once bind returns, every non-null field holds its view.
 */
public final class ActivityNewCvmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCustomMadeLine;

  @NonNull
  public final ImageView ivMonthlyLine;

  @NonNull
  public final ImageView ivTopBack;

  /**
   * Kept as a plain View, so callers get no narrower type. The lookup accepts any view class under
   * layout_custom_made, and the same holds for layout_monthly.
   */
  @NonNull
  public final View layoutCustomMade;

  @NonNull
  public final View layoutMonthly;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView tvCustomMade;

  @NonNull
  public final TextView tvMonthly;

  @NonNull
  public final TextView tvTimed;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Takes twelve arguments in field order. It is reachable only through bind, which passes them
   * after every null check.
   */
  private ActivityNewCvmBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivCustomMadeLine, @NonNull ImageView ivMonthlyLine,
      @NonNull ImageView ivTopBack, @NonNull View layoutCustomMade, @NonNull View layoutMonthly,
      @NonNull TextView titleView, @NonNull TextView tvCustomMade, @NonNull TextView tvMonthly,
      @NonNull TextView tvTimed, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivCustomMadeLine = ivCustomMadeLine;
    this.ivMonthlyLine = ivMonthlyLine;
    this.ivTopBack = ivTopBack;
    this.layoutCustomMade = layoutCustomMade;
    this.layoutMonthly = layoutMonthly;
    this.titleView = titleView;
    this.tvCustomMade = tvCustomMade;
    this.tvMonthly = tvMonthly;
    this.tvTimed = tvTimed;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewCvmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewCvmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root rather than parent because attachToParent is fixed to false in this
    // call. Attaching afterwards keeps bind's search rooted at the layout.
    View root = inflater.inflate(R.layout.activity_new_cvm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewCvmBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each id is assigned just before its lookup, so on a break id identifies the view just
    // missed. For example, with ivBack through title_view present but tv_custom_made absent, seven
    // lookups pass and the message names tv_custom_made.
    missingId: {
      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_custom_made_line;
      ImageView ivCustomMadeLine = ViewBindings.findChildViewById(rootView, id);
      if (ivCustomMadeLine == null) {
        break missingId;
      }

      id = R.id.iv_monthly_line;
      ImageView ivMonthlyLine = ViewBindings.findChildViewById(rootView, id);
      if (ivMonthlyLine == null) {
        break missingId;
      }

      id = R.id.iv_top_back;
      ImageView ivTopBack = ViewBindings.findChildViewById(rootView, id);
      if (ivTopBack == null) {
        break missingId;
      }

      id = R.id.layout_custom_made;
      View layoutCustomMade = ViewBindings.findChildViewById(rootView, id);
      if (layoutCustomMade == null) {
        break missingId;
      }

      id = R.id.layout_monthly;
      View layoutMonthly = ViewBindings.findChildViewById(rootView, id);
      if (layoutMonthly == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tv_custom_made;
      TextView tvCustomMade = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomMade == null) {
        break missingId;
      }

      id = R.id.tv_monthly;
      TextView tvMonthly = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthly == null) {
        break missingId;
      }

      id = R.id.tv_timed;
      TextView tvTimed = ViewBindings.findChildViewById(rootView, id);
      if (tvTimed == null) {
        break missingId;
      }

      id = R.id.viewPager;
      // The viewPager id used in activity_main is resolved here against this layout's tree only,
      // because the search starts at rootView.
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityNewCvmBinding((ConstraintLayout) rootView, ivBack, ivCustomMadeLine,
          ivMonthlyLine, ivTopBack, layoutCustomMade, layoutMonthly, titleView, tvCustomMade,
          tvMonthly, tvTimed, viewPager);
    }
    // Reached only by a break. getResourceName converts the recorded id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
