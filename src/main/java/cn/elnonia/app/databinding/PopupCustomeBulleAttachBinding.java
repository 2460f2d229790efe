/*
 * Binds popup_custome_bulle_attach, whose LinearLayoutCompat root holds one required child with id
 * R.id.tv. inflate creates the view tree, and bind finds that child and builds the binding. With a
 * single lookup there is no labeled block: bind throws at once if the id is absent.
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

public final class PopupCustomeBulleAttachBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView tv;

  private PopupCustomeBulleAttachBinding(@NonNull LinearLayoutCompat rootView,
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
  public static PopupCustomeBulleAttachBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupCustomeBulleAttachBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflation through addView, so bind receives the inflated root;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.popup_custome_bulle_attach, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupCustomeBulleAttachBinding bind(@NonNull View rootView) {
    int id = R.id.tv;
    AppCompatTextView tv = ViewBindings.findChildViewById(rootView, id);
    if (tv == null) {
      // The message carries the resource name from getResourceName, for example one ending in
      // id/tv, rather than the bare number.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The cast requires the layout's root to be a LinearLayoutCompat; any other root type throws a
    // ClassCastException here.
    return new PopupCustomeBulleAttachBinding((LinearLayoutCompat) rootView, tv);
  }
}
