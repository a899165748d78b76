/*
 * A horizontal range bar with two draggable thumbs bounding a slice of 0..maxValue, plus an
 * optional red mark for the playing position. Touches and the setters both clamp a thumb and go
 * through onThumbMoved, which reports both values to the listener and redraws. onDraw maps values
 * to pixels with toX, and onTouchEvent inverts that mapping. setSliceBlocked makes the bar ignore
 * touches.
 */
package com.talravel.ouqappsconverter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VideoSliceSeekBar extends View {

	public interface SeekBarChangeListener {
		void SeekBarValueChanged(int leftThumb, int rightThumb);
	}

	private static final int THUMB_RADIUS = 20;

	private SeekBarChangeListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int maxValue, leftProgress, rightProgress, progressMinDiff;
	private boolean sliceBlocked, leftThumbTouched;
	// position of the playing mark, -1 while none is shown
	int videoPlayingProgress = -1;

	public VideoSliceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSeekBarChangeListener(SeekBarChangeListener listener) {
		this.listener = listener;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setProgressMinDiff(int progressMinDiff) {
		this.progressMinDiff = progressMinDiff;
	}

	public int getLeftProgress() {
		return leftProgress;
	}

	public int getRightProgress() {
		return rightProgress;
	}

	public void setLeftProgress(int progress) {
		// Clamps to rightProgress - progressMinDiff first and to 0 last, so 0 wins when the right
		// thumb sits below the gap: with right at 10000 and a gap of 1000, 9800 becomes 9000.
		leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
		onThumbMoved();
	}

	public void setRightProgress(int progress) {
		// Mirrors the left clamp, with maxValue taking precedence over the gap.
		rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
		onThumbMoved();
	}

	private void onThumbMoved() {
		if (listener != null)
			listener.SeekBarValueChanged(leftProgress, rightProgress);
		invalidate();
	}

	public void setSliceBlocked(boolean sliceBlocked) {
		this.sliceBlocked = sliceBlocked;
	}

	public void videoPlayingProgress(int progress) {
		videoPlayingProgress = progress;
		invalidate();
	}

	public void removeVideoStatusThumb() {
		videoPlayingProgress(-1);
	}

	private float toX(int progress) {
		// The THUMB_RADIUS inset keeps the end thumbs fully drawn, and Math.max avoids dividing by
		// zero before a max is set. With width 440 and max 10000, progress 5000 gives 20 + 5000 *
		// 400 / 10000 = 220.
		return THUMB_RADIUS + (float) progress * (getWidth() - 2 * THUMB_RADIUS) / Math.max(maxValue, 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (sliceBlocked)
			return false;
		int progress = (int) ((event.getX() - THUMB_RADIUS) * maxValue / (getWidth() - 2 * THUMB_RADIUS));
		// The thumb is chosen only on ACTION_DOWN, by distance, with ties going to the right
		// thumb; later moves keep dragging it.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			leftThumbTouched = Math.abs(progress - leftProgress) < Math.abs(progress - rightProgress);
		if (leftThumbTouched)
			setLeftProgress(progress);
		else
			setRightProgress(progress);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setColor(Color.GRAY);
		canvas.drawRect(toX(0), y - 2, toX(maxValue), y + 2, paint);
		paint.setColor(Color.CYAN);
		canvas.drawRect(toX(leftProgress), y - 4, toX(rightProgress), y + 4, paint);
		canvas.drawCircle(toX(leftProgress), y, THUMB_RADIUS, paint);
		canvas.drawCircle(toX(rightProgress), y, THUMB_RADIUS, paint);
		if (videoPlayingProgress >= 0) {
			paint.setColor(Color.RED);
			canvas.drawCircle(toX(videoPlayingProgress), y, THUMB_RADIUS / 2, paint);
		}
	}
}
