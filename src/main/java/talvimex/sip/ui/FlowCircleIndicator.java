package talvimex.sip.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shell: finished by a later issue.
 */
public class FlowCircleIndicator extends View {

	public FlowCircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
