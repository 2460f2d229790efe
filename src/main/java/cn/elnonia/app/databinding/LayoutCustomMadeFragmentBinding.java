/*
 * Wraps the layout_custom_made_fragment layout in typed fields, so callers reach its edit text,
 * image views, recycler views and text views without calling findViewById. A caller either
 * inflates the layout through one of the two inflate methods, both of which end in bind, or passes
 * an already inflated root straight to bind. bind resolves fourteen children in a fixed order. The
 * first child it cannot find aborts the whole binding with a NullPointerException carrying that
 * view's resource name. The root must be a ConstraintLayout, and getRoot returns it.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class LayoutCustomMadeFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView buyImmediate;

  @NonNull
  public final ConstraintLayout clSearch;

  @NonNull
  public final AppCompatEditText edSearch;

  @NonNull
  public final PAGImageView ivGameScan;

  @NonNull
  public final AppCompatImageView ivSearchClear;

  @NonNull
  public final AppCompatTextView jumpToImmediateFeedback;

  @NonNull
  public final ConstraintLayout layGameScan;

  @NonNull
  public final RecyclerView rvLocalGame;

  @NonNull
  public final RecyclerView rvMoreGame;

  @NonNull
  public final AppCompatTextView tvFeedback;

  /**
   * Declared as a plain TextView, unlike the AppCompatTextView fields, so any TextView subclass
   * satisfies the cast in bind.
   */
  @NonNull
  public final TextView tvGameTip;

  @NonNull
  public final AppCompatTextView tvLocalGame;

  @NonNull
  public final AppCompatTextView tvMoreGame;

  @NonNull
  public final TextView tvScan;

  private LayoutCustomMadeFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView buyImmediate, @NonNull ConstraintLayout clSearch,
      @NonNull AppCompatEditText edSearch, @NonNull PAGImageView ivGameScan,
      @NonNull AppCompatImageView ivSearchClear,
      @NonNull AppCompatTextView jumpToImmediateFeedback, @NonNull ConstraintLayout layGameScan,
      @NonNull RecyclerView rvLocalGame, @NonNull RecyclerView rvMoreGame,
      @NonNull AppCompatTextView tvFeedback, @NonNull TextView tvGameTip,
      @NonNull AppCompatTextView tvLocalGame, @NonNull AppCompatTextView tvMoreGame,
      @NonNull TextView tvScan) {
    this.rootView = rootView;
    this.buyImmediate = buyImmediate;
    this.clSearch = clSearch;
    this.edSearch = edSearch;
    this.ivGameScan = ivGameScan;
    this.ivSearchClear = ivSearchClear;
    this.jumpToImmediateFeedback = jumpToImmediateFeedback;
    this.layGameScan = layGameScan;
    this.rvLocalGame = rvLocalGame;
    this.rvMoreGame = rvMoreGame;
    this.tvFeedback = tvFeedback;
    this.tvGameTip = tvGameTip;
    this.tvLocalGame = tvLocalGame;
    this.tvMoreGame = tvMoreGame;
    this.tvScan = tvScan;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCustomMadeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCustomMadeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the new root, which bind needs;
    // attaching, when asked for, is done separately below.
    View root = inflater.inflate(R.layout.layout_custom_made_fragment, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, as addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCustomMadeFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Every lookup first writes its id, so when a check fails and the block is left, id still
    // holds the failing id; if tvGameTip is the first absent view, the ten checks before it have
    // passed and the message names tvGameTip.
    missingId: {
      id = R.id.buyImmediate;
      // findChildViewById searches only among the root's descendants. Its generic return is cast
      // to the declared local type, so a view with the right id but the wrong class throws
      // ClassCastException instead of reaching the missing-view path.
      AppCompatTextView buyImmediate = ViewBindings.findChildViewById(rootView, id);
      if (buyImmediate == null) {
        break missingId;
      }

      id = R.id.cl_search;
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

      // Reached only after all fourteen checks pass; the root cast throws ClassCastException if
      // the inflated root is not a ConstraintLayout.
      return new LayoutCustomMadeFragmentBinding((ConstraintLayout) rootView, buyImmediate, clSearch,
          edSearch, ivGameScan, ivSearchClear, jumpToImmediateFeedback, layGameScan, rvLocalGame,
          rvMoreGame, tvFeedback, tvGameTip, tvLocalGame, tvMoreGame, tvScan);
    }
    // getResourceName expands the int id to its package:type/entry name for the message; only the
    // first missing view is reported even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
