/*
 * Binds the item_game_tile layout: a LinearLayout root and three TextViews found by id
 * (gameTileEmoji, gameTileName, gameTileOrient). The root is exposed twice, through getRoot and
 * through gameTileRoot, because that field is filled straight from the root rather than searched
 * for. inflate hands the tree to bind, which throws on the first missing TextView and otherwise
 * returns the holder.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemGameTileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView gameTileEmoji;

  @NonNull
  public final TextView gameTileName;

  @NonNull
  public final TextView gameTileOrient;

  /**
   * Refers to the same LinearLayout object as rootView.
   */
  @NonNull
  public final LinearLayout gameTileRoot;

  private ItemGameTileBinding(@NonNull LinearLayout rootView, @NonNull TextView gameTileEmoji,
      @NonNull TextView gameTileName, @NonNull TextView gameTileOrient,
      @NonNull LinearLayout gameTileRoot) {
    this.rootView = rootView;
    this.gameTileEmoji = gameTileEmoji;
    this.gameTileName = gameTileName;
    this.gameTileOrient = gameTileOrient;
    this.gameTileRoot = gameTileRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGameTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGameTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_game_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGameTileBinding bind(@NonNull View rootView) {
    int id;
    // Searches run in the order gameTileEmoji, gameTileName, gameTileOrient; a miss leaves id on
    // that view for the error message.
    missingId: {
      id = R.id.gameTileEmoji;
      TextView gameTileEmoji = ViewBindings.findChildViewById(rootView, id);
      if (gameTileEmoji == null) {
        break missingId;
      }

      id = R.id.gameTileName;
      TextView gameTileName = ViewBindings.findChildViewById(rootView, id);
      if (gameTileName == null) {
        break missingId;
      }

      id = R.id.gameTileOrient;
      TextView gameTileOrient = ViewBindings.findChildViewById(rootView, id);
      if (gameTileOrient == null) {
        break missingId;
      }

      // No lookup: the root itself fills this field, so it needs no search and can never be
      // reported missing.
      LinearLayout gameTileRoot = (LinearLayout) rootView;

      // The first and last arguments are the same root object.
      return new ItemGameTileBinding((LinearLayout) rootView, gameTileEmoji, gameTileName,
          gameTileOrient, gameTileRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
