package cn.belnovia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The speak button of the voice search. While listening, ripple(volume) draws a ring around the
 * button that grows with the speaker's volume (0 to 30) and shrinks back between reports;
 * endAnimation() removes it.
 */
public class VsaRippleView extends ImageView {

	private static final int MAX_VOLUME = 30;
	private static final long FRAME_DELAY = 30;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The ring's current size, 0 to 1. */
	private float level = 0;
	private float targetLevel = 0;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			// The ring moves toward the reported level, then slowly falls back.
			if (level < targetLevel) {
				level = Math.min(targetLevel, level + 0.1f);
			} else {
				targetLevel = Math.max(0, targetLevel - 0.05f);
				level = targetLevel;
			}
			invalidate();
			if (level > 0) {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public VsaRippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x443d9ae8);
	}

	public void ripple(int volume) {
		float newLevel = Math.max(0, Math.min(volume, MAX_VOLUME)) / (float) MAX_VOLUME;
		if (newLevel > targetLevel) {
			targetLevel = newLevel;
		}
		removeCallbacks(frame);
		post(frame);
	}

	public void endAnimation() {
		removeCallbacks(frame);
		level = 0;
		targetLevel = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (level > 0) {
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			float radius = Math.min(cx, cy) * level;
			canvas.drawCircle(cx, cy, radius, paint);
		}
		super.onDraw(canvas);
	}
}
