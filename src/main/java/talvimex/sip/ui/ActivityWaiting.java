package talvimex.sip.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import talvimex.changliao.R;
import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.services.AutoAnswerIntentService;
import talvimex.sip.services.AutoAnswerIntentService2;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.AsyncCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.CallLogManager;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

/**
 * 拨打电话对话框界面
 */
public class ActivityWaiting extends Activity implements View.OnClickListener {
	/**log tag*/
	public static final String THIS_FILE = "ActivityWaiting";
	/**通话界面实例*/
	private static ActivityWaiting instance;
	/**拨打号码*/
	private String dial_number;
	/**音乐播放器*/
	private MediaPlayer mediaPlayer;
	/**电话监听器*/
    private BroadcastReceiver receiver = new BroadcastReceiver() {
		// Any phone-state broadcast closes this screen, whatever the state. On ringing it first
		// starts the auto-answer service chosen by the preference: "1" and "2" each pick a
		// service, and any other value starts none.
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
				
				String answer_mode = CallBackPreferencesWrapper.getInstance().
						getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALLBACK_ANSWER_KEY);
				 if (answer_mode.equals(CallBackPreferencesWrapper.AUTO_ANSWER1)) {
					 context.startService(new Intent(context, AutoAnswerIntentService.class));  //我的应用接听代码
				 }else if(answer_mode.equals(CallBackPreferencesWrapper.AUTO_ANSWER2)){
					 context.startService(new Intent(context, AutoAnswerIntentService2.class));  //我的应用接听代码
				 }
			}else if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)){
				// When the line goes off-hook, the private call log is cleared before the screen
				// closes.
				CallLogManager.deletePrivateCallLog(context);
			}
			finish();
		}
    	
    }; 
	
	/**
	 * 获取实例对象
	 */
	public static final ActivityWaiting getInstance(){
		return instance;
	}
	
	/**
	 * 重载界面创建响应函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		// Published for getInstance(). onDestroy resets it to null, so callers must check for
		// null.
		instance = this;
		
		// The number passed in the intent extras wins. The dialer's current number is used only
		// when the intent carries no extras.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			dial_number = bundle.getString(ConstValues.DATA_CONTACT_NUMBER);
		}else if(ActivityDialer.getInstance()!=null){
			dial_number = ActivityDialer.getInstance().
					getAddressNumber();
		}
		
		// Must run after dial_number is resolved, because the views display it.
		initView();
		
		// The player is created before the tip thread starts, since play() uses it.
		mediaPlayer = new MediaPlayer();
		if(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(
				CallBackPreferencesWrapper.PREF_PLAY_TIPS_KEY)){
			// The waiting tone plays only when pref_play_tips_key is set. It is prepared off the
			// UI thread because prepare() blocks.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					play(0);
				}
			}).start();
		}
		
		IntentFilter filter = new IntentFilter();
	    filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
	    // Priority 1000 places this receiver early among PHONE_STATE receivers.
	    filter.setPriority(1000);
	    registerReceiver(receiver, filter);
	    
	    // The call is started through the handler, so it runs on the UI thread after onCreate has
	    // returned.
	    handler.sendEmptyMessage(MSG_CALL);
	    
	    // The location lookup runs on its own thread. The result comes back through MSG_GET_LOCAL
	    // because only the UI thread may touch tvLocal.
	    new Thread("getlocal"){
	    	@Override
	    	public void run() {
	    		super.run();
	    		String local = AbstractCallBack.getInstance().
	    				getLocal(StringTools.convertToCallPhoneNumber(dial_number));
	    		Message msg = Message.obtain();
	    		msg.what = MSG_GET_LOCAL;
	    		msg.obj = local;
	    		handler.sendMessage(msg);
	    	};
	    }.start();
	}
	
	/**文本框：通话对象*/
	public TextView tvContactName;
	/**文本框：通话电话号码*/
	public TextView tvContactNumber;
	/**文本框：运营商和归属地*/
	public TextView tvLocal;
	/**文本框：通话状态*/
	public TextView tvStatus;
	
	private void initView(){
		findViewById(R.id.call_secure_bar).setVisibility(View.GONE);
		findViewById(R.id.elapsedTime).setVisibility(View.GONE);
		findViewById(R.id.incall_dialpad).setVisibility(View.GONE);
		findViewById(R.id.incall_pause).setVisibility(View.GONE);
		findViewById(R.id.incall_micro).setVisibility(View.GONE);
		findViewById(R.id.incall_speaker).setVisibility(View.GONE);
		
		tvContactName = findViewById(R.id.contact_name_display_name);
		tvContactNumber = findViewById(R.id.contact_name_sip_address);
		tvLocal = findViewById(R.id.text_call_location);
		tvStatus = findViewById(R.id.call_status_text);
		
		// The service number always shows a fixed name. Other numbers show the contact name, or
		// the number itself when there is no contact or the name equals the number.
		if(getString(R.string.kefu_number).equals(dial_number)){
			tvContactName.setText(getString(R.string.kefu_name));
		}else{
			String contact_name = ContactsWrapper.getInstance().
					getContactNameByNumber(this, dial_number);
			if(StringTools.isNull(contact_name) || contact_name.equals(dial_number)){
				tvContactName.setText(dial_number);
			}else{
				tvContactName.setText(contact_name);
			}
		}
		tvContactNumber.setText(dial_number);
		
		findViewById(R.id.endButton).setOnClickListener(this);
	}
	
	/**
	 * 释放mediplayer前注意stop(),避免不必要的Exception
	 */
	private synchronized void stopPlay(){
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override
	protected void onStop() {
		stopPlay();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		stopPlay();
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		instance = null;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		stopPlay();
		super.onPause();
	}

	/**
	 * Any failure while loading or preparing the raw tone is only printed, and the screen carries
	 * on without sound.
	 */
	private void play(int position) {
		AssetFileDescriptor descriptor = this.getResources().
				openRawResourceFd(R.raw.waiting);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), 
					descriptor.getStartOffset(), descriptor.getLength());  
			descriptor.close();
			mediaPlayer.setOnPreparedListener(new PrepareListener(position));
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 音乐播放辅助类
	 */
	private final class PrepareListener implements MediaPlayer.OnPreparedListener {
		private int position;

		public PrepareListener(int position) {
			this.position = position;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.start();
			// A position of 0 starts from the beginning. Only positive positions seek.
			if (position > 0) {
				mp.seekTo(position);
			}
		}
	}

	private static final int MSG_CALL = 301;
	private static final int MSG_GET_LOCAL = 302;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALL:
				// The service number skips the format and area-code checks.
				if(getString(R.string.kefu_number).equals(dial_number)){
					new AsyncCallBack().execute(dial_number);
				}else{
					// Other numbers must normalize to 5 to 12 digits. Numbers shorter than 11
					// digits count as local landlines and need PREF_AREA_CODE_KEY. For example, an
					// 8-digit number with no area code is refused, while an 11-digit number is
					// dialled.
					if(!StringTools.isNull(dial_number)&&
							StringTools.convertToCallPhoneNumber(dial_number).length()>=5&&StringTools.convertToCallPhoneNumber(dial_number).length()<=12){
						dial_number = StringTools.convertToCallPhoneNumber(dial_number);
						if(dial_number.length()<11&&CallBackPreferencesWrapper.getInstance()
								.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_AREA_CODE_KEY).length()<1){
							Toast.makeText(ActivityWaiting.this, "请先设置区号后再拨打本地座机！", Toast.LENGTH_LONG).show();
						}else{
							dial_number = StringTools.convertToCallPhoneNumber(dial_number);
							tvStatus.setText(R.string.text_prepare_calling);
							new AsyncCallBack().execute(dial_number);
						}
	    			}else {
						Toast.makeText(ActivityWaiting.this, "呼叫号码格式不正确！", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case MSG_GET_LOCAL:
				String local = (String) msg.obj;
				// An empty lookup result leaves the location label unchanged.
				if(!StringTools.isNull(local)){
					tvLocal.setText(local);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.endButton:
			finish();
			break;
		default:
			break;
		}
	}
	
}
