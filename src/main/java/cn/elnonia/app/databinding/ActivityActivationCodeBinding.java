/*
 * Binds a tree inflated from R.layout.activity_activation_code to typed fields: a ConstraintLayout
 * root, twenty direct child views and one nested binding built from a further child. Both inflate
 * overloads funnel into bind, which checks each required ID in field order and calls the private
 * constructor only when all are present. The child behind the nested field is looked up like the
 * others and then passed to CommonTitleLayoutBinding.bind, whose result is stored instead of the
 * raw view. A missing ID ends bind with a NullPointerException naming that resource.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.galtator.widget.TextInputView;

public final class ActivityActivationCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each view field is assigned once in the constructor and is non-null for the life of the
   * binding, because bind constructs only after every lookup succeeded.
   */
  @NonNull
  public final ConstraintLayout activeCodeContainer;

  /**
   * Holds a binding object rather than a View; the views inside that child are reached through its
   * own fields, and its value comes from CommonTitleLayoutBinding.bind rather than a direct
   * lookup.
   */
  @NonNull
  public final CommonTitleLayoutBinding activeCodeTitle;

  @NonNull
  public final TextView activeNow;

  @NonNull
  public final AppCompatCheckBox cbExchangeNew;

  @NonNull
  public final ConstraintLayout clExchangeNew;

  @NonNull
  public final ConstraintLayout clInput;

  @NonNull
  public final ConstraintLayout clRenew;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView query;

  @NonNull
  public final TextInputView queryCode;

  @NonNull
  public final RecyclerView rvRenew;

  @NonNull
  public final TextView tvChoose;

  @NonNull
  public final TextView tvExchangeNew;

  @NonNull
  public final TextView tvRenewTitle;

  @NonNull
  public final TextView tvSelectAll;

  @NonNull
  public final TextView tvShoppingContent;

  @NonNull
  public final TextView tvShoppingCount;

  @NonNull
  public final TextView tvShoppingName;

  @NonNull
  public final TextView tvSpec;

  @NonNull
  public final TextView tvUnselect;

  @NonNull
  public final TextView userDes;

  /**
   * Private, so only bind creates instances; arguments are stored unchecked, in the same order as
   * the field declarations, with the nested binding in second place.
   */
  private ActivityActivationCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activeCodeContainer,
      @NonNull CommonTitleLayoutBinding activeCodeTitle, @NonNull TextView activeNow,
      @NonNull AppCompatCheckBox cbExchangeNew, @NonNull ConstraintLayout clExchangeNew,
      @NonNull ConstraintLayout clInput, @NonNull ConstraintLayout clRenew,
      @NonNull TextView description, @NonNull TextView query, @NonNull TextInputView queryCode,
      @NonNull RecyclerView rvRenew, @NonNull TextView tvChoose, @NonNull TextView tvExchangeNew,
      @NonNull TextView tvRenewTitle, @NonNull TextView tvSelectAll,
      @NonNull TextView tvShoppingContent, @NonNull TextView tvShoppingCount,
      @NonNull TextView tvShoppingName, @NonNull TextView tvSpec, @NonNull TextView tvUnselect,
      @NonNull TextView userDes) {
    this.rootView = rootView;
    this.activeCodeContainer = activeCodeContainer;
    this.activeCodeTitle = activeCodeTitle;
    this.activeNow = activeNow;
    this.cbExchangeNew = cbExchangeNew;
    this.clExchangeNew = clExchangeNew;
    this.clInput = clInput;
    this.clRenew = clRenew;
    this.description = description;
    this.query = query;
    this.queryCode = queryCode;
    this.rvRenew = rvRenew;
    this.tvChoose = tvChoose;
    this.tvExchangeNew = tvExchangeNew;
    this.tvRenewTitle = tvRenewTitle;
    this.tvSelectAll = tvSelectAll;
    this.tvShoppingContent = tvShoppingContent;
    this.tvShoppingCount = tvShoppingCount;
    this.tvShoppingName = tvShoppingName;
    this.tvSpec = tvSpec;
    this.tvUnselect = tvUnselect;
    this.userDes = userDes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActivationCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and with no parent, so the root gets no layout parameters from a
    // container; the caller attaches getRoot itself if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivationCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; a given parent only supplies layout parameters, and
    // attaching is done by the addView below.
    View root = inflater.inflate(R.layout.activity_activation_code, parent, false);
    // A true flag requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding follows the optional attach, so if a required ID is missing the root stays attached
    // to the parent while the call throws.
    return bind(root);
  }

  /**
   * Works on any tree whose root is a ConstraintLayout and which holds every required ID beneath
   * it, whether inflated by the methods above or elsewhere.
   */
  @NonNull
  public static ActivityActivationCodeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup and left unchanged by a break, so after leaving this labelled
    // block it names the lookup that failed. For example, if tv_spec is missing, the lookups for
    // tv_unselect and user_des never run and the message names tv_spec.
    missingId: {
      id = R.id.active_code_container;
      // findChildViewById returns null rather than throwing when the ID is not found beneath
      // rootView, which is what each break relies on.
      ConstraintLayout activeCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (activeCodeContainer == null) {
        break missingId;
      }

      id = R.id.active_code_title;
      // Looked up as a plain View, since the nested binding, not this method, decides what that
      // child must contain.
      View activeCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (activeCodeTitle == null) {
        break missingId;
      }
      // The nested binding is built at once, before the remaining lookups, so any exception it
      // throws propagates from here unchanged and is not reported through this method's missing-ID
      // message.
      CommonTitleLayoutBinding binding_activeCodeTitle = CommonTitleLayoutBinding.bind(activeCodeTitle);

      id = R.id.active_now;
      TextView activeNow = ViewBindings.findChildViewById(rootView, id);
      if (activeNow == null) {
        break missingId;
      }

      id = R.id.cb_exchange_new;
      AppCompatCheckBox cbExchangeNew = ViewBindings.findChildViewById(rootView, id);
      if (cbExchangeNew == null) {
        break missingId;
      }

      id = R.id.cl_exchange_new;
      ConstraintLayout clExchangeNew = ViewBindings.findChildViewById(rootView, id);
      if (clExchangeNew == null) {
        break missingId;
      }

      id = R.id.cl_input;
      ConstraintLayout clInput = ViewBindings.findChildViewById(rootView, id);
      if (clInput == null) {
        break missingId;
      }

      id = R.id.cl_renew;
      ConstraintLayout clRenew = ViewBindings.findChildViewById(rootView, id);
      if (clRenew == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.query;
      TextView query = ViewBindings.findChildViewById(rootView, id);
      if (query == null) {
        break missingId;
      }

      id = R.id.query_code;
      TextInputView queryCode = ViewBindings.findChildViewById(rootView, id);
      if (queryCode == null) {
        break missingId;
      }

      id = R.id.rv_renew;
      RecyclerView rvRenew = ViewBindings.findChildViewById(rootView, id);
      if (rvRenew == null) {
        break missingId;
      }

      id = R.id.tv_choose;
      TextView tvChoose = ViewBindings.findChildViewById(rootView, id);
      if (tvChoose == null) {
        break missingId;
      }

      id = R.id.tv_exchange_new;
      TextView tvExchangeNew = ViewBindings.findChildViewById(rootView, id);
      if (tvExchangeNew == null) {
        break missingId;
      }

      id = R.id.tv_renew_title;
      TextView tvRenewTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRenewTitle == null) {
        break missingId;
      }

      id = R.id.tv_select_all;
      TextView tvSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectAll == null) {
        break missingId;
      }

      id = R.id.tv_shopping_content;
      TextView tvShoppingContent = ViewBindings.findChildViewById(rootView, id);
      if (tvShoppingContent == null) {
        break missingId;
      }

      id = R.id.tv_shopping_count;
      TextView tvShoppingCount = ViewBindings.findChildViewById(rootView, id);
      if (tvShoppingCount == null) {
        break missingId;
      }

      id = R.id.tv_shopping_name;
      TextView tvShoppingName = ViewBindings.findChildViewById(rootView, id);
      if (tvShoppingName == null) {
        break missingId;
      }

      id = R.id.tv_spec;
      TextView tvSpec = ViewBindings.findChildViewById(rootView, id);
      if (tvSpec == null) {
        break missingId;
      }

      id = R.id.tv_unselect;
      TextView tvUnselect = ViewBindings.findChildViewById(rootView, id);
      if (tvUnselect == null) {
        break missingId;
      }

      id = R.id.user_des;
      TextView userDes = ViewBindings.findChildViewById(rootView, id);
      if (userDes == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast throws ClassCastException if the given
      // root is not a ConstraintLayout.
      return new ActivityActivationCodeBinding((ConstraintLayout) rootView, activeCodeContainer,
          binding_activeCodeTitle, activeNow, cbExchangeNew, clExchangeNew, clInput, clRenew,
          description, query, queryCode, rvRenew, tvChoose, tvExchangeNew, tvRenewTitle,
          tvSelectAll, tvShoppingContent, tvShoppingCount, tvShoppingName, tvSpec, tvUnselect,
          userDes);
    }
    // Resolves the ID of the failed lookup to its resource name for the message; getResourceName
    // throws Resources.NotFoundException if it cannot resolve the ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
