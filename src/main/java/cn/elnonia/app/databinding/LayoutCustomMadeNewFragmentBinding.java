/*
 * Wraps the layout_custom_made_new_fragment layout in typed fields: a search container with an
 * edit text and clear icon, a scan area, a layout switch icon, a selector row with its own
 * recycler view and text views, two game recycler views and several text views. Both inflate
 * methods build the view tree and then call bind; a caller may also call bind directly on a root
 * inflated elsewhere. bind resolves twenty children in a fixed order. It either returns a binding
 * with every field set or throws a NullPointerException naming the first id it could not find. The
 * root must be a ConstraintLayout, and getRoot returns it.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import org.libpag.PAGImageView;

public final class LayoutCustomMadeNewFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clSearch;

  @NonNull
  public final AppCompatEditText edSearch;

  /**
   * Typed as PAGImageView from libpag, so the view with id ivGameScan must be that class or a
   * subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final PAGImageView ivGameScan;

  @NonNull
  public final AppCompatImageView ivSearchClear;

  @NonNull
  public final AppCompatImageView ivSwitchLayout;

  /**
   * Declared as AppCompatTextView, so the view found for jumpToImmediateFeedback must be an
   * AppCompatTextView or subclass; a plain TextView there would fail the cast in bind.
   */
  @NonNull
  public final AppCompatTextView jumpToImmediateFeedback;

  @NonNull
  public final ConstraintLayout layGameScan;

  /**
   * A LinearLayout found under id layout_model_selector; changing its container class in the XML
   * requires changing this field type and the matching local in bind together.
   */
  @NonNull
  public final LinearLayout layoutModelSelector;

  /**
   * Looked up by rv_good_month_selector, while rvLocalGame uses a camel-case id; each field's
   * lookup depends on the exact spelling in the XML.
   */
  @NonNull
  public final RecyclerView rvGoodMonthSelector;

  @NonNull
  public final RecyclerView rvLocalGame;

  @NonNull
  public final RecyclerView rvMoreGame;

  @NonNull
  public final AppCompatTextView tvFeedback;

  @NonNull
  public final TextView tvGameTip;

  /**
   * tvGoodMonthDescSelector and tvGoodMonthNameSelector are plain TextViews, so any TextView
   * subclass passes their casts in bind.
   */
  @NonNull
  public final TextView tvGoodMonthDescSelector;

  @NonNull
  public final TextView tvGoodMonthNameSelector;

  @NonNull
  public final AppCompatTextView tvLocalGame;

  @NonNull
  public final AppCompatTextView tvMoreGame;

  @NonNull
  public final TextView tvScan;

  /**
   * Found under tv_search, while tvShowAllGames below is found under tvShowAllGames; both must
   * keep those exact ids.
   */
  @NonNull
  public final AppCompatTextView tvSearch;

  @NonNull
  public final AppCompatTextView tvShowAllGames;

  private LayoutCustomMadeNewFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clSearch, @NonNull AppCompatEditText edSearch,
      @NonNull PAGImageView ivGameScan, @NonNull AppCompatImageView ivSearchClear,
      @NonNull AppCompatImageView ivSwitchLayout,
      @NonNull AppCompatTextView jumpToImmediateFeedback, @NonNull ConstraintLayout layGameScan,
      @NonNull LinearLayout layoutModelSelector, @NonNull RecyclerView rvGoodMonthSelector,
      @NonNull RecyclerView rvLocalGame, @NonNull RecyclerView rvMoreGame,
      @NonNull AppCompatTextView tvFeedback, @NonNull TextView tvGameTip,
      @NonNull TextView tvGoodMonthDescSelector, @NonNull TextView tvGoodMonthNameSelector,
      @NonNull AppCompatTextView tvLocalGame, @NonNull AppCompatTextView tvMoreGame,
      @NonNull TextView tvScan, @NonNull AppCompatTextView tvSearch,
      @NonNull AppCompatTextView tvShowAllGames) {
    this.rootView = rootView;
    this.clSearch = clSearch;
    this.edSearch = edSearch;
    this.ivGameScan = ivGameScan;
    this.ivSearchClear = ivSearchClear;
    this.ivSwitchLayout = ivSwitchLayout;
    this.jumpToImmediateFeedback = jumpToImmediateFeedback;
    this.layGameScan = layGameScan;
    this.layoutModelSelector = layoutModelSelector;
    this.rvGoodMonthSelector = rvGoodMonthSelector;
    this.rvLocalGame = rvLocalGame;
    this.rvMoreGame = rvMoreGame;
    this.tvFeedback = tvFeedback;
    this.tvGameTip = tvGameTip;
    this.tvGoodMonthDescSelector = tvGoodMonthDescSelector;
    this.tvGoodMonthNameSelector = tvGoodMonthNameSelector;
    this.tvLocalGame = tvLocalGame;
    this.tvMoreGame = tvMoreGame;
    this.tvScan = tvScan;
    this.tvSearch = tvSearch;
    this.tvShowAllGames = tvShowAllGames;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCustomMadeNewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCustomMadeNewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the new root, which bind needs;
    // attaching, when asked for, is done separately below.
    View root = inflater.inflate(R.layout.layout_custom_made_new_fragment, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, as addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCustomMadeNewFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Every lookup first writes its id, so when a check fails and the block is left, id holds the
    // failing id; if tv_search is the first absent view, the eighteen checks before it have passed
    // and the message names tv_search.
    missingId: {
      id = R.id.cl_search;
      // findChildViewById searches only below the root. Its generic result is cast to the declared
      // local type, so a view with the right id but another class throws ClassCastException
      // instead of taking the missing-view path.
      ConstraintLayout clSearch = ViewBindings.findChildViewById(rootView, id);
      if (clSearch == null) {
        break missingId;
      }

      id = R.id.ed_search;
      AppCompatEditText edSearch = ViewBindings.findChildViewById(rootView, id);
      if (edSearch == null) {
        break missingId;
      }

      id = R.id.ivGameScan;
      PAGImageView ivGameScan = ViewBindings.findChildViewById(rootView, id);
      if (ivGameScan == null) {
        break missingId;
      }

      id = R.id.iv_search_clear;
      AppCompatImageView ivSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchClear == null) {
        break missingId;
      }

      id = R.id.ivSwitchLayout;
      AppCompatImageView ivSwitchLayout = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitchLayout == null) {
        break missingId;
      }

      id = R.id.jumpToImmediateFeedback;
      AppCompatTextView jumpToImmediateFeedback = ViewBindings.findChildViewById(rootView, id);
      if (jumpToImmediateFeedback == null) {
        break missingId;
      }

      id = R.id.layGameScan;
      ConstraintLayout layGameScan = ViewBindings.findChildViewById(rootView, id);
      if (layGameScan == null) {
        break missingId;
      }

      id = R.id.layout_model_selector;
      LinearLayout layoutModelSelector = ViewBindings.findChildViewById(rootView, id);
      if (layoutModelSelector == null) {
        break missingId;
      }

      id = R.id.rv_good_month_selector;
      // The selector recycler view sits in the same chain as the others, so its absence fails the
      // whole binding even though it is found only after the eight earlier checks pass.
      RecyclerView rvGoodMonthSelector = ViewBindings.findChildViewById(rootView, id);
      if (rvGoodMonthSelector == null) {
        break missingId;
      }

      id = R.id.rvLocalGame;
      RecyclerView rvLocalGame = ViewBindings.findChildViewById(rootView, id);
      if (rvLocalGame == null) {
        break missingId;
      }

      id = R.id.rv_more_game;
      RecyclerView rvMoreGame = ViewBindings.findChildViewById(rootView, id);
      if (rvMoreGame == null) {
        break missingId;
      }

      id = R.id.tvFeedback;
      AppCompatTextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      id = R.id.tvGameTip;
      TextView tvGameTip = ViewBindings.findChildViewById(rootView, id);
      if (tvGameTip == null) {
        break missingId;
      }

      id = R.id.tv_good_month_desc_selector;
      TextView tvGoodMonthDescSelector = ViewBindings.findChildViewById(rootView, id);
      if (tvGoodMonthDescSelector == null) {
        break missingId;
      }

      id = R.id.tv_good_month_name_selector;
      TextView tvGoodMonthNameSelector = ViewBindings.findChildViewById(rootView, id);
      if (tvGoodMonthNameSelector == null) {
        break missingId;
      }

      id = R.id.tvLocalGame;
      AppCompatTextView tvLocalGame = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalGame == null) {
        break missingId;
      }

      id = R.id.tvMoreGame;
      AppCompatTextView tvMoreGame = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreGame == null) {
        break missingId;
      }

      id = R.id.tvScan;
      TextView tvScan = ViewBindings.findChildViewById(rootView, id);
      if (tvScan == null) {
        break missingId;
      }

      id = R.id.tv_search;
      AppCompatTextView tvSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvSearch == null) {
        break missingId;
      }

      id = R.id.tvShowAllGames;
      AppCompatTextView tvShowAllGames = ViewBindings.findChildViewById(rootView, id);
      if (tvShowAllGames == null) {
        break missingId;
      }

      // Reached only after all twenty checks pass; the root cast throws ClassCastException if the
      // inflated root is not a ConstraintLayout.
      return new LayoutCustomMadeNewFragmentBinding((ConstraintLayout) rootView, clSearch, edSearch,
          ivGameScan, ivSearchClear, ivSwitchLayout, jumpToImmediateFeedback, layGameScan,
          layoutModelSelector, rvGoodMonthSelector, rvLocalGame, rvMoreGame, tvFeedback, tvGameTip,
          tvGoodMonthDescSelector, tvGoodMonthNameSelector, tvLocalGame, tvMoreGame, tvScan,
          tvSearch, tvShowAllGames);
    }
    // getResourceName expands the int id to its package:type/entry name for the message; only the
    // first missing view is reported even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
