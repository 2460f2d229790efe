/*
 * Binds the layout_welfare_group_dialog layout to typed fields. inflate builds the view tree and
 * hands its root to bind. bind looks up eight required child views by ID and stores them in final
 * fields of a new instance. If any view is missing, bind throws a NullPointerException naming the
 * first missing ID, so a binding exists only when every view was found. The root must be a
 * LinearLayout, because bind casts it.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

public final class LayoutWelfareGroupDialogBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; the public fields below are all found beneath
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout llGame;

  @NonNull
  public final LinearLayout llWelfare;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvGame;

  @NonNull
  public final RecyclerView rvWelfare;

  @NonNull
  public final ScrollView svContent;

  @NonNull
  public final TextView tvWelfareEmpty;

  private LayoutWelfareGroupDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose,
      @NonNull LinearLayout llGame, @NonNull LinearLayout llWelfare, @NonNull ProgressBar pbLoading,
      @NonNull RecyclerView rvGame, @NonNull RecyclerView rvWelfare, @NonNull ScrollView svContent,
      @NonNull TextView tvWelfareEmpty) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.llGame = llGame;
    this.llWelfare = llWelfare;
    this.pbLoading = pbLoading;
    this.rvGame = rvGame;
    this.rvWelfare = rvWelfare;
    this.svContent = svContent;
    this.tvWelfareEmpty = tvWelfareEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWelfareGroupDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWelfareGroupDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached so the parent's layout params still apply, then attaches by hand;
    // attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_welfare_group_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWelfareGroupDialogBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // The labeled block is left at the first miss, so later lookups are skipped and only one
    // missing view is reported even when several are absent; for example, without iv_close nothing
    // after it is searched.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ll_game;
      LinearLayout llGame = ViewBindings.findChildViewById(rootView, id);
      if (llGame == null) {
        break missingId;
      }

      id = R.id.ll_welfare;
      LinearLayout llWelfare = ViewBindings.findChildViewById(rootView, id);
      if (llWelfare == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.rv_game;
      RecyclerView rvGame = ViewBindings.findChildViewById(rootView, id);
      if (rvGame == null) {
        break missingId;
      }

      id = R.id.rv_welfare;
      RecyclerView rvWelfare = ViewBindings.findChildViewById(rootView, id);
      if (rvWelfare == null) {
        break missingId;
      }

      id = R.id.sv_content;
      ScrollView svContent = ViewBindings.findChildViewById(rootView, id);
      if (svContent == null) {
        break missingId;
      }

      id = R.id.tv_welfare_empty;
      TextView tvWelfareEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvWelfareEmpty == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast throws ClassCastException if the
      // bound root is not a LinearLayout.
      return new LayoutWelfareGroupDialogBinding((LinearLayout) rootView, ivClose, llGame,
          llWelfare, pbLoading, rvGame, rvWelfare, svContent, tvWelfareEmpty);
    }
    // getResourceName turns the numeric id into its full resource name, so the message says which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
