// Stand-in for the SlidingMenu library: the content (above) slides right to show the menu
// (behind) beside it; dragged by touch, a tap on the content's visible edge closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import app.scroll.compat.ScrollerCompat;
import app.touch.compat.MotionEventCompat;
import app.touch.compat.VelocityTrackerCompat;
import app.touch.compat.ViewConfigurationCompat;

public class SlidingMenu extends ViewGroup {
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final ScrollerCompat scroller;
	private final Paint fadePaint = new Paint();
	private final int touchSlop, minFling, maxFling, margin;
	private Drawable shadow;
	private int shadowWidth, behindOffset, touchMode, offset, activePointer;
	private float fadeDegree, downX, downY, lastX;
	private boolean open, dragging, settling, tapOnContent;
	private VelocityTracker tracker;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		// The content hides the menu while closed, so it gets the window's background.
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		Drawable bg = a.getDrawable(0);
		a.recycle();
		above.setBackgroundDrawable(bg != null ? bg : new ColorDrawable(Color.WHITE));
		above.setClickable(true);
		addView(behind);
		addView(above);
		ViewConfiguration vc = ViewConfiguration.get(context);
		float density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
		minFling = (int) (400 * density);
		maxFling = vc.getScaledMaximumFlingVelocity();
		margin = (int) (48 * density);
		scroller = ScrollerCompat.create(context, new DecelerateInterpolator());
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		// Any value is accepted here, unlike the library, which throws an IllegalStateException
		// for a degree outside 0 to 1.
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		// Every mode other than TOUCHMODE_FULLSCREEN acts as margin mode here, so the library's
		// TOUCHMODE_NONE still lets the menu be dragged in this stub.
		touchMode = mode;
	}

	/** Opens the menu. */
	public void showMenu() {
		settle(true);
	}

	public void close() {
		settle(false);
	}

	public boolean isOpen() {
		return open;
	}

	private int menuWidth() {
		return Math.max(0, getMeasuredWidth() - behindOffset);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = getDefaultSize(0, widthSpec), h = getDefaultSize(0, heightSpec);
		setMeasuredDimension(w, h);
		above.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		behind.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int mw = menuWidth();
		if (!dragging && !settling)
			offset = open ? mw : 0;
		offset = Math.min(offset, mw);
		behind.layout(0, 0, mw, b - t);
		above.layout(offset, 0, offset + r - l, b - t);
	}

	private void setOffset(int x) {
		x = Math.max(0, Math.min(x, menuWidth()));
		above.offsetLeftAndRight(x - above.getLeft());
		offset = x;
		invalidate();
	}

	private void settle(boolean toOpen) {
		open = toOpen;
		if (getWidth() == 0) {
			requestLayout();
			return;
		}
		int to = toOpen ? menuWidth() : 0;
		scroller.startScroll(offset, 0, to - offset, 0, 250);
		settling = true;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!settling)
			return;
		if (scroller.computeScrollOffset())
			setOffset(scroller.getCurrX());
		else
			settling = false;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return (child != behind || offset > 0) && super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int mw = menuWidth(), h = getHeight();
		if (offset <= 0 || mw <= 0)
			return;
		if (fadeDegree > 0) {
			fadePaint.setColor(Color.BLACK);
			fadePaint.setAlpha((int) (255 * fadeDegree * (mw - offset) / mw));
			canvas.drawRect(0, 0, offset, h, fadePaint);
		}
		if (shadow != null) {
			shadow.setBounds(offset - shadowWidth, 0, offset, h);
			shadow.draw(canvas);
		}
	}

	// The touch work sits here, not in onInterceptTouchEvent, so that children which
	// disallow intercepting (an EditText does) still let the menu be dragged.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = MotionEventCompat.getActionMasked(ev);
		boolean own = dragging || tapOnContent;
		if (action == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			downY = ev.getY();
			activePointer = MotionEventCompat.getPointerId(ev, 0);
			// A finger on a moving menu catches it.
			dragging = settling;
			if (settling) {
				scroller.abortAnimation();
				settling = false;
			}
			tapOnContent = offset > 0 && downX >= offset;
			own = dragging || tapOnContent;
			if (tracker == null)
				tracker = VelocityTracker.obtain();
			tracker.clear();
		} else if (action == MotionEvent.ACTION_POINTER_UP)
			onPointerUp(ev);
		else if (action == MotionEvent.ACTION_MOVE && !own) {
			startDragIfNeeded(ev);
			if (dragging) {
				// The children lose the gesture once a drag starts.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				own = true;
			}
		}
		if (tracker != null)
			tracker.addMovement(ev);
		if (!own) {
			super.dispatchTouchEvent(ev);
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			startDragIfNeeded(ev);
			int i = MotionEventCompat.findPointerIndex(ev, activePointer);
			if (dragging && i >= 0) {
				int dx = (int) (MotionEventCompat.getX(ev, i) - lastX);
				lastX += dx;
				setOffset(offset + dx);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (dragging) {
				tracker.computeCurrentVelocity(1000, maxFling);
				float v = VelocityTrackerCompat.getXVelocity(tracker, activePointer);
				settle(Math.abs(v) > minFling ? v > 0 : offset > menuWidth() / 2);
			} else
				settle(false);
			dragging = tapOnContent = false;
		}
		return true;
	}

	private void startDragIfNeeded(MotionEvent ev) {
		int i = MotionEventCompat.findPointerIndex(ev, activePointer);
		if (dragging || i < 0)
			return;
		float x = MotionEventCompat.getX(ev, i);
		float dx = x - downX, dy = MotionEventCompat.getY(ev, i) - downY;
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy))
			return;
		// Right opens, left closes; a closed menu in margin mode opens only from the left edge.
		if (dx > 0 ? offset >= menuWidth()
				|| (offset == 0 && touchMode != TOUCHMODE_FULLSCREEN && downX > margin) : offset <= 0)
			return;
		dragging = true;
		lastX = x;
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
	}

	private void onPointerUp(MotionEvent ev) {
		int i = MotionEventCompat.getActionIndex(ev);
		if (MotionEventCompat.getPointerId(ev, i) != activePointer)
			return;
		int n = i == 0 ? 1 : 0;
		activePointer = MotionEventCompat.getPointerId(ev, n);
		downX = lastX = MotionEventCompat.getX(ev, n);
		downY = MotionEventCompat.getY(ev, n);
	}
}
