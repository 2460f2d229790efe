/*
 * Binds the home fragment layout, whose root is a SwipeCloseDrawerLayout, to typed fields so
 * callers reach each child view without doing their own lookups. Callers either inflate the layout
 * through inflate, which hands the new root to bind, or call bind on a view tree they already
 * hold. bind looks up every required id in a fixed order under that root and, once all are found,
 * passes them to the private constructor, which only stores the references. If any id is absent,
 * no binding is built and a NullPointerException naming the first missing id is thrown. The drawer
 * view found under nav_group_drawer is exposed through its own LayoutGroupDrawerBinding rather
 * than as a bare view.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;
import cn.elnonia.app.home.SwipeCloseDrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.galtator.widget.RefreshHeader;
import com.youth.banner.Banner;

public final class LayoutHomeFragmentBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot; bind casts the given view to SwipeCloseDrawerLayout,
   * so a root of any other type fails with a ClassCastException rather than the missing-view
   * exception.
   */
  @NonNull
  private final SwipeCloseDrawerLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Banner banner;

  @NonNull
  public final AppCompatTextView btnBatchAll;

  @NonNull
  public final TextView btnPenetrateCancel;

  @NonNull
  public final ConstraintLayout clBatchHeader;

  @NonNull
  public final ConstraintLayout clBatchNext;

  @NonNull
  public final ImageView clBatchOperate;

  @NonNull
  public final ConstraintLayout clFloatBall;

  @NonNull
  public final ConstraintLayout clHeader;

  @NonNull
  public final ConstraintLayout clHomeContent;

  @NonNull
  public final ConstraintLayout clPenetrateBottom;

  @NonNull
  public final LinearLayout clPenetrateTitle;

  @NonNull
  public final ConstraintLayout clRv;

  @NonNull
  public final LinearLayout clSearchExpand;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final CardView cvEmptyNoCvm;

  /**
   * The same object as rootView, not a child: bind fills it by casting the root instead of looking
   * up an id, so it exists whenever the binding does.
   */
  @NonNull
  public final SwipeCloseDrawerLayout drawerLayout;

  @NonNull
  public final AppCompatEditText edSearch;

  @NonNull
  public final ImageView ivAndroidLogo;

  @NonNull
  public final AppCompatTextView ivBatchCancel;

  @NonNull
  public final ImageView ivEmptyNoCvm;

  @NonNull
  public final ImageView ivFloatClose;

  @NonNull
  public final ImageView ivFloatHide;

  @NonNull
  public final ImageView ivFloatImage;

  @NonNull
  public final TextView ivHomeViewing;

  @NonNull
  public final ImageView ivPenetrateMenu;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final ImageView ivSearchBack;

  @NonNull
  public final ImageView ivSearchClear;

  /**
   * A nested binding rather than a view, so the drawer's own children are reached through it, for
   * example navGroupDrawer.getRoot() for the drawer's root view.
   */
  @NonNull
  public final LayoutGroupDrawerBinding navGroupDrawer;

  @NonNull
  public final SmartRefreshLayout refreshCvm;

  @NonNull
  public final RefreshHeader rhCvm;

  @NonNull
  public final RecyclerView rvHome;

  @NonNull
  public final RecyclerView rvPenetrateNumber;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvBatchNext;

  @NonNull
  public final TextView tvHomeGroupTitle;

  @NonNull
  public final TextView tvHomeSort;

  @NonNull
  public final AppCompatTextView tvQualificationRules;

  @NonNull
  public final TextView tvSelectVmCount;

  @NonNull
  public final TextView tvVmName;

  /**
   * Private, so bind is the only way to build an instance, and every argument has already been
   * checked for null there; the constructor stores the references without further checks.
   */
  private LayoutHomeFragmentBinding(@NonNull SwipeCloseDrawerLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull Banner banner, @NonNull AppCompatTextView btnBatchAll,
      @NonNull TextView btnPenetrateCancel, @NonNull ConstraintLayout clBatchHeader,
      @NonNull ConstraintLayout clBatchNext, @NonNull ImageView clBatchOperate,
      @NonNull ConstraintLayout clFloatBall, @NonNull ConstraintLayout clHeader,
      @NonNull ConstraintLayout clHomeContent, @NonNull ConstraintLayout clPenetrateBottom,
      @NonNull LinearLayout clPenetrateTitle, @NonNull ConstraintLayout clRv,
      @NonNull LinearLayout clSearchExpand, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull CardView cvEmptyNoCvm, @NonNull SwipeCloseDrawerLayout drawerLayout,
      @NonNull AppCompatEditText edSearch, @NonNull ImageView ivAndroidLogo,
      @NonNull AppCompatTextView ivBatchCancel, @NonNull ImageView ivEmptyNoCvm,
      @NonNull ImageView ivFloatClose, @NonNull ImageView ivFloatHide,
      @NonNull ImageView ivFloatImage, @NonNull TextView ivHomeViewing,
      @NonNull ImageView ivPenetrateMenu, @NonNull ImageView ivSearch,
      @NonNull ImageView ivSearchBack, @NonNull ImageView ivSearchClear,
      @NonNull LayoutGroupDrawerBinding navGroupDrawer, @NonNull SmartRefreshLayout refreshCvm,
      @NonNull RefreshHeader rhCvm, @NonNull RecyclerView rvHome,
      @NonNull RecyclerView rvPenetrateNumber, @NonNull TabLayout tabLayout,
      @NonNull TextView tvBatchNext, @NonNull TextView tvHomeGroupTitle,
      @NonNull TextView tvHomeSort, @NonNull AppCompatTextView tvQualificationRules,
      @NonNull TextView tvSelectVmCount, @NonNull TextView tvVmName) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.banner = banner;
    this.btnBatchAll = btnBatchAll;
    this.btnPenetrateCancel = btnPenetrateCancel;
    this.clBatchHeader = clBatchHeader;
    this.clBatchNext = clBatchNext;
    this.clBatchOperate = clBatchOperate;
    this.clFloatBall = clFloatBall;
    this.clHeader = clHeader;
    this.clHomeContent = clHomeContent;
    this.clPenetrateBottom = clPenetrateBottom;
    this.clPenetrateTitle = clPenetrateTitle;
    this.clRv = clRv;
    this.clSearchExpand = clSearchExpand;
    this.coordinatorLayout = coordinatorLayout;
    this.cvEmptyNoCvm = cvEmptyNoCvm;
    this.drawerLayout = drawerLayout;
    this.edSearch = edSearch;
    this.ivAndroidLogo = ivAndroidLogo;
    this.ivBatchCancel = ivBatchCancel;
    this.ivEmptyNoCvm = ivEmptyNoCvm;
    this.ivFloatClose = ivFloatClose;
    this.ivFloatHide = ivFloatHide;
    this.ivFloatImage = ivFloatImage;
    this.ivHomeViewing = ivHomeViewing;
    this.ivPenetrateMenu = ivPenetrateMenu;
    this.ivSearch = ivSearch;
    this.ivSearchBack = ivSearchBack;
    this.ivSearchClear = ivSearchClear;
    this.navGroupDrawer = navGroupDrawer;
    this.refreshCvm = refreshCvm;
    this.rhCvm = rhCvm;
    this.rvHome = rvHome;
    this.rvPenetrateNumber = rvPenetrateNumber;
    this.tabLayout = tabLayout;
    this.tvBatchNext = tvBatchNext;
    this.tvHomeGroupTitle = tvHomeGroupTitle;
    this.tvHomeSort = tvHomeSort;
    this.tvQualificationRules = tvQualificationRules;
    this.tvSelectVmCount = tvSelectVmCount;
    this.tvVmName = tvVmName;
  }

  /**
   * Returns the same root view that bind received, so a fragment can hand it to the framework as
   * its content view.
   */
  @Override
  @NonNull
  public SwipeCloseDrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment; the root then gets no layout params from a parent,
   * which suits cases where the caller adds it somewhere later.
   */
  @NonNull
  public static LayoutHomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since it is used directly for addView.
   */
  @NonNull
  public static LayoutHomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching: with true, LayoutInflater returns the
    // parent rather than the layout's root, and bind would then cast and search the wrong view.
    // The parent is still passed so the root gets matching layout params.
    View root = inflater.inflate(R.layout.layout_home_fragment, parent, false);
    // Attaching by hand after inflation keeps root pointing at the layout's own top view while
    // still adding it to the parent when asked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree whose root is the home fragment layout, for instance one inflated
   * elsewhere, and never inflates anything itself.
   */
  @NonNull
  public static LayoutHomeFragmentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    // Leaving this block by break skips the return and falls through to the throw below, so that
    // exception path is reached only when a lookup comes back null. At that point id holds the
    // last id tried.
    missingId: {
      // id is set before each lookup so that, on a miss, it still names the view that was not
      // found. For example, if appbar is present but banner is not, id equals R.id.banner when the
      // block is left, and the later lookups never run.
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.banner;
      Banner banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.btn_batch_all;
      AppCompatTextView btnBatchAll = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchAll == null) {
        break missingId;
      }

      id = R.id.btn_penetrate_cancel;
      TextView btnPenetrateCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnPenetrateCancel == null) {
        break missingId;
      }

      id = R.id.cl_batch_header;
      ConstraintLayout clBatchHeader = ViewBindings.findChildViewById(rootView, id);
      if (clBatchHeader == null) {
        break missingId;
      }

      id = R.id.cl_batch_next;
      ConstraintLayout clBatchNext = ViewBindings.findChildViewById(rootView, id);
      if (clBatchNext == null) {
        break missingId;
      }

      id = R.id.cl_batch_operate;
      ImageView clBatchOperate = ViewBindings.findChildViewById(rootView, id);
      if (clBatchOperate == null) {
        break missingId;
      }

      id = R.id.cl_float_ball;
      ConstraintLayout clFloatBall = ViewBindings.findChildViewById(rootView, id);
      if (clFloatBall == null) {
        break missingId;
      }

      id = R.id.cl_header;
      ConstraintLayout clHeader = ViewBindings.findChildViewById(rootView, id);
      if (clHeader == null) {
        break missingId;
      }

      id = R.id.cl_home_content;
      ConstraintLayout clHomeContent = ViewBindings.findChildViewById(rootView, id);
      if (clHomeContent == null) {
        break missingId;
      }

      id = R.id.cl_penetrate_bottom;
      ConstraintLayout clPenetrateBottom = ViewBindings.findChildViewById(rootView, id);
      if (clPenetrateBottom == null) {
        break missingId;
      }

      id = R.id.cl_penetrate_title;
      LinearLayout clPenetrateTitle = ViewBindings.findChildViewById(rootView, id);
      if (clPenetrateTitle == null) {
        break missingId;
      }

      id = R.id.cl_rv;
      ConstraintLayout clRv = ViewBindings.findChildViewById(rootView, id);
      if (clRv == null) {
        break missingId;
      }

      id = R.id.cl_search_expand;
      LinearLayout clSearchExpand = ViewBindings.findChildViewById(rootView, id);
      if (clSearchExpand == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.cv_empty_no_cvm;
      CardView cvEmptyNoCvm = ViewBindings.findChildViewById(rootView, id);
      if (cvEmptyNoCvm == null) {
        break missingId;
      }

      // No lookup for the drawer: the root itself is taken as the drawer view, so this step cannot
      // cause a break.
      SwipeCloseDrawerLayout drawerLayout = (SwipeCloseDrawerLayout) rootView;

      id = R.id.ed_search;
      AppCompatEditText edSearch = ViewBindings.findChildViewById(rootView, id);
      if (edSearch == null) {
        break missingId;
      }

      id = R.id.iv_android_logo;
      ImageView ivAndroidLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivAndroidLogo == null) {
        break missingId;
      }

      id = R.id.iv_batch_cancel;
      AppCompatTextView ivBatchCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivBatchCancel == null) {
        break missingId;
      }

      id = R.id.iv_empty_no_cvm;
      ImageView ivEmptyNoCvm = ViewBindings.findChildViewById(rootView, id);
      if (ivEmptyNoCvm == null) {
        break missingId;
      }

      id = R.id.iv_float_close;
      ImageView ivFloatClose = ViewBindings.findChildViewById(rootView, id);
      if (ivFloatClose == null) {
        break missingId;
      }

      id = R.id.iv_float_hide;
      ImageView ivFloatHide = ViewBindings.findChildViewById(rootView, id);
      if (ivFloatHide == null) {
        break missingId;
      }

      id = R.id.iv_float_image;
      ImageView ivFloatImage = ViewBindings.findChildViewById(rootView, id);
      if (ivFloatImage == null) {
        break missingId;
      }

      id = R.id.iv_home_viewing;
      TextView ivHomeViewing = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeViewing == null) {
        break missingId;
      }

      id = R.id.iv_penetrate_menu;
      ImageView ivPenetrateMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivPenetrateMenu == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.iv_search_back;
      ImageView ivSearchBack = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchBack == null) {
        break missingId;
      }

      id = R.id.iv_search_clear;
      ImageView ivSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchClear == null) {
        break missingId;
      }

      // Looked up as a plain View because it is wrapped in its own binding right after the null
      // check, never stored raw.
      id = R.id.nav_group_drawer;
      View navGroupDrawer = ViewBindings.findChildViewById(rootView, id);
      if (navGroupDrawer == null) {
        break missingId;
      }
      // Any rule on views inside the drawer is left to LayoutGroupDrawerBinding.bind, which runs
      // only after the outer null check passes.
      LayoutGroupDrawerBinding binding_navGroupDrawer = LayoutGroupDrawerBinding.bind(navGroupDrawer);

      id = R.id.refresh_cvm;
      SmartRefreshLayout refreshCvm = ViewBindings.findChildViewById(rootView, id);
      if (refreshCvm == null) {
        break missingId;
      }

      id = R.id.rh_cvm;
      RefreshHeader rhCvm = ViewBindings.findChildViewById(rootView, id);
      if (rhCvm == null) {
        break missingId;
      }

      id = R.id.rv_home;
      RecyclerView rvHome = ViewBindings.findChildViewById(rootView, id);
      if (rvHome == null) {
        break missingId;
      }

      id = R.id.rv_penetrate_number;
      RecyclerView rvPenetrateNumber = ViewBindings.findChildViewById(rootView, id);
      if (rvPenetrateNumber == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tv_batch_next;
      TextView tvBatchNext = ViewBindings.findChildViewById(rootView, id);
      if (tvBatchNext == null) {
        break missingId;
      }

      id = R.id.tv_home_group_title;
      TextView tvHomeGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeGroupTitle == null) {
        break missingId;
      }

      id = R.id.tv_home_sort;
      TextView tvHomeSort = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeSort == null) {
        break missingId;
      }

      id = R.id.tv_qualification_rules;
      AppCompatTextView tvQualificationRules = ViewBindings.findChildViewById(rootView, id);
      if (tvQualificationRules == null) {
        break missingId;
      }

      id = R.id.tv_select_vm_count;
      TextView tvSelectVmCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectVmCount == null) {
        break missingId;
      }

      id = R.id.tv_vm_name;
      TextView tvVmName = ViewBindings.findChildViewById(rootView, id);
      if (tvVmName == null) {
        break missingId;
      }

      // Reached only when no break was taken, so every argument is non-null. The root is passed
      // twice, once as rootView and once as drawerLayout.
      return new LayoutHomeFragmentBinding((SwipeCloseDrawerLayout) rootView, appbar, banner,
          btnBatchAll, btnPenetrateCancel, clBatchHeader, clBatchNext, clBatchOperate, clFloatBall,
          clHeader, clHomeContent, clPenetrateBottom, clPenetrateTitle, clRv, clSearchExpand,
          coordinatorLayout, cvEmptyNoCvm, drawerLayout, edSearch, ivAndroidLogo, ivBatchCancel,
          ivEmptyNoCvm, ivFloatClose, ivFloatHide, ivFloatImage, ivHomeViewing, ivPenetrateMenu,
          ivSearch, ivSearchBack, ivSearchClear, binding_navGroupDrawer, refreshCvm, rhCvm, rvHome,
          rvPenetrateNumber, tabLayout, tvBatchNext, tvHomeGroupTitle, tvHomeSort,
          tvQualificationRules, tvSelectVmCount, tvVmName);
    }
    // getResourceName turns the numeric id into its full resource name, in the form
    // package:type/entry, so the message names the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers never get a partly filled binding; only the
    // first missing id is reported, even if later ones are missing too.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
