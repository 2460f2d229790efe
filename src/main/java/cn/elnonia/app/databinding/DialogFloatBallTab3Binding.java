/*
 * Turns the dialog_float_ball_tab3 layout into an object holding typed references to its views.
 * Either inflate method builds the view tree without attaching it, adds it to the parent only when
 * asked, and then passes it to bind. bind looks up each child by id and builds the holder. Only
 * the RecyclerView with id rv is required. The button and the two text views are kept even when
 * they are absent, so those three fields may be null and callers must check them before use.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class DialogFloatBallTab3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final AppCompatButton btnAudio;

  @NonNull
  public final RecyclerView rv;

  @Nullable
  public final TextView tvId;

  @Nullable
  public final TextView tvName;

  private DialogFloatBallTab3Binding(@NonNull ConstraintLayout rootView,
      @Nullable AppCompatButton btnAudio, @NonNull RecyclerView rv, @Nullable TextView tvId,
      @Nullable TextView tvName) {
    this.rootView = rootView;
    this.btnAudio = btnAudio;
    this.rv = rv;
    this.tvId = tvId;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFloatBallTab3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFloatBallTab3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets the inflater build layout params
    // from the parent without attaching the view. Attaching is done separately below. When
    // attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_float_ball_tab3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFloatBallTab3Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Optional view: may be absent from some layout variants.
      AppCompatButton btnAudio = ViewBindings.findChildViewById(rootView, R.id.btn_audio);

      // Only this required lookup writes to id. The exception message can therefore only ever name
      // rv, and the optional lookups before and after it never stop binding.
      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      // Optional views: may be absent from some layout variants.
      TextView tvId = ViewBindings.findChildViewById(rootView, R.id.tv_id);

      TextView tvName = ViewBindings.findChildViewById(rootView, R.id.tv_name);

      // The cast throws ClassCastException if the layout's top element is not a ConstraintLayout.
      // The optional views are passed through as found, which may be null.
      return new DialogFloatBallTab3Binding((ConstraintLayout) rootView, btnAudio, rv, tvId,
          tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
