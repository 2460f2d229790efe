/*
 * Binds item_renew_empty, whose LinearLayoutCompat root holds a single required text view; inflate
 * creates the layout and bind checks for that view.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemRenewEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView tvEmpty;

  private ItemRenewEmptyBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView tvEmpty) {
    this.rootView = rootView;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRenewEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRenewEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the parent is added to only when attachToParent is true, so a null
    // parent is allowed only with false.
    View root = inflater.inflate(R.layout.item_renew_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRenewEmptyBinding bind(@NonNull View rootView) {
    // With just one view to find, no labeled block is needed: a null result throws at once with
    // the resource name of tv_empty.
    int id = R.id.tv_empty;
    AppCompatTextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
    if (tvEmpty == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a LinearLayoutCompat; another root type fails this cast.
    return new ItemRenewEmptyBinding((LinearLayoutCompat) rootView, tvEmpty);
  }
}
