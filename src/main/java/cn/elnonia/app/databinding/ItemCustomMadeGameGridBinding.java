/*
 * Binds the item_custom_made_game_grid layout: its FrameLayout root, exposed both as the root and
 * as cardGridItem, plus a required icon and name. The inflate overloads inflate the layout and
 * delegate to bind, which looks up the two children and throws naming the first missing one.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * 游戏网格用的 Item 布局 (item_custom_made_game_grid.xml) 的 View Binding 类。
 */
public final class ItemCustomMadeGameGridBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * 整个游戏单元格 FrameLayout 根容器。
   */
  @NonNull
  public final FrameLayout cardGridItem;

  @NonNull
  public final AppCompatImageView gameIcon;

  @NonNull
  public final AppCompatTextView gameName;

  private ItemCustomMadeGameGridBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout cardGridItem, @NonNull AppCompatImageView gameIcon,
      @NonNull AppCompatTextView gameName) {
    this.rootView = rootView;
    this.cardGridItem = cardGridItem;
    this.gameIcon = gameIcon;
    this.gameName = gameName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomMadeGameGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomMadeGameGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the grid cell root is returned. When attachToParent is true, parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.item_custom_made_game_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomMadeGameGridBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findChildViewById searches only beneath the root, so the root is used directly as
      // cardGridItem. This cast runs before any lookup and throws ClassCastException for a root
      // that is not a FrameLayout.
      FrameLayout cardGridItem = (FrameLayout) rootView;

      id = R.id.gameIcon;
      AppCompatImageView gameIcon = ViewBindings.findChildViewById(rootView, id);
      if (gameIcon == null) {
        break missingId;
      }

      id = R.id.gameName;
      AppCompatTextView gameName = ViewBindings.findChildViewById(rootView, id);
      if (gameName == null) {
        break missingId;
      }

      // rootView and cardGridItem are passed the same object, so getRoot() and cardGridItem refer
      // to one view.
      return new ItemCustomMadeGameGridBinding((FrameLayout) rootView, cardGridItem, gameIcon, gameName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
