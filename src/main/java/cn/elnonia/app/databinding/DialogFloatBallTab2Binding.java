/*
 * Holds typed references to the eight child views of the dialog_float_ball_tab2 layout, four of
 * them SwitchButtons. Either inflate method ends in bind, and bind requires every one of these
 * views, since this binding has no optional views. If a view is missing, bind throws a
 * NullPointerException naming the first id it could not find.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.kyleduo.switchbutton.SwitchButton;

/**
 * 悬浮球 Tab 2 viewBinding
 */
public final class DialogFloatBallTab2Binding implements ViewBinding {
  /**
   * bind casts the received root to ConstraintLayout, so a root of another type throws a
   * ClassCastException before this field is set.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAudioInject;

  @NonNull
  public final ConstraintLayout clClipboardToReal;

  @NonNull
  public final ConstraintLayout clNaviBar;

  @NonNull
  public final SwitchButton localInputButton;

  @NonNull
  public final SwitchButton sbAudioInject;

  @NonNull
  public final SwitchButton swcClipboardToReal;

  @NonNull
  public final SwitchButton swcNaviBar;

  @NonNull
  public final View vDividerAudio;

  /**
   * Private, so instances come only from bind after every argument has passed its null check. The
   * constructor only stores the references.
   */
  private DialogFloatBallTab2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAudioInject, @NonNull ConstraintLayout clClipboardToReal,
      @NonNull ConstraintLayout clNaviBar, @NonNull SwitchButton localInputButton,
      @NonNull SwitchButton sbAudioInject, @NonNull SwitchButton swcClipboardToReal,
      @NonNull SwitchButton swcNaviBar, @NonNull View vDividerAudio) {
    this.rootView = rootView;
    this.clAudioInject = clAudioInject;
    this.clClipboardToReal = clClipboardToReal;
    this.clNaviBar = clNaviBar;
    this.localInputButton = localInputButton;
    this.sbAudioInject = sbAudioInject;
    this.swcClipboardToReal = swcClipboardToReal;
    this.swcNaviBar = swcNaviBar;
    this.vDividerAudio = vDividerAudio;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFloatBallTab2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFloatBallTab2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout root that bind needs. The
    // parent is used only to build layout params.
    View root = inflater.inflate(R.layout.dialog_float_ball_tab2, parent, false);
    // A null parent with attachToParent true makes this addView call throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFloatBallTab2Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the first missing view in
    // this order. Falling through to the return means all eight views were found.
    missingId: {
      id = R.id.cl_audio_inject;
      ConstraintLayout clAudioInject = ViewBindings.findChildViewById(rootView, id);
      if (clAudioInject == null) {
        break missingId;
      }

      id = R.id.cl_clipboard_to_real;
      ConstraintLayout clClipboardToReal = ViewBindings.findChildViewById(rootView, id);
      if (clClipboardToReal == null) {
        break missingId;
      }

      id = R.id.cl_navi_bar;
      ConstraintLayout clNaviBar = ViewBindings.findChildViewById(rootView, id);
      if (clNaviBar == null) {
        break missingId;
      }

      id = R.id.local_input_button;
      SwitchButton localInputButton = ViewBindings.findChildViewById(rootView, id);
      if (localInputButton == null) {
        break missingId;
      }

      id = R.id.sb_audio_inject;
      SwitchButton sbAudioInject = ViewBindings.findChildViewById(rootView, id);
      if (sbAudioInject == null) {
        break missingId;
      }

      id = R.id.swc_clipboard_to_real;
      SwitchButton swcClipboardToReal = ViewBindings.findChildViewById(rootView, id);
      if (swcClipboardToReal == null) {
        break missingId;
      }

      id = R.id.swc_navi_bar;
      SwitchButton swcNaviBar = ViewBindings.findChildViewById(rootView, id);
      if (swcNaviBar == null) {
        break missingId;
      }

      id = R.id.v_divider_audio;
      View vDividerAudio = ViewBindings.findChildViewById(rootView, id);
      if (vDividerAudio == null) {
        break missingId;
      }

      // The cast runs only after every lookup has succeeded.
      return new DialogFloatBallTab2Binding((ConstraintLayout) rootView, clAudioInject,
          clClipboardToReal, clNaviBar, localInputButton, sbAudioInject, swcClipboardToReal,
          swcNaviBar, vDividerAudio);
    }
    // getResourceName turns the failing id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
