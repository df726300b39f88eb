package talvimex.sip.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shell: finished by a later issue.
 */
public class FlowView extends AdapterView<Adapter> {
	private Adapter mAdapter;

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		setAdapter(adapter);
	}

	public void setFlowIndicator(FlowCircleIndicator indicator) {
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
