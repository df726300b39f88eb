/*
 * Shows a title-less dialog that loads the phone's contacts on a background thread and lists each
 * contact's name and number. Tapping a row hands the shown number to the caller's listener and
 * closes the dialog. A waiting layout covers the list until loading ends. The worker thread fills
 * the contacts field and then posts MSG_LOAD_CONTACT_FINISH to the handler, where the view swap,
 * adapter and click listener are set up. The OK button only dismisses.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import talvimex.changliao.R;
import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.contacts.ContactsWrapper.ContactInfo;

public class DialogChooseContact extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * The only message code the handler acts on; the worker thread sends it once loading has
	 * finished.
	 */
	private final int MSG_LOAD_CONTACT_FINISH = 101;

	private ListView personList;
	private BaseAdapter adapter;
	/**
	 * Written by loadFriend on the worker thread and read by the handler only after the finish
	 * message arrives.
	 */
	private ArrayList<ContactInfo> contacts;

	private DialogChooseContactListener listener;
	public interface DialogChooseContactListener{
		void onItemClick(String number);
	}

	public DialogChooseContact(Context context, DialogChooseContactListener listener) {
		super(context, R.style.MyDialog);
		// The window feature has to be requested before any content view is set, and onCreate sets
		// the content view later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.layout_contact_batch);

		 initView();
		 // The dialog starts in the waiting state, with the list hidden, until the handler reports
		 // that loading has finished.
		 switchView(false);
		 // Contacts are read off the UI thread; the result reaches the views only through the
		 // handler message.
		 new Thread("load_contact"){
			 public void run() {
				 loadFriend();
			 };
		 }.start();
	}
	private void initView(){
		personList = findViewById(android.R.id.list);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	private void switchView(boolean bFinish){
		if(bFinish){
			findViewById(R.id.layout_waiting).setVisibility(View.GONE);
			personList.setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.layout_waiting).setVisibility(View.VISIBLE);
			personList.setVisibility(View.GONE);
		}
	}

	public void loadFriend(){
		if(contacts == null)
			contacts = new ArrayList<ContactInfo>();
		else
			contacts.clear();

		// The list returned by ContactsWrapper replaces the field outright.
		contacts = ContactsWrapper.getInstance().getContacts(TabHomeActivity.getInstance());

		// The message is sent after the assignment, so the handler reads the newly loaded list.
		handler.sendEmptyMessage(MSG_LOAD_CONTACT_FINISH);
	}

	private void setAdapter(List<ContactInfo> list, boolean bSelectAll){
		// A new adapter is built over the given list on each call and replaces whatever the list
		// view held before.
		adapter = new ListAdapter(getContext(), list);
		personList.setAdapter(adapter);
	}

	private class ListAdapter extends BaseAdapter{

		private LayoutInflater inflater;

		private List<ContactInfo> list;

		public ListAdapter(Context context, List<ContactInfo> list){
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, so each row gets its own newly bound holder.
			View view = inflater.inflate(R.layout.list_items_contact_batch, null);
			ViewHolder holder = new ViewHolder();
			holder.tvName = view.findViewById(R.id.tv_name);
			holder.tvNumber = view.findViewById(R.id.tv_number);
			view.setTag(holder);
			ContactInfo contact = list.get(position);
			String contactId = contact.getContactId();
			String contactName = contact.getName();
			// This text view is the one onItemClick reads back, so the number passed to the
			// listener is exactly what the row shows.
			String contactNumber = contact.getNumberInfo().getNumber();
			holder.contactId = contactId;
			holder.tvName.setText(contactName);
			holder.tvNumber.setText(contactNumber);

			view.setTag(holder);
			return view;
		}
	}

	/**
	 * Attached to each row as its tag so the click handler can get the row's text views without
	 * another lookup.
	 */
	private static class ViewHolder {
		String contactId;
		TextView tvName;
		TextView tvNumber;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Relies on the tag that getView sets on every row.
		ViewHolder holder = (ViewHolder) view.getTag();

		String number = holder.tvNumber.getText().toString();
		listener.onItemClick(number);
		dismiss();
	}

	/**
	 * Handler() binds to the looper of the thread that builds the dialog, so handleMessage runs
	 * there and can touch views.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_CONTACT_FINISH:
				switchView(true);
				// With an empty list, the list becomes visible but gets no adapter and no click
				// listener, so only OK can close the dialog.
				if(contacts.size() > 0){
					setAdapter(contacts, false);
					personList.setOnItemClickListener(DialogChooseContact.this);
				}
				break;
			}
		};

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			dismiss();
			break;

		default:
			break;
		}
	}
}
