/*
 * Gives typed access to the layout_discover_fragment views: a banner, a search edit text with a
 * clear icon, a TabLayout and a ViewPager2. inflate builds the tree and passes its root to bind.
 * bind looks up five children in order and stores them through the private constructor. Any
 * missing child aborts with a NullPointerException naming that id, and the root must be a
 * LinearLayout.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import cn.elnonia.app.R;

import com.google.android.material.tabs.TabLayout;
import com.youth.banner.Banner;

public final class LayoutDiscoverFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the Banner class from com.youth.banner, so the view with id banner_discover must be
   * that class or a subclass for the cast in bind to succeed.
   */
  @NonNull
  public final Banner bannerDiscover;

  @NonNull
  public final EditText edDiscoverSearch;

  @NonNull
  public final ImageView ivDiscoverSearchClear;

  @NonNull
  public final TabLayout tabDiscover;

  @NonNull
  public final ViewPager2 vpDiscover;

  private LayoutDiscoverFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Banner bannerDiscover, @NonNull EditText edDiscoverSearch,
      @NonNull ImageView ivDiscoverSearchClear, @NonNull TabLayout tabDiscover,
      @NonNull ViewPager2 vpDiscover) {
    this.rootView = rootView;
    this.bannerDiscover = bannerDiscover;
    this.edDiscoverSearch = edDiscoverSearch;
    this.ivDiscoverSearchClear = ivDiscoverSearchClear;
    this.tabDiscover = tabDiscover;
    this.vpDiscover = vpDiscover;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDiscoverFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDiscoverFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the new root for bind; attaching, when
    // asked for, happens separately below.
    View root = inflater.inflate(R.layout.layout_discover_fragment, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDiscoverFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Every lookup writes its id first, so when a check fails and the block is left, id holds the
    // failing id; if tab_discover is the first absent view, three checks have passed and the
    // message names tab_discover.
    missingId: {
      id = R.id.banner_discover;
      // findChildViewById searches only below the root, and its result is cast to the local's
      // type, so a wrong view class throws ClassCastException rather than reaching the
      // missing-view path.
      Banner bannerDiscover = ViewBindings.findChildViewById(rootView, id);
      if (bannerDiscover == null) {
        break missingId;
      }

      id = R.id.ed_discover_search;
      EditText edDiscoverSearch = ViewBindings.findChildViewById(rootView, id);
      if (edDiscoverSearch == null) {
        break missingId;
      }

      id = R.id.iv_discover_search_clear;
      ImageView ivDiscoverSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (ivDiscoverSearchClear == null) {
        break missingId;
      }

      id = R.id.tab_discover;
      TabLayout tabDiscover = ViewBindings.findChildViewById(rootView, id);
      if (tabDiscover == null) {
        break missingId;
      }

      id = R.id.vp_discover;
      ViewPager2 vpDiscover = ViewBindings.findChildViewById(rootView, id);
      if (vpDiscover == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new LayoutDiscoverFragmentBinding((LinearLayout) rootView, bannerDiscover,
          edDiscoverSearch, ivDiscoverSearchClear, tabDiscover, vpDiscover);
    }
    // getResourceName turns the int id into its package:type/entry name; only the first missing
    // view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
