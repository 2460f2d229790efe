/*
 * Binds the item_upload_empty_2 layout, a FrameLayout root with one required TextView,
 * empty_content. inflate creates the view and calls bind, which throws if that child cannot be
 * found.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class ItemUploadEmpty2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView emptyContent;

  private ItemUploadEmpty2Binding(@NonNull FrameLayout rootView, @NonNull TextView emptyContent) {
    this.rootView = rootView;
    this.emptyContent = emptyContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUploadEmpty2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUploadEmpty2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; with attachToParent true it is then added to parent, which must not be
    // null.
    View root = inflater.inflate(R.layout.item_upload_empty_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUploadEmpty2Binding bind(@NonNull View rootView) {
    // With one child there is no labeled block; the lookup is checked inline.
    int id = R.id.empty_content;
    TextView emptyContent = ViewBindings.findChildViewById(rootView, id);
    if (emptyContent == null) {
      // Turns the id into its resource name so the message names empty_content.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // A root that is not a FrameLayout throws ClassCastException here.
    return new ItemUploadEmpty2Binding((FrameLayout) rootView, emptyContent);
  }
}
