// Stand-in for the SwipeMenuListView library: a ListView whose rows swipe left to show the
// items a SwipeMenuCreator made for the row's view type; a tap on an item reports it.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.scroll.compat.ScrollerCompat;
import app.touch.compat.MotionEventCompat;

public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		/** A row starts to swipe. */
		void onSwipeStart(int position);

		/** The finger leaves a swiped row. */
		void onSwipeEnd(int position);
	}

	// PENDING and PASS leave the gesture to the ListView; the others are this view's own.
	private static final int PENDING = 0, PASS = 1, ON_OPEN = 2, SWIPING = 3, IGNORE = 4;
	private final int touchSlop;
	private final ScrollerCompat scroller;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SwipeMenuCreator creator;
	private OnMenuItemClickListener menuListener;
	private OnSwipeListener swipeListener;
	private SwipeMenu menu;
	private int state, touchPosition, openPosition = -1, swipeX, baseX;
	private float downX, downY;
	private boolean settling;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = ScrollerCompat.create(context);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		swipeListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = MotionEventCompat.getActionMasked(ev);
		float x = ev.getX(), y = ev.getY();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = x;
			downY = y;
			touchPosition = rowAt(y);
			if (openPosition < 0)
				state = PENDING;
			else if (touchPosition == openPosition) {
				state = ON_OPEN;
				settling = false;
				scroller.abortAnimation();
			} else {
				// A touch beside an open menu only closes it.
				state = IGNORE;
				settle(0);
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dx = x - downX, dy = y - downY;
			if (state == PENDING && Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx))
				state = PASS;
			else if (state == PENDING && -dx > touchSlop && -dx > Math.abs(dy)
					&& buildMenu(touchPosition)) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				startSwipe(x);
			} else if (state == ON_OPEN && Math.abs(dx) > touchSlop)
				startSwipe(x);
			else if (state == SWIPING)
				setSwipe(baseX + (int) (downX - x));
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int s = state;
			state = PENDING;
			if (s == SWIPING) {
				if (swipeListener != null)
					swipeListener.onSwipeEnd(openPosition);
				// Only the distance decides here: more than half the menu's width opens it,
				// anything less closes it. The library also opens a row on a fast fling.
				settle(swipeX > menu.width() / 2 ? menu.width() : 0);
			} else if (s == ON_OPEN) {
				int index = action == MotionEvent.ACTION_UP ? itemAt(x) : -1;
				if (index < 0)
					settle(0);
				else {
					SwipeMenu m = menu;
					int position = openPosition;
					// The menu closes before the listener runs, and the listener's boolean is
					// ignored. In the library, returning true keeps the menu open.
					closeNow();
					if (menuListener != null)
						menuListener.onMenuItemClick(position, m, index);
				}
			} else if (s != IGNORE)
				return super.dispatchTouchEvent(ev);
			return true;
		}
		return state == PENDING || state == PASS ? super.dispatchTouchEvent(ev) : true;
	}

	private int rowAt(float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			if (y >= row.getTop() && y < row.getBottom())
				return getFirstVisiblePosition() + i;
		}
		return -1;
	}

	private View openRow() {
		int i = openPosition - getFirstVisiblePosition();
		return openPosition >= 0 && i >= 0 && i < getChildCount() ? getChildAt(i) : null;
	}

	private boolean buildMenu(int position) {
		ListAdapter adapter = getAdapter();
		if (creator == null || adapter == null || position < 0 || position >= adapter.getCount())
			return false;
		SwipeMenu m = new SwipeMenu(adapter.getItemViewType(position));
		creator.create(m);
		if (m.width() <= 0)
			return false;
		menu = m;
		openPosition = position;
		swipeX = 0;
		return true;
	}

	private void startSwipe(float x) {
		state = SWIPING;
		downX = x;
		baseX = swipeX;
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		if (swipeListener != null)
			swipeListener.onSwipeStart(openPosition);
	}

	/** The menu item under x in the open row, or -1. */
	private int itemAt(float x) {
		View row = openRow();
		if (row == null)
			return -1;
		float left = row.getRight() - swipeX;
		if (x < left)
			return -1;
		for (int i = 0; i < menu.items.size(); i++) {
			left += menu.items.get(i).width;
			if (x < left)
				return i;
		}
		return -1;
	}

	private void setSwipe(int x) {
		swipeX = Math.max(0, Math.min(x, menu.width()));
		applySwipe();
		invalidate();
	}

	/** Moves the open row left by swipeX and every other row back. */
	private void applySwipe() {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setTranslationX(
					getFirstVisiblePosition() + i == openPosition ? -swipeX : 0);
	}

	private void closeNow() {
		settling = false;
		scroller.abortAnimation();
		openPosition = -1;
		menu = null;
		swipeX = 0;
		applySwipe();
		invalidate();
	}

	private void settle(int to) {
		if (to == 0 && swipeX == 0) {
			closeNow();
			return;
		}
		scroller.startScroll(swipeX, 0, to - swipeX, 0, 200);
		settling = true;
		invalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (!settling)
			return;
		if (scroller.computeScrollOffset())
			setSwipe(scroller.getCurrX());
		else {
			settling = false;
			if (swipeX == 0)
				closeNow();
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		applySwipe();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View row = openRow();
		if (row == null || swipeX <= 0)
			return;
		int top = row.getTop(), bottom = row.getBottom(), left = row.getRight() - swipeX;
		canvas.save();
		canvas.clipRect(left, top, row.getRight(), bottom);
		for (SwipeMenuItem item : menu.items) {
			drawItem(canvas, item, left, top, left + item.width, bottom);
			left += item.width;
		}
		canvas.restore();
	}

	/** Background over the whole item; icon above the title lines, centred. */
	private void drawItem(Canvas canvas, SwipeMenuItem item, int l, int t, int r, int b) {
		if (item.background != null) {
			item.background.setBounds(l, t, r, b);
			item.background.draw(canvas);
		}
		String[] lines = item.title == null ? new String[0] : item.title.split("\n");
		paint.setColor(item.titleColor);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, item.titleSize,
				getResources().getDisplayMetrics()));
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent;
		int iconW = 0, iconH = 0;
		if (item.icon != null) {
			iconW = Math.max(0, item.icon.getIntrinsicWidth());
			iconH = Math.max(0, item.icon.getIntrinsicHeight());
		}
		float y = (t + b - iconH - lines.length * lineHeight) / 2;
		if (item.icon != null) {
			int il = (l + r - iconW) / 2;
			item.icon.setBounds(il, (int) y, il + iconW, (int) y + iconH);
			item.icon.draw(canvas);
			y += iconH;
		}
		for (String line : lines) {
			canvas.drawText(line, (l + r) / 2f, y - fm.ascent, paint);
			y += lineHeight;
		}
	}
}
