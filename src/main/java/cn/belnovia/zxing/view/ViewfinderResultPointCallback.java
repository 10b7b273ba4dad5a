/*
 * Passes each candidate point that the ZXing decoder reports through ResultPointCallback on to
 * ViewfinderView2, which collects it.
 */
package cn.belnovia.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultPointCallback implements ResultPointCallback {

  private final ViewfinderView2 viewfinderView;

  public ViewfinderResultPointCallback(ViewfinderView2 viewfinderView) {
    this.viewfinderView = viewfinderView;
  }

  public void foundPossibleResultPoint(ResultPoint point) {
    viewfinderView.addPossibleResultPoint(point);
  }
}
