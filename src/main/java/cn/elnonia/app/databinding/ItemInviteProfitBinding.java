/*
 * Exposes the item_invite_profit layout's children as typed fields: three text views, a plain View
 * and two Guideline objects, all under a ConstraintLayout root. The inflate overloads create the
 * view and pass it to bind, which checks each id in turn. It constructs the binding only when all
 * six children are found. Guidelines are looked up like any other child, so the layout must keep
 * both of them or binding fails.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemInviteProfitBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final View line;

  @NonNull
  public final TextView tvInviteProfitBean;

  @NonNull
  public final TextView tvInviteProfitPhone;

  @NonNull
  public final TextView tvInviteProfitTime;

  /**
   * Private, so the only way to get an instance is through bind, which guarantees that every
   * argument is non-null.
   */
  private ItemInviteProfitBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
      @NonNull Guideline guideline2, @NonNull View line, @NonNull TextView tvInviteProfitBean,
      @NonNull TextView tvInviteProfitPhone, @NonNull TextView tvInviteProfitTime) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.line = line;
    this.tvInviteProfitBean = tvInviteProfitBean;
    this.tvInviteProfitPhone = tvInviteProfitPhone;
    this.tvInviteProfitTime = tvInviteProfitTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInviteProfitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInviteProfitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params. attachToRoot is false, so the view returned
    // is the item itself, which is what bind must receive.
    View root = inflater.inflate(R.layout.item_invite_profit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInviteProfitBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.line;
      // Declared as a plain View, so any view type carrying this id satisfies the lookup.
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.tv_invite_profit_bean;
      TextView tvInviteProfitBean = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteProfitBean == null) {
        break missingId;
      }

      id = R.id.tv_invite_profit_phone;
      TextView tvInviteProfitPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteProfitPhone == null) {
        break missingId;
      }

      id = R.id.tv_invite_profit_time;
      TextView tvInviteProfitTime = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteProfitTime == null) {
        break missingId;
      }

      return new ItemInviteProfitBinding((ConstraintLayout) rootView, guideline, guideline2, line,
          tvInviteProfitBean, tvInviteProfitPhone, tvInviteProfitTime);
    }
    // getResourceName turns the integer id back into its package:type/entry name, so the error
    // shows a readable name for the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
