package cn.belnovia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round delete mark at the left of a member row. Its bar turns from lying (progress 0) to
 * standing (progress max) as the row's delete button slides in, and back as it goes.
 */
public class RightOrLeft extends View {

	private int max = 100;
	private int progress = 0;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RightOrLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		circlePaint.setColor(0xffe64340);
		barPaint.setColor(0xffffffff);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		if (radius <= 0) {
			return;
		}
		canvas.drawCircle(cx, cy, radius, circlePaint);
		float half = radius * 0.55f;
		barPaint.setStrokeWidth(radius * 0.25f);
		float degrees = max > 0 ? 90f * Math.max(0, Math.min(progress, max - 1)) / Math.max(1, max - 1) : 0;
		canvas.save();
		canvas.rotate(degrees, cx, cy);
		canvas.drawLine(cx - half, cy, cx + half, cy, barPaint);
		canvas.restore();
	}
}
