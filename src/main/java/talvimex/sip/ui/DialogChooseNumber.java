/*
 * Lists phone number strings supplied by the caller, each with a call icon, in a title-less
 * dialog. The tapped number goes to an optional listener and the dialog then dismisses. initList
 * turns each entry into a two-key map, and SimpleAdapter binds those keys to the picture and name
 * views of each row. The title defaults to the choose_phone string.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.changliao.R;
import talvimex.sip.utils.StringTools;

public class DialogChooseNumber extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * These keys appear both in every row map and in SimpleAdapter's from array, so the two must
	 * stay identical.
	 */
	private final String LIST_ITEM_IMAGE = "item_image";
	private final String LIST_ITEM_NAME = "item_name";

	private TextView tvTitle;
	private ListView itemList;
	String title;
	private ArrayList<String> entries;
	private DialogChooseNumberListener listener;

	public interface DialogChooseNumberListener{
		void onItemClick(String number);
	}
	/**
	 * entries is iterated in onCreate, so it must be non-null by the time the dialog is shown.
	 */
	public DialogChooseNumber(Context context, ArrayList<String> entries, DialogChooseNumberListener listener) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		title = context.getString(R.string.choose_phone);
		this.entries = entries;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.dialog_list);

		 initView();
	}

	private void initView() {
		tvTitle = findViewById(R.id.dialog_textview_title);
		if(!StringTools.isNull(title))
			tvTitle.setText(title);

		itemList = findViewById(R.id.customItemList);
		initList();
		itemList.setOnItemClickListener(this);

	}

	private void initList(){
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		for (String item : entries) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(LIST_ITEM_IMAGE, R.drawable.call_icon);
			map.put(LIST_ITEM_NAME, item);
			listItem.add(map);
		}

		// The from and to arrays pair up by position: the image key goes to the picture view and
		// the name key goes to the name view.
		SimpleAdapter listItemAdapter = new SimpleAdapter(getContext(), listItem, R.layout.dialog_list_item, new String[]{
					 LIST_ITEM_IMAGE, LIST_ITEM_NAME
			}, new int[]{
				R.id.custome_item_picture, R.id.custome_item_name
			});
		itemList.setAdapter(listItemAdapter);
	}

	/**
	 * Has an effect only after onCreate has looked up tvTitle; before that the call is silently
	 * ignored.
	 */
	public void setDialogTitle(String title){
		if(tvTitle != null)
			tvTitle.setText(title);
	}
	public void setDialogTitle(int id){
		if(tvTitle != null)
			tvTitle.setText(getContext().getString(id));
	}

	@Override
	public void onClick(View v) {
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Assumes the root of dialog_list_item is a LinearLayout. The number is read back from the
		// bound name text rather than taken from entries.
		LinearLayout layout = (LinearLayout)view;
		TextView tvNumber = layout.findViewById(R.id.custome_item_name);
		String number = tvNumber.getText().toString();
		// A null listener is allowed; the dialog then just closes.
		if(listener != null)
			listener.onItemClick(number);
		dismiss();
	}
}
