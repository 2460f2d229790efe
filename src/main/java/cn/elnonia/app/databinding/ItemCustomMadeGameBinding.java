/*
 * Binds the item_custom_made_game layout, whose root is a CardView, to seven required children
 * held in final fields: two LinearLayout containers, one AppCompatImageView and four
 * AppCompatTextView views. Callers obtain it through an inflate overload or by calling bind on an
 * existing root. bind searches the children in a fixed order and either returns the finished
 * binding or throws naming the first absent ID.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

/**
 * 条目布局 (item_custom_made_game.xml) 的 View Binding 类。
 */
public final class ItemCustomMadeGameBinding implements ViewBinding {
  /**
   * Held as CardView, so getRoot returns that type and bind casts the root to it.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatTextView buyImmediate;

  @NonNull
  public final AppCompatImageView gameIcon;

  @NonNull
  public final LinearLayout gameLayout;

  @NonNull
  public final AppCompatTextView gameName;

  @NonNull
  public final LinearLayout payLayout;

  @NonNull
  public final AppCompatTextView tvConfigBlurb;

  @NonNull
  public final AppCompatTextView tvPrice;

  private ItemCustomMadeGameBinding(@NonNull CardView rootView,
      @NonNull AppCompatTextView buyImmediate, @NonNull AppCompatImageView gameIcon,
      @NonNull LinearLayout gameLayout, @NonNull AppCompatTextView gameName,
      @NonNull LinearLayout payLayout, @NonNull AppCompatTextView tvConfigBlurb,
      @NonNull AppCompatTextView tvPrice) {
    this.rootView = rootView;
    this.buyImmediate = buyImmediate;
    this.gameIcon = gameIcon;
    this.gameLayout = gameLayout;
    this.gameName = gameName;
    this.payLayout = payLayout;
    this.tvConfigBlurb = tvConfigBlurb;
    this.tvPrice = tvPrice;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomMadeGameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomMadeGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the CardView itself comes back as the root; parent only supplies
    // layout params at this step.
    View root = inflater.inflate(R.layout.item_custom_made_game, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true; parent must then be non-null, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomMadeGameBinding bind(@NonNull View rootView) {
    int id;
    // These IDs are camelCase, so a break at the gameName step makes the exception message end in
    // id/gameName.
    missingId: {
      id = R.id.buyImmediate;
      AppCompatTextView buyImmediate = ViewBindings.findChildViewById(rootView, id);
      if (buyImmediate == null) {
        break missingId;
      }

      id = R.id.gameIcon;
      AppCompatImageView gameIcon = ViewBindings.findChildViewById(rootView, id);
      if (gameIcon == null) {
        break missingId;
      }

      id = R.id.gameLayout;
      // gameLayout and payLayout are both LinearLayout. A view with either ID but of another class
      // fails at the assignment with ClassCastException instead of breaking out.
      LinearLayout gameLayout = ViewBindings.findChildViewById(rootView, id);
      if (gameLayout == null) {
        break missingId;
      }

      id = R.id.gameName;
      AppCompatTextView gameName = ViewBindings.findChildViewById(rootView, id);
      if (gameName == null) {
        break missingId;
      }

      id = R.id.payLayout;
      LinearLayout payLayout = ViewBindings.findChildViewById(rootView, id);
      if (payLayout == null) {
        break missingId;
      }

      id = R.id.tvConfigBlurb;
      AppCompatTextView tvConfigBlurb = ViewBindings.findChildViewById(rootView, id);
      if (tvConfigBlurb == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      AppCompatTextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      // The CardView cast comes last, after all seven lookups; a root of another type throws
      // ClassCastException here.
      return new ItemCustomMadeGameBinding((CardView) rootView, buyImmediate, gameIcon, gameLayout,
          gameName, payLayout, tvConfigBlurb, tvPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
