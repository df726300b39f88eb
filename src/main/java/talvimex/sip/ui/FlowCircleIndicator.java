/*
 * Draws count dots centred in the view, filling the one at current and outlining the rest.
 * FlowView calls setPage, which stores both values and invalidates so the view redraws.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under the FlowView, one per page; the current page's dot is filled.
 */
public class FlowCircleIndicator extends View {
	int current;
	int count;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowCircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
	}

	public void setPage(int current, int count) {
		this.current = current;
		this.count = count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For example, height 20 and width 200 with three pages give radius 4, spacing 16 and
		// centres at 84, 100 and 116; a count of 0 draws nothing.
		float radius = getHeight() / 5f;
		float step = radius * 4;
		float x = (getWidth() - step * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
		}
	}
}
