/*
 * Binds a small LinearLayout-rooted layout holding a RecyclerView and two text views, and exposes
 * the root a second time as layoutCustomMode. inflate produces the layout detached, attaches it
 * only when asked, and passes it to bind. bind casts the root, then resolves the three children,
 * throwing with the name of the first missing one.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class LayoutComboCustomModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView. It comes from the root cast in bind and is not found by id.
   */
  @NonNull
  public final LinearLayout layoutCustomMode;

  @NonNull
  public final RecyclerView rvMoreGame;

  @NonNull
  public final AppCompatTextView tvMoreGame;

  @NonNull
  public final AppCompatTextView tvShowAllGames;

  private LayoutComboCustomModeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutCustomMode, @NonNull RecyclerView rvMoreGame,
      @NonNull AppCompatTextView tvMoreGame, @NonNull AppCompatTextView tvShowAllGames) {
    this.rootView = rootView;
    this.layoutCustomMode = layoutCustomMode;
    this.rvMoreGame = rvMoreGame;
    this.tvMoreGame = tvMoreGame;
    this.tvShowAllGames = tvShowAllGames;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutComboCustomModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutComboCustomModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached. When attachToParent is true, parent must be non-null for the addView
    // that follows.
    View root = inflater.inflate(R.layout.layout_combo_custom_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutComboCustomModeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast happens first, so a root that is not a LinearLayout fails with ClassCastException
      // before any lookup.
      LinearLayout layoutCustomMode = (LinearLayout) rootView;

      id = R.id.rv_more_game;
      RecyclerView rvMoreGame = ViewBindings.findChildViewById(rootView, id);
      if (rvMoreGame == null) {
        break missingId;
      }

      id = R.id.tvMoreGame;
      AppCompatTextView tvMoreGame = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreGame == null) {
        break missingId;
      }

      id = R.id.tvShowAllGames;
      AppCompatTextView tvShowAllGames = ViewBindings.findChildViewById(rootView, id);
      if (tvShowAllGames == null) {
        break missingId;
      }

      // The cast here repeats the one above on the same object, so both fields hold one view.
      return new LayoutComboCustomModeBinding((LinearLayout) rootView, layoutCustomMode, rvMoreGame,
          tvMoreGame, tvShowAllGames);
    }
    // id holds the failed lookup. For example, it is R.id.tvMoreGame if the RecyclerView was found
    // but that text view was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
