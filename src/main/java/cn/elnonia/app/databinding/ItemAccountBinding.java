/*
 * Holds references to the six required children of the item_account layout, found beneath a
 * ConstraintLayout root. Both inflate overloads end in bind, which looks each child up by ID in a
 * fixed order, builds the binding only if all are present, and otherwise throws naming the first
 * absent ID. Because the constructor is private and only bind calls it, every public field of an
 * instance is non-null.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout llCard;

  @NonNull
  public final LinearLayoutCompat llTexts;

  @NonNull
  public final AppCompatTextView tvAction;

  @NonNull
  public final AppCompatTextView tvPhonePrefix;

  @NonNull
  public final AppCompatTextView userName;

  @NonNull
  public final AppCompatTextView userPhone;

  private ItemAccountBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout llCard,
      @NonNull LinearLayoutCompat llTexts, @NonNull AppCompatTextView tvAction,
      @NonNull AppCompatTextView tvPhonePrefix, @NonNull AppCompatTextView userName,
      @NonNull AppCompatTextView userPhone) {
    this.rootView = rootView;
    this.llCard = llCard;
    this.llTexts = llTexts;
    this.tvAction = tvAction;
    this.tvPhonePrefix = tvPhonePrefix;
    this.userName = userName;
    this.userPhone = userPhone;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout_ attributes become LayoutParams for that parent;
    // attaching stays false because LayoutInflater would otherwise return the parent rather than
    // the root that bind expects.
    View root = inflater.inflate(R.layout.item_account, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a layout missing a child still leaves the root attached when the
    // exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ItemAccountBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    // For example, if the layout has no tv_phone_prefix view, id holds R.id.tv_phone_prefix at the
    // break, the user_name and user_phone lookups are skipped, and the message below names that
    // ID.
    missingId: {
      id = R.id.ll_card;
      ConstraintLayout llCard = ViewBindings.findChildViewById(rootView, id);
      if (llCard == null) {
        break missingId;
      }

      id = R.id.ll_texts;
      LinearLayoutCompat llTexts = ViewBindings.findChildViewById(rootView, id);
      if (llTexts == null) {
        break missingId;
      }

      id = R.id.tv_action;
      AppCompatTextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tv_phone_prefix;
      AppCompatTextView tvPhonePrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvPhonePrefix == null) {
        break missingId;
      }

      id = R.id.user_name;
      AppCompatTextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_phone;
      AppCompatTextView userPhone = ViewBindings.findChildViewById(rootView, id);
      if (userPhone == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ItemAccountBinding((ConstraintLayout) rootView, llCard, llTexts, tvAction,
          tvPhonePrefix, userName, userPhone);
    }
    // getResourceName converts the int ID into its resource name so the message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
