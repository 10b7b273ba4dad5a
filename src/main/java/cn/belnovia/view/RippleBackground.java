package cn.belnovia.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The rings that spread out behind the speak button while the voice search listens: each ring
 * grows from the centre and fades, one after another, until stopRipple().
 */
public class RippleBackground extends RelativeLayout {

	private static final int RIPPLE_COUNT = 4;
	private static final int RIPPLE_DURATION = 3000;
	private static final float RIPPLE_SCALE = 3.0f;

	private final List<View> rippleViews = new ArrayList<View>();
	private AnimatorSet animatorSet;
	private boolean rippling = false;

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		List<Animator> animators = new ArrayList<Animator>();
		int delay = RIPPLE_DURATION / RIPPLE_COUNT;
		for (int i = 0; i < RIPPLE_COUNT; i++) {
			RippleView rippleView = new RippleView(context);
			rippleView.setVisibility(View.INVISIBLE);
			addView(rippleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			rippleViews.add(rippleView);
			animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleX", 1.0f, RIPPLE_SCALE), i * delay));
			animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleY", 1.0f, RIPPLE_SCALE), i * delay));
			animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "alpha", 1.0f, 0f), i * delay));
		}
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
	}

	private ObjectAnimator repeating(ObjectAnimator animator, int startDelay) {
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(startDelay);
		animator.setDuration(RIPPLE_DURATION);
		return animator;
	}

	public void startRipple() {
		if (!rippling) {
			for (View rippleView : rippleViews) {
				rippleView.setVisibility(View.VISIBLE);
			}
			animatorSet.start();
			rippling = true;
		}
	}

	public void stopRipple() {
		if (rippling) {
			animatorSet.end();
			for (View rippleView : rippleViews) {
				rippleView.setVisibility(View.INVISIBLE);
			}
			rippling = false;
		}
	}

	/** One ring: a translucent disc a third of the layout's size, in its centre. */
	private static class RippleView extends View {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		RippleView(Context context) {
			super(context);
			paint.setColor(0x553d9ae8);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float radius = Math.min(getWidth(), getHeight()) / 2f / RIPPLE_SCALE;
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
		}
	}
}
