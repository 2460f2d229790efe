/*
 * Binds popup_custome_stop_billing_bulle_attach, a layout with a LinearLayoutCompat root and one
 * required child whose id is R.id.tv. inflate builds the view tree and passes its root to bind.
 * bind either finds that child and wraps both views, or throws naming the missing id.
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

public final class PopupCustomeStopBillingBulleAttachBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView tv;

  /**
   * Private, so only bind creates instances, and only after its lookup returned a non-null child.
   */
  private PopupCustomeStopBillingBulleAttachBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView tv) {
    this.rootView = rootView;
    this.tv = tv;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupCustomeStopBillingBulleAttachBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupCustomeStopBillingBulleAttachBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflating, so the root handed to bind is the layout itself.
    // A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.popup_custome_stop_billing_bulle_attach, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupCustomeStopBillingBulleAttachBinding bind(@NonNull View rootView) {
    int id = R.id.tv;
    AppCompatTextView tv = ViewBindings.findChildViewById(rootView, id);
    if (tv == null) {
      // Fails immediately on the one lookup, turning the id into its resource name for the
      // message.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // Reached only once the child was found; the cast expects the layout's root to be a
    // LinearLayoutCompat.
    return new PopupCustomeStopBillingBulleAttachBinding((LinearLayoutCompat) rootView, tv);
  }
}
