/*
 * Binds the activity_custom_capture layout, whose root is a RelativeLayout, to six typed fields.
 * These include a DecoratedBarcodeView, a Button, an ImageView and a plain View. The inflate
 * overloads reach bind, which alone calls the private constructor and throws a
 * NullPointerException naming the first id it cannot find.
 */
package cn.elnonia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.elnonia.app.R;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public final class ActivityCustomCaptureBinding implements ViewBinding {
  /**
   * Typed RelativeLayout because bind casts the layout root to that class; getRoot returns it with
   * this narrowed type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView ivFlash;

  /**
   * Kept as a bare View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View scanLine;

  @NonNull
  public final TextView tvScanHint;

  @NonNull
  public final DecoratedBarcodeView zxingBarcodeScanner;

  private ActivityCustomCaptureBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnCancel, @NonNull FrameLayout container, @NonNull ImageView ivFlash,
      @NonNull View scanLine, @NonNull TextView tvScanHint,
      @NonNull DecoratedBarcodeView zxingBarcodeScanner) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.container = container;
    this.ivFlash = ivFlash;
    this.scanLine = scanLine;
    this.tvScanHint = tvScanHint;
    this.zxingBarcodeScanner = zxingBarcodeScanner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent lends layout params only. With attachToParent true, the root is added to parent after
   * inflation, so parent must not be null then.
   */
  @NonNull
  public static ActivityCustomCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_custom_capture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomCaptureBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups follow field order: with iv_flash missing, btn_cancel and container have already
      // passed and the error names iv_flash.
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.iv_flash;
      ImageView ivFlash = ViewBindings.findChildViewById(rootView, id);
      if (ivFlash == null) {
        break missingId;
      }

      id = R.id.scan_line;
      View scanLine = ViewBindings.findChildViewById(rootView, id);
      if (scanLine == null) {
        break missingId;
      }

      id = R.id.tv_scan_hint;
      TextView tvScanHint = ViewBindings.findChildViewById(rootView, id);
      if (tvScanHint == null) {
        break missingId;
      }

      // Last lookup; the view under zxing_barcode_scanner must be a DecoratedBarcodeView, or the
      // generic assignment throws ClassCastException.
      id = R.id.zxing_barcode_scanner;
      DecoratedBarcodeView zxingBarcodeScanner = ViewBindings.findChildViewById(rootView, id);
      if (zxingBarcodeScanner == null) {
        break missingId;
      }

      // The RelativeLayout cast fails with ClassCastException if the layout root is any other
      // class.
      return new ActivityCustomCaptureBinding((RelativeLayout) rootView, btnCancel, container,
          ivFlash, scanLine, tvScanHint, zxingBarcodeScanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
