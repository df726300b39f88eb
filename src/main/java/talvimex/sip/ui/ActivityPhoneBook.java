/*
 * Shows the device contacts in a list grouped by the uppercase first letter of each sort key, with
 * a side alphabet bar and a search box that rebuilds the list on every edit. onCreate sizes a
 * bitmap LRU cache, calls initView to bind views and listeners, then hands the full contact list
 * to setAdapter. setAdapter depends on personList and alpha, so it must run after initView. Each
 * row loads its photo through loadBitmap, which uses the cache or starts a BitmapWorkerTask that
 * fills the cache off the UI thread. Tapping a row sends the shown number to the dialer tab, or,
 * for a row without a number, has ContactsWrapper resolve one first.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import talvimex.changliao.R;
import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.ui.utils.QuickAlphabeticBar;
import talvimex.sip.utils.StringTools;

/**
 * Phone book activity
 * 
 */
public class ActivityPhoneBook extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Set in onCreate and never cleared, so getInstance returns the most recently created screen,
	 * or null before any onCreate.
	 */
	private static ActivityPhoneBook instance;

	/**
	 * Alphabet side bar; each new ListAdapter pushes its letter-to-first-position map into it, and
	 * onPause hides its letter popup.
	 */
	private QuickAlphabeticBar alpha;

	/** ListView */
	private ListView personList;

	/** Adapter */
	private BaseAdapter adapter;

	/**
	 * Photo cache keyed by the contact id string; capacity and entry sizes are both measured in
	 * kilobytes.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	
	private EditText search_view;

	public static ActivityPhoneBook getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonebook);
		instance = this;

		// 获取应用程序最大可用内存
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Capacity in KB, one eighth of the heap limit; for example a 262144 KB limit gives a
		// 32768 KB cache.
		final int cacheSize = maxMemory / 8;

		// 设置图片缓存大小为程序最大可用内存的1/8
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			// Returns KB so entries match the cacheSize units; below HONEYCOMB_MR1 getByteCount is
			// unavailable, so rowBytes times height is used instead.
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 重写此方法来衡量每张图片的大小，默认返回图片数量。
				return MyApplication.getApiLevel() >= Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getByteCount() / 1024
						: bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};

		// 初始化视图
		initView();
		List<ContentValues> list = ContactsWrapper.getInstance()
				.getAllContactsList(this);
		// Both branches set the same count hint, but only a non-empty list gets an adapter and
		// click listener; with zero contacts the list stays without an adapter until the search
		// text changes.
		if (list.size() > 0) {
			setAdapter(list);
			personList.setOnItemClickListener(this);
			search_view.setHint(getString(R.string.contacts_num,list.size()));
		}else{
			search_view.setHint(getString(R.string.contacts_num,list.size()));
		}
	}

	/**
	 * Keeps the first bitmap stored for a key and ignores later ones; BitmapWorkerTask calls this
	 * from its background thread.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void hideAlphaIndex() {
		if (alpha != null)
			alpha.setDialogTextVisible(false);
	}

	@Override
	public void onPause() {
		// Hides the letter popup so it is not left on screen while the activity is paused.
		hideAlphaIndex();
		super.onPause();
	}

	/**
	 *  初始化视图
	 */
	private void initView() {
		personList = findViewById(R.id.listView);
		alpha = findViewById(R.id.fast_scroller);
		search_view = findViewById(R.id.edit_input_number);
		search_view.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			// Queries on the UI thread after every edit and builds a fresh adapter each time, so
			// scroll position and the bar index start over.
			public void afterTextChanged(Editable s) {
				String condition = search_view.getText().toString();
				List<ContentValues> list;
                // Text that StringTools.isNull rejects falls back to the full contact list instead
                // of a filtered one.
                if(StringTools.isNull(condition)){
                	//查询所有号码
                	list = ContactsWrapper.getInstance().getAllContactsList(ActivityPhoneBook.this);
                }else{
                	//根据条件查询
                	list = ContactsWrapper.getInstance().getContactsList(ActivityPhoneBook.this,condition);
                }
				setAdapter(list);
				personList.setOnItemClickListener(ActivityPhoneBook.this);
			}
		});
		findViewById(R.id.search_del).setOnClickListener(this);
		findViewById(R.id.btn_add_contact).setOnClickListener(this);
	}

	/**
	 *  Set adapter
	 */
	private void setAdapter(List<ContentValues> list) {
		// The ListAdapter constructor passes its index to alpha, so alpha must already be bound by
		// initView.
		adapter = new ListAdapter(this, list);
		personList.setAdapter(adapter);
		alpha.init(findViewById(R.id.v_list));
		alpha.setListView(personList);
		alpha.setVisibility(View.VISIBLE);
	}

	/**
	 * Contact adapter inner class
	 * 
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ContentValues> list;
		private HashMap<String, Integer> alphaIndexer;
		private String[] sections;

		public ListAdapter(Context context, List<ContentValues> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			// Example: sort keys "Amy", "alan", "Bob" give A at 0 and B at 2; "alan" maps to A
			// again and is skipped.
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(i).getAsString(ContactsWrapper.SORT_KEY));
				// 记录每个首字母第一次出现的位置
				if (!alphaIndexer.containsKey(currentStr)) {
					alphaIndexer.put(currentStr, i);
				}
			}
			Set<String> sectionLetters = alphaIndexer.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
			// Lexicographic order puts "#" before the letters because its character code is lower.
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);

			alpha.setAlphaIndexer(alphaIndexer);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int i) {
			return list.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		/**
		 * Inflates a new row on every call without reusing v; a row gets the header layout when
		 * its letter differs from the previous row's, and position 0 always does, since " " never
		 * equals a letter or "#".
		 */
		public View getView(final int position, View v, ViewGroup parent) {
			View view;
			// get the current alphabetic character
			String currentStr = getAlpha(list.get(position).getAsString(ContactsWrapper.SORT_KEY));
			// get the previous element
			String previousStr = (position - 1) >= 0 ? getAlpha(list.get(
					position - 1).getAsString(ContactsWrapper.SORT_KEY)) : " ";
			// This local shadows the activity's alpha bar; here it is the header TextView that
			// shows the section letter.
			TextView alpha = null;
			// if the previous element differs from the current, show the section header
			if (!previousStr.equals(currentStr)) {
				view = inflater.inflate(R.layout.phonebook_item, null);
				alpha = view.findViewById(R.id.alpha);
			} else {
				view = inflater.inflate(R.layout.phonebook_item2, null);
			}
			if (alpha != null)
				alpha.setText(currentStr);
			
			// The holder is stored as the view tag so onItemClick can read the contact id and the
			// displayed name and number back.
			ViewHolder holder = new ViewHolder();
			holder.contactHeader = view.findViewById(R.id.contact_picture);
			holder.name = view.findViewById(R.id.contact_name);
			holder.number = view.findViewById(R.id.contact_number);
			view.setTag(holder);
			
			final ContentValues cv = list.get(position);
			final String id = cv.getAsString(ContactsWrapper.CONTACT_ID);
			String name = cv.getAsString(ContactsWrapper.NAME);
			String number = cv.getAsString(ContactsWrapper.NUMBER);
			holder.contactId = id;
			
			// The row whose name equals the kefu_name resource gets a fixed icon instead of a
			// loaded photo.
			if(name.equals(ActivityPhoneBook.this.getString(R.string.kefu_name))){
				holder.contactHeader.setImageResource(R.drawable.ic_contact_serve);
			}else{
				loadBitmap(id, holder.contactHeader);
			}
			// Rows with a number show highlighted name and number at 16sp; rows without one show
			// the plain name at 18sp and hide the number view, which onItemClick then reads as
			// empty to choose the picker path.
			if(!StringTools.isNull(number)){
				//搜索条件
				String condition = ActivityPhoneBook.this.search_view.getText().toString();
				//正则： 姓名字段中是否含有s对应的内容
				SpannableStringBuilder name_style = ContactsWrapper.getInstance().getSpanNameString(name, condition);
				holder.name.setText(name_style);	
				SpannableStringBuilder number_style = ContactsWrapper.getInstance().getSpanNumberString(number, condition);
				holder.number.setText(number_style);
				holder.number.setVisibility(View.VISIBLE);
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			}else{
				holder.name.setText(name);
				holder.number.setText(number);
				holder.number.setVisibility(View.GONE);
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			}
			return view;
		}
	}

	/**
	 * The placeholder shows until the task finishes; the task holds the ImageView it was given and
	 * sets the bitmap on it when done.
	 */
	public void loadBitmap(String cId, ImageView imageView) {
		final String imageKey = String.valueOf(cId);
		final Bitmap bitmap = getBitmapFromMemCache(imageKey);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.placeholder_large);
			BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			task.execute(cId);
		}
	}

	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView imageView;

		public BitmapWorkerTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// params[0] is the contact id; Long.parseLong throws NumberFormatException if it is
			// not numeric.
			Uri contactUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI,Long.parseLong(params[0]));
			Bitmap bitmap = ContactsWrapper.getInstance().getContactPhoto(
					ActivityPhoneBook.this, contactUri, false, R.drawable.placeholder_large);
			// With no photo the placeholder bitmap is used and cached under the id too, so later
			// rows for that contact skip the lookup.
			if (bitmap == null) {
				bitmap = ((BitmapDrawable) getResources().getDrawable(
						R.drawable.placeholder_large)).getBitmap();
			}
			addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 取字符串的首字符，若为英文字母则返回其大写形式，否则返回“#”
	 */
	private String getAlpha(String str) {
		String result;
		if (StringTools.isNull(str)) {
			result = "#";
		} else {
			// 截取第一个字符，转化为String类型
			String firstChar = String.valueOf(str.trim().charAt(0));
			// 非英文字母则返回“#”
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(firstChar).matches()) {
				result = firstChar.toUpperCase();
			} else {
				result = "#";
			}
		}
		return result;
	}

	/**
	 * ViewHolder 
	 * 
	 */
	private static class ViewHolder {
		ImageView contactHeader;
		String contactId;
		TextView name;
		TextView number;
	}

	/**
	 * Reads row data back from the ViewHolder set as the tag in getView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    //关闭软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		
		ViewHolder viewHolder = (ViewHolder)view.getTag();
        final String contactId = viewHolder.contactId;
        String number = viewHolder.number.getText().toString();

    	if(!StringTools.isNull(number)){
    		String name = viewHolder.name.getText().toString();
    		// For the kefu_name row the kefu_number resource is dialed rather than the displayed
    		// text.
    		if(name.equals(getString(R.string.kefu_name))){
    			TabHomeActivity.setNumberToDial(getString(R.string.kefu_number));
			}else{
				TabHomeActivity.setNumberToDial(number);	
			}
    	}else{
    		// With no number on the row, ContactsWrapper resolves one for the contact id and the
    		// callback passes it to the dialer tab.
    		ContactsWrapper.getInstance().treatContactPickerPositiveResult(view.getContext(),contactId.toString(),
    			new ContactsWrapper.OnPhoneNumberSelected() {
					public void onTrigger(final String number) {
						TabHomeActivity.getInstance().setAddressAndGoToDialer(number,null,null);
					}
				});
    	}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.search_del:
		    String number = search_view.getText().toString();
		    if(!StringTools.isNull(number)){
		        // Removes the last character; the change fires the text watcher, which queries
		        // again and rebuilds the list.
		        search_view.setTextKeepState(number.substring(0,number.length()-1));
		    }
			break;
		case R.id.btn_add_contact://添加联系人
			ContactsWrapper.getInstance().addContact(this,"");
			break;
		}
	}
}
