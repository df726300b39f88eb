/*
 * Runs the dial pad screen. It ties the number field to the erase button and keypad, and shows a
 * balance that a BalanceService broadcast fills in. It also toggles an unread-news marker and
 * sends a dial request to a callback wait screen, a chooser dialog or a system call, depending on
 * stored preferences. onCreate builds the views and registers the balance receiver. Unless saved
 * state says a call was already handled, it also passes a call URI from the launching intent to
 * newOutgoingCall. The static instance field exposes the live activity to other code from onCreate
 * until onDestroy.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.way.activity.ChatActivity;
import com.way.util.PreferenceUtils;

import talvimex.changliao.R;
import talvimex.sip.services.BalanceService;
import talvimex.sip.ui.utils.AddressAware;
import talvimex.sip.ui.utils.AddressText;
import talvimex.sip.ui.utils.EraseButton;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

/**
 * Handles clicks on its own balance, call and message areas, and number changes reported by the
 * AddressText, which it uses to resize the field.
 */
public class ActivityDialer extends Activity implements View.OnClickListener,
        AddressText.InputNumberChangedListener {
    private static final String CURRENT_DISPLAYNAME = "talvimex.lr.current-displayname";
    private static final String CURRENT_ADDRESS = "talvimex.lr.current-address";
    private static final String PREVENT_DOUBLE_CALL = "prevent_call_on_phone_rotation";
    private static final String TAG = "ActivityDialer";
    /**
     * Set in onCreate and reset to null in onDestroy, so getInstance returns null whenever no
     * dialer is alive and callers must check for that.
     */
    private static ActivityDialer instance = null;
    private AddressText mAddress;
    /**
     * Becomes true once a call URI from an intent has been consumed. It is written into the saved
     * state so that an activity recreated after rotation does not dial the same number again.
     */
    private boolean mPreventDoubleCallOnRotation;
    private BroadcastReceiver receiver;
    private TextView tvBalance;
    private TextView tvNewsCount;

    public static ActivityDialer getInstance() {
        return instance;
    }

    public AddressText getAddress() {
        return mAddress;
    }

    public String getAddressNumber() {
        return mAddress.getText().toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialer);
        initView();
        // A fresh start has a null bundle and so always checks the intent; only a recreated
        // activity whose saved flag is true skips it.
        mPreventDoubleCallOnRotation = savedInstanceState != null
                && savedInstanceState.getBoolean(PREVENT_DOUBLE_CALL, false);
        if (mPreventDoubleCallOnRotation) {
            Log.i(TAG, "Prevent launching a new call on rotation");
        }
        else {
            checkIfOutgoingCallIntentReceived();
        }
        instance = this;
        
        // Replaces the balance label with the value broadcast by BalanceService. A missing value,
        // or one equal to either of the two error strings from resources, is shown as a fixed
        // no-balance text instead.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ConstValues.ACTION_BALANCE)) {
                    String params = intent
                            .getStringExtra(ConstValues.DATA_BALANCE);
                    String info = params;
                    if (StringTools.isNull(params)
                            || params.equals(getString(R.string.get_balance_param_null))
                            || params.equals(getString(R.string.get_balance_http_get_error))) {
                        info = "无余额信息";
                    }
                    tvBalance.setText("余额："
                            + StringTools.getValue(info, "", "|") + "元");
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConstValues.ACTION_BALANCE);
        // Registered here and unregistered in onDestroy, so balance updates are received for the
        // whole life of the activity.
        registerReceiver(receiver, filter);
        // Requests a fresh balance at once; the reply arrives later through the receiver above.
        updateBalance();
    }
    
    /**
     * Posts to mHandler instead of touching the view, so it may be called from any thread; the
     * visibility change runs on the main thread, where the activity and thus mHandler were
     * created.
     */
    public void updateNewsStatus(boolean show) {
        Message msg = Message.obtain();
        msg.what = UPDATE_NEWS_STATUS;
        msg.obj = Boolean.valueOf(show);
        mHandler.sendMessage(msg);
    }
    
    private final int UPDATE_NEWS_STATUS = 102;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case UPDATE_NEWS_STATUS:
                // The boxed flag from updateNewsStatus decides between VISIBLE and GONE, so a
                // hidden marker takes no layout space.
                boolean isShow = (Boolean)msg.obj;
                if (isShow) {
                    tvNewsCount.setVisibility(View.VISIBLE);
                }
                else {
                    tvNewsCount.setVisibility(View.GONE);
                }
                break;
            }
        }
    };
    
    @Override
    protected void onPostResume() {
    	try {
    		// Reads the stored unread-news count as text; a count above zero shows the marker, and
    		// zero or less hides it. Example: a stored "3" shows it, while "0" hides it.
    		int i =  Integer.parseInt(CallBackPreferencesWrapper.getInstance()
                    .getPreferenceStringValue(CallBackPreferencesWrapper.PREF_NEWSCOUNT_KEY));
    		if(i > 0){
    			updateNewsStatus(true);
    		}else{
    			updateNewsStatus(false);
    		}
    		Log.i("onPostResume", "i:" + i);
        } catch (Exception e) {
        	// Any failure, such as a stored value that is not a number, resets the count to "0" so
        	// later resumes parse cleanly; the marker keeps whatever state it had.
        	CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(
        			CallBackPreferencesWrapper.PREF_NEWSCOUNT_KEY, "0");
        	Log.i("onPostResume", "出错");
        }
        
        super.onPostResume();
    }
    /**
     * Connects the number field to the erase button and, when the layout has one, the keypad, so
     * both edit mAddress directly. It then sends the four clickable areas to onClick.
     */
    private void initView() {
    	tvBalance = findViewById(R.id.tv_balance);
    	tvNewsCount = findViewById(R.id.tv_count);
        mAddress = findViewById(R.id.SipUri);
        EraseButton erase = findViewById(R.id.Erase);
        erase.setAddressWidget(mAddress);
        erase.requestFocus();
        AddressAware numpad = (AddressAware) findViewById(R.id.Dialer);
        if (numpad != null) {
            numpad.setAddressWidget(mAddress);
        }
        findViewById(R.id.v_balance).setOnClickListener(this);
        findViewById(R.id.layout_sys_call).setOnClickListener(this);
        findViewById(R.id.layout_systembroad).setOnClickListener(this);
        findViewById(R.id.layout_wap_call).setOnClickListener(this);
        mAddress.setInputNumberChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.v_balance:
            updateBalance();
            break;
        case R.id.layout_wap_call:
            chooseDialer();
            break;
        // The system call runs only when a number has been entered, and the field is emptied after
        // the hand-off.
        case R.id.layout_sys_call:
            String phn = mAddress.getText().toString();
            if (!StringTools.isNull(phn)) {
                DialogCallChooser.SystemCall(ActivityDialer.this, phn);
                mAddress.setText("");
            }
            break;
        case R.id.layout_systembroad:
        	// Opening the message screen counts as reading the news, so the marker is hidden and
        	// the stored count is reset before ChatActivity starts.
        	updateNewsStatus(false);
        	CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(
        			CallBackPreferencesWrapper.PREF_NEWSCOUNT_KEY, "0");
            Intent chatIntent = new Intent(this, ChatActivity.class);
            // The custom-service account name, empty by default, is passed both as the intent data
            // and as the username extra.
            Uri userNameUri = Uri.parse(PreferenceUtils.getPrefString(this, "account_customserver", ""));
            chatIntent.setData(userNameUri);
            chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, PreferenceUtils.getPrefString(this, "account_customserver", ""));
            // With CLEAR_TOP, an existing ChatActivity in the task is brought forward and the
            // activities above it are closed, instead of stacking a second chat screen.
            chatIntent
            		.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(chatIntent);
            break;
        default:
            break;
        }
    }

    /**
     * Hands the current number to ActivityWaiting in a bundle under DATA_CONTACT_NUMBER and then
     * empties the field; an empty field is passed on as an empty string.
     */
    public void startWapWait() {
        String phn = mAddress.getText().toString();
        Intent i = new Intent(ActivityDialer.this, ActivityWaiting.class);
        Bundle bundle = new Bundle();
        bundle.putString(ConstValues.DATA_CONTACT_NUMBER, phn);
        i.putExtras(bundle);
        startActivity(i);
        mAddress.setText("");
    }

    /**
     * Starts BalanceService only when a phone number is stored, after showing the updating text.
     * With no number, the label keeps its current text and no request is made.
     */
    public void updateBalance() {
        String phone = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
        if (!StringTools.isNull(phone)) {
            tvBalance.setText(R.string.updata_balance);
            Intent service = new Intent(ActivityDialer.this, BalanceService.class);
            startService(service);
        }
    }

    /**
     * Only an intent carrying a data URI triggers a call. When the URI has a scheme-specific part,
     * the action becomes ACTION_CALL before the intent goes to newOutgoingCall. Afterwards the
     * data is cleared so the same intent cannot dial twice.
     */
    private void checkIfOutgoingCallIntentReceived() {
        Intent intent = getIntent();
        if (intent.getData() != null) {
            if (intent.getData().getSchemeSpecificPart() != null) {
                intent.setAction(Intent.ACTION_CALL);
            }
            this.newOutgoingCall(intent);
            intent.setData(null);
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putCharSequence(CURRENT_ADDRESS, mAddress.getText());
        // The display name is stored only when present, so a restore without one reads null.
        if (mAddress.getDisplayedName() != null) {
            bundle.putString(CURRENT_DISPLAYNAME, mAddress.getDisplayedName());
        }
        bundle.putBoolean(PREVENT_DOUBLE_CALL, mPreventDoubleCallOnRotation);
    }

    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        CharSequence address = savedState.getCharSequence(CURRENT_ADDRESS);
        if (address != null && mAddress != null) {
            mAddress.setText(address);
        }
        // Restores the display name, which is null when none was saved.
        mAddress.setDisplayedName(savedState.getString(CURRENT_DISPLAYNAME));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference first so getInstance stops returning this destroyed
        // activity.
        instance = null;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Puts the URI's scheme-specific part in the number field. call and sip schemes only fill the
     * field, tel also starts dialing through chooseSystemDialer, and other schemes are logged and
     * then filled. Example: tel:12345 puts 12345 in the field and dials. Every path then clears
     * the displayed name and the intent data, sets the rotation flag and stores the intent back
     * with setIntent.
     */
    public void newOutgoingCall(final Intent intent) {
        String scheme = intent.getData().getScheme();
        if (scheme.startsWith("call") || scheme.startsWith("sip")) {
            mAddress.setText(intent.getData().getSchemeSpecificPart());
        }
        else if (scheme.startsWith("tel")) {
            String to = intent.getData().getSchemeSpecificPart();
            mAddress.setText(to);
            chooseSystemDialer();
            mAddress.clearDisplayedName();
            intent.setData(null);
            mPreventDoubleCallOnRotation = true;
            setIntent(intent);
            return;
        }
        else {
            Log.e("Unknown scheme: ", scheme);
            mAddress.setText(intent.getData().getSchemeSpecificPart());
        }
        mAddress.clearDisplayedName();
        intent.setData(null);
        mPreventDoubleCallOnRotation = true;
        setIntent(intent);
    }

    /**
     * Used for tel URIs. It switches TabHomeActivity, which must be alive, to the dialer tab, then
     * acts on PREF_CHOOSE_DIAL_SYSTEM_KEY. DIAL_FORWARD does nothing, and DIAL_CALLBACK goes to
     * the wait screen. DIAL_USER, like any value that matches no constant, shows the chooser
     * dialog when SIP is enabled and otherwise goes to the wait screen.
     */
    public void chooseSystemDialer() {
        TabHomeActivity.getInstance().selectDialerTab();
        if (CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(
                CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY).equals(CallBackPreferencesWrapper.DIAL_FORWARD)) { // none
        }
        else if (CallBackPreferencesWrapper.getInstance()
                .getPreferenceStringValue(
                        CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY).equals(CallBackPreferencesWrapper.DIAL_CALLBACK)) {
            startWapWait();
        }
        else if (CallBackPreferencesWrapper.getInstance()
                .getPreferenceStringValue(
                        CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY).equals(CallBackPreferencesWrapper.DIAL_USER)) {
            if (CallBackPreferencesWrapper.getInstance()
                    .getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_USE_SIP_KEY)) {
                new DialogCallChooser(this).show();
            }
            else {
                startWapWait();
            }
        }
        else if (CallBackPreferencesWrapper.getInstance()
                .getPreferenceStringValue(
                        CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY).equals(CallBackPreferencesWrapper.DIAL_NETWORK)) {
            if (CallBackPreferencesWrapper.getInstance() != null) {
                // choice depends on the current network type
                switch (CallBackPreferencesWrapper.getInstance()
                        .getNetWorkType()) {
                // On mobile or other networks the callback wait screen is used, and with no
                // network the number goes to a system call. Any other type, such as NETWORK_WIFI
                // or NETWORK_3G, reaches default and starts nothing.
                case CallBackPreferencesWrapper.NETWORK_MOBILE:
                case CallBackPreferencesWrapper.NETWORK_OTHER:
                    startWapWait();
                    break;
                case CallBackPreferencesWrapper.NETWORK_NO:
                    DialogCallChooser.SystemCall(ActivityDialer.this, mAddress
                            .getText().toString());
                    break;
                default:
                    break;
                }
            }
        }
        else {
            if (CallBackPreferencesWrapper.getInstance()
                    .getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_USE_SIP_KEY)) {
                new DialogCallChooser(this).show();
            }
            else {
                startWapWait();
            }
        }
    }

    /**
     * Used by the in-app call button. It follows the same tab switch and preference dispatch as
     * chooseSystemDialer, but reads PREF_CHOOSE_DIAL_KEY. DIAL_USER and unmatched values call
     * isValidConnectionForOutgoing and show a no-network toast instead of dialing when it is
     * false.
     */
    public void chooseDialer() {
        TabHomeActivity.getInstance().selectDialerTab();
        if (CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(
                CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY).equals(CallBackPreferencesWrapper.DIAL_FORWARD)) { // none
        }
        else if (CallBackPreferencesWrapper.getInstance()
                .getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY)
                .equals(CallBackPreferencesWrapper.DIAL_CALLBACK)) {
            startWapWait();
        }
        else if (CallBackPreferencesWrapper.getInstance()
                .getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY)
                .equals(CallBackPreferencesWrapper.DIAL_USER)) {
            if (CallBackPreferencesWrapper.getInstance()
                    .isValidConnectionForOutgoing()) {
                startWapWait();
            }
            else {
                Toast.makeText(this, "无网络连接，请先连接网络！", Toast.LENGTH_LONG)
                        .show();
            }
        }
        else if (CallBackPreferencesWrapper.getInstance()
                .getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY)
                .equals(CallBackPreferencesWrapper.DIAL_NETWORK)) {
            if (CallBackPreferencesWrapper.getInstance() != null) {
                // choice depends on the current network type
                switch (CallBackPreferencesWrapper.getInstance()
                        .getNetWorkType()) {
                // On WIFI, PREF_DIAL_WIFI_KEY decides: CHOOSE_BACK goes to the wait screen,
                // CHOOSE_SIP starts nothing from here, and any other value shows the chooser
                // dialog.
                case CallBackPreferencesWrapper.NETWORK_WIFI:
                    if (CallBackPreferencesWrapper.getInstance()
                            .getPreferenceStringValue(CallBackPreferencesWrapper.PREF_DIAL_WIFI_KEY)
                            .equals(CallBackPreferencesWrapper.CHOOSE_BACK)) {
                        startWapWait();
                    }
                    else if (!CallBackPreferencesWrapper.getInstance()
                            .getPreferenceStringValue(CallBackPreferencesWrapper.PREF_DIAL_WIFI_KEY)
                            .equals(CallBackPreferencesWrapper.CHOOSE_SIP)) {
                        new DialogCallChooser(this).show();
                    }
                    break;
                case CallBackPreferencesWrapper.NETWORK_MOBILE:
                case CallBackPreferencesWrapper.NETWORK_3G:
                case CallBackPreferencesWrapper.NETWORK_OTHER:
                    // Mobile, 3G and other networks share PREF_DIAL_3G_KEY with the same three
                    // outcomes as the WIFI case.
                    if (CallBackPreferencesWrapper.getInstance()
                            .getPreferenceStringValue(CallBackPreferencesWrapper.PREF_DIAL_3G_KEY)
                            .equals(CallBackPreferencesWrapper.CHOOSE_BACK)) {
                        startWapWait();
                    }
                    else if (!CallBackPreferencesWrapper.getInstance()
                            .getPreferenceStringValue(CallBackPreferencesWrapper.PREF_DIAL_3G_KEY)
                            .equals(CallBackPreferencesWrapper.CHOOSE_SIP)) {
                        new DialogCallChooser(this).show();
                    }
                    break;
                // With no network, the current text goes straight to a system call, and the field
                // is not emptied on this path.
                case CallBackPreferencesWrapper.NETWORK_NO:
                    DialogCallChooser.SystemCall(ActivityDialer.this, mAddress
                            .getText().toString());
                    break;
                default:
                    break;
                }
            }
        }
        else {
            if (CallBackPreferencesWrapper.getInstance()
                    .isValidConnectionForOutgoing()) {
                startWapWait();
            }
            else {
                Toast.makeText(this, "无网络连接，请先连接网络！", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Fills the field with a contact's number, name and picture; the number replaces any typed
     * digits.
     */
    public void setContactAddress(String to, String displayedName, Uri picture) {
        mAddress.setText(to);
        mAddress.setDisplayedName(displayedName);
        mAddress.setPictureUri(picture);
    }

    /**
     * Moves the cursor to the end of a non-empty number; an empty field is left as it is.
     */
    public void setAddressCursorIndex() {
        String str = mAddress.getText().toString();
        if (!StringTools.isNull(str)) {
            mAddress.setSelection(str.length());
        }
    }

    /**
     * Called by AddressText when the number changes. It hides the soft keyboard and uses 22 sp
     * text for an empty field and 30 sp otherwise.
     */
    @Override
    public void onInputNumberChanged(String str) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAddress.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (StringTools.isNull(str)) {
            mAddress.setTextSize(22);
        }
        else {
            mAddress.setTextSize(30);
        }
    }
}
