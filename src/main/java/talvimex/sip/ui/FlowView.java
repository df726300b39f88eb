/*
 * Lays out every adapter page at once in a row, each the size of this view, and shows one page by
 * scrolling to the current index times the width. The finger is tracked from the down position and
 * the pages scroll with it while it moves. On release, setSelection either turns one page or
 * springs back, clamping the index and updating the indicator. Pages are built only in setAdapter,
 * so a new page list needs another setAdapter call.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows the adapter's pages side by side, one screen wide each; a horizontal swipe turns to the
 * next or previous page and the indicator, if set, follows.
 */
public class FlowView extends AdapterView<Adapter> {
	private Adapter mAdapter;
	private FlowCircleIndicator mIndicator;
	private int mCurrent;
	private float mDownX;
	/**
	 * How far in pixels a finger must move before the gesture counts as a swipe, taken from the
	 * platform configuration.
	 */
	private int mTouchSlop;

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		mAdapter = adapter;
		// Old pages are dropped, and each adapter view is created fresh with no recycled view.
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			addViewInLayout(adapter.getView(i, null, this), i,
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		// This may run before layout: with width still 0 the scroll lands at 0, and onLayout later
		// scrolls to the right page.
		setSelection(initialPosition);
		requestLayout();
	}

	public void setFlowIndicator(FlowCircleIndicator indicator) {
		mIndicator = indicator;
		// The indicator shows the current page at once, without waiting for the next selection.
		indicator.setPage(mCurrent, getChildCount());
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrent);
	}

	@Override
	public void setSelection(int position) {
		// Clamps to 0 through count-1; with 3 pages, 5 becomes 2 and -1 becomes 0. With no pages
		// the result is 0.
		mCurrent = Math.max(0, Math.min(position, getChildCount() - 1));
		scrollTo(mCurrent * getWidth(), 0);
		if (mIndicator != null) {
			mIndicator.setPage(mCurrent, getChildCount());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Children are measured at exactly this view's size, so each page fills one full
			// width.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, bottom - top);
		}
		// 宽度变化（如横竖屏切换）后仍停在当前页
		scrollTo(mCurrent * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		// Only a move beyond the slop returns true, so taps still reach the pages while a sideways
		// drag is taken over.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging left makes dx negative and raises the scroll, so the next page slides in
			// under the finger.
			scrollTo((int) (mCurrent * getWidth() - dx), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag over a quarter of the width turns a page. With width 400, dx -150 gives +1
			// (next page) and dx 80 gives 0 (back to current); setSelection clamps at the ends.
			int turn = Math.abs(dx) > getWidth() / 4 ? (dx < 0 ? 1 : -1) : 0;
			setSelection(mCurrent + turn);
			break;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		requestLayout();
	}
}
