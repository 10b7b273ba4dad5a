/*
 * A RelativeLayout that inflates the scan layout into itself and animates the scan-line image for
 * as long as the view exists. The line moves from the top of the parent down to 90% of its height
 * every two seconds, then jumps back and starts again. Candidate result points passed in through
 * the callback are added to a set. onDraw only calls the parent's drawing.
 */
package cn.belnovia.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.belnovia.R;

import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview and shows the animated
 * scan line.
 * 
 */
public final class ViewfinderView2 extends RelativeLayout   {

	private ImageView capture_scan_line;

	private Collection<ResultPoint> possibleResultPoints;

	public ViewfinderView2(Context context) {
		// Each shorter constructor delegates to the next, so all of them end in initializeView.
		this(context, null);
	}

	public ViewfinderView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewfinderView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		possibleResultPoints = new HashSet<ResultPoint>();

		initializeView(context, attrs);
	}

	/**
	 * inflate the scan layout and start the scan line animation
	 */
	private void initializeView(Context context, AttributeSet attrs) {
		// Passing this as the root attaches the inflated children directly to this layout.
		LayoutInflater.from(context).inflate(R.layout.surface_qr_scan, this);
		// The layout must contain capture_scan_line. Otherwise this returns null and the animation
		// call fails.
		capture_scan_line = (ImageView) findViewById(R.id.capture_scan_line);

		startScanLineAnimation(capture_scan_line);
	}

	/**
	 * start the scan line animation
	 * 
	 * @param view the scan line view
	 */
	private void startScanLineAnimation(View view) {
		// X stays at 0. Y moves from 0 to 0.9 of the parent's height, so in a 1000px parent the
		// line travels down to 900px.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.00f,
				Animation.RELATIVE_TO_PARENT, 0.9f);
		translateAnimation.setDuration(2000);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		// RESTART sends the line back to the top at the end of each cycle instead of reversing it.
		// The linear interpolator keeps its speed constant.
		translateAnimation.setRepeatMode(Animation.RESTART);
		translateAnimation.setInterpolator(new LinearInterpolator());

		view.setAnimation(translateAnimation);
	}

	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
