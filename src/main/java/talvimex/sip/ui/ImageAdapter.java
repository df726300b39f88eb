/*
 * Supplies the welcome pages for FlowView. The page count and text come from TEXTS and the
 * background from COLORS at the same index, so the two arrays must stay the same length. Only the
 * last page shows the start button; every page gets the listener, but a hidden button takes no
 * clicks.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import talvimex.changliao.R;

/**
 * The welcome pages (layout image_item): a coloured page with a line of text each; the last one
 * shows R.id.button_start, whose click goes to the listener.
 */
public class ImageAdapter extends BaseAdapter {
	/**
	 * Indexed by position alongside TEXTS; if this array is shorter, getView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] COLORS = { 0xFF3DA5DC, 0xFF5CB85C, 0xFFF0AD4E };
	private static final String[] TEXTS = { "拨号后平台先呼叫您，接听即可通话", "接通快，话音清晰", "通讯录、通话记录随手可查" };

	private Context context;
	private View.OnClickListener listener;

	public ImageAdapter(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return TEXTS.length;
	}

	@Override
	public Object getItem(int position) {
		return TEXTS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View page = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.image_item, parent, false);
		page.setBackgroundColor(COLORS[position]);
		((TextView) page.findViewById(R.id.textView_welcome)).setText(TEXTS[position]);
		View start = page.findViewById(R.id.button_start);
		// Visibility is set on every call, so a reused last page does not carry its button onto
		// another page.
		start.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
		start.setOnClickListener(listener);
		return page;
	}
}
