/*
 * Binds the item_game_icon layout, whose root is itself a RoundImageView, with no children looked
 * up. inflate builds the view, optionally attaches it, and then bind wraps it; since there is no
 * id search, binding cannot fail on a missing child.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.elnonia.app.R;

import com.lxj.androidktx.widget.RoundImageView;

public final class ItemGameIconBinding implements ViewBinding {
  @NonNull
  private final RoundImageView rootView;

  /**
   * The same object as rootView: bind passes the single root view for both.
   */
  @NonNull
  public final RoundImageView ivImage;

  private ItemGameIconBinding(@NonNull RoundImageView rootView, @NonNull RoundImageView ivImage) {
    this.rootView = rootView;
    this.ivImage = ivImage;
  }

  @Override
  @NonNull
  public RoundImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGameIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGameIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_game_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGameIconBinding bind(@NonNull View rootView) {
    // An explicit check, because no child lookup runs here that would otherwise fail on a null
    // root; the message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a RoundImageView.
    RoundImageView ivImage = (RoundImageView) rootView;

    return new ItemGameIconBinding((RoundImageView) rootView, ivImage);
  }
}
