package talvimex.sip.ui;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.changliao.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

/**
 * 电话呼叫列表选择对话框
 */
public class DialogCallChooser extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener
,CompoundButton.OnCheckedChangeListener {
	/**类实例对象*/
	private static DialogCallChooser instance;

	private final String LIST_ITEM_IMAGE = "item_image";
	private final String LIST_ITEM_NAME = "item_name";
	
	private TextView tvTitle;
	private ListView itemList;
	private CheckBox cbIntercept;
	private CheckBox cbTc;

	String title;

	public DialogCallChooser(Context context) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// dismiss() clears instance, so getInstance() returns null once the dialog is dismissed. A
		// newer dialog replaces an older one here.
		instance = this;
	}

	/**
	 * 创建对话框
	 * 
	 * @param context
	 * @param title
	 */
	public DialogCallChooser(Context context, String title) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.title = title;
		instance = this;
	}

	/**
	 * 获取实例对象
	 */
	public static DialogCallChooser getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_choose_list);

		initView();
	}

	private void initView() {
		tvTitle = findViewById(R.id.dialog_textview_title);
		if (!StringTools.isNull(title))
			tvTitle.setText(title);

		itemList = findViewById(R.id.customItemList);
		initList();
		
		itemList.setOnItemClickListener(this);
		
		cbIntercept = findViewById(R.id.checkbox_settings_intercept);
		boolean is_enable = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.IS_ENABLE);
		if(!is_enable){
			cbIntercept.setButtonDrawable(R.drawable.checkbox_off);
		}else{
			cbIntercept.setButtonDrawable(R.drawable.checkbox_on);
		}
		// The checked state is set before the listener is attached, so restoring it does not write
		// back to preferences.
		cbIntercept.setChecked(is_enable);
		cbIntercept.setOnCheckedChangeListener(this);
		
		cbTc = findViewById(R.id.checkbox_settings_tc);
		String tc = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY);
		if(tc.equals(CallBackPreferencesWrapper.TC_SHOW)){
			cbTc.setButtonDrawable(R.drawable.checkbox_on);
		}else if(tc.equals(CallBackPreferencesWrapper.TC_HIDE)){
			cbTc.setButtonDrawable(R.drawable.checkbox_off);
		}else{
			cbTc.setButtonDrawable(R.drawable.checkbox_off);
		}
		cbTc.setChecked(tc.equals(CallBackPreferencesWrapper.TC_SHOW));
		cbTc.setOnCheckedChangeListener(this);
		
		findViewById(R.id.layout_settings_intercept).setOnClickListener(this);
		findViewById(R.id.layout_settings_tc).setOnClickListener(this);
		findViewById(R.id.layout_iv).setVisibility(View.GONE);
		findViewById(R.id.layout_settings_intercept).setVisibility(View.GONE);
	}

	/**
	 * 初始化list
	 */
	private void initList() {
		// Only the callback entry is listed. onItemClick matches rows by their displayed text, so
		// each row name must equal its string resource.
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();

		String callbackName = getContext().getString(R.string.text_sip_callback);
		HashMap<String, Object> showItem1 = new HashMap<String, Object>();
		showItem1.put(LIST_ITEM_IMAGE, R.drawable.call_icon);
		showItem1.put(LIST_ITEM_NAME, callbackName);
		listItem.add(showItem1);

		// 生成适配器,item和动态数组对应的元素
		SimpleAdapter adapter = new SimpleAdapter(getContext(), listItem, R.layout.dialog_list_item,
				new String[] { LIST_ITEM_IMAGE, LIST_ITEM_NAME },
				new int[] { R.id.custome_item_picture, R.id.custome_item_name });

		itemList.setAdapter(adapter);
	}

	/**
	 * 设置对话框的标题
	 * 
	 * @param title
	 */
	public void setDialogTitle(String title) {
		if (tvTitle != null)
			tvTitle.setText(title);
	}

	/**
	 * 设置对话框的标题
	 * 
	 * @param resid
	 */
	public void setDialogTitle(int resid) {
		if (tvTitle != null)
			tvTitle.setText(getContext().getString(resid));
	}

	@Override
	public void dismiss() {
		instance = null;
		super.dismiss();
	}

	/**
	 * 点击事件响应回调函数
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks do nothing unless the dialer is alive, since the number comes from it.
		if (ActivityDialer.getInstance() != null) {
			HashMap<String,Object> data = (HashMap<String, Object>) parent.getItemAtPosition(position);
			String col_name = (String) data.get(LIST_ITEM_NAME);
			if(!StringTools.isNull(col_name)){
				if(col_name.equals(getContext().getString(R.string.text_sip_callback))){
					// Callback needs a stored phone number. Without one, the dialog closes and a
					// warning offers logout instead of dialling.
					if(StringTools.isNull(CallBackPreferencesWrapper.getInstance().getPhoneNumber())){
						dismiss();
						new TalvimexDialog(TabHomeActivity.getInstance(), new TalvimexDialog.TalvimexDialogListener() {
							@Override
							public void onOkClick() {
								TabHomeActivity.getInstance().logout();
							}
							@Override
							public void onCancelClick() {}
						}, MyApplication.getContext().getString(R.string.title_warning)
						, MyApplication.getContext().getString(R.string.set_number)
						, true, false, true).show();
					}else{
						ActivityDialer.getInstance().startWapWait();
					}
				}else if(col_name.equals(getContext().getString(R.string.text_sip_call))){
					if(StringTools.isNull(CallBackPreferencesWrapper.getInstance().getUsername())){
						dismiss();
						new TalvimexDialog(TabHomeActivity.getInstance(), new TalvimexDialog.TalvimexDialogListener() {
							@Override
							public void onOkClick() {
								TabHomeActivity.getInstance().logout();
							}
							@Override
							public void onCancelClick() {}
						}, MyApplication.getContext().getString(R.string.title_warning)
						, MyApplication.getContext().getString(R.string.set_account)
						, true, false, true).show();
					}
				}else if(col_name.equals(getContext().getString(R.string.text_sip_system_call))){
					SystemCall(getContext(), ActivityDialer.getInstance().
							getAddressNumber());
				}
			}
			
			dismiss();
		}
	}
	
	/**
	 * 使用底层电话模块系统方法进行呼叫
	 * @param context
	 * @param phoneNumber
	 * @throws Exception
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void CallPhoneAidl(Context context,
    		String phoneNumber) throws Exception {  
        TelephonyManager telMag = (TelephonyManager) context  
                .getSystemService(Context.TELEPHONY_SERVICE);  
        Class clazz = Class.forName(telMag.getClass().getName());  
        Method method = clazz.getDeclaredMethod("getITelephony");  
        method.setAccessible(true);  
        ITelephony telephonyService = (ITelephony) method.invoke(telMag);  
        // 拨打电话  
        telephonyService.call(context.getPackageName(), phoneNumber);  
    }
	
	/**
	 * 呼叫拨打电话号码
	 * @param context 上下文环境
	 * @param number 拨打的号码
	 */
	private static void callNumber(Context context, String number){
		// first_intercept_key copies intercept_set_key at the moment of each call.
		if(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(
				CallBackPreferencesWrapper.PREF_INTERCEPT_SET_KEY)){
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY, true);
		}else{
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY, false);
		}
		try {
	        //通过意图来进行电话拨打
	        Intent callIntent = new Intent(Intent.ACTION_CALL); 
	        Uri data = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null); 
	        callIntent.setData(data);
	        //定义挂起意图，不立即执行
	        PendingIntent  pendingIntent = PendingIntent.getActivity(context,0, callIntent,0);
	        pendingIntent.send();//开始拨打电话
		} catch (Exception e) {
		}
	}
	
	/**
	 * 使用系统拨号呼叫号码
	 * @param context
	 * @param addressNumber
	 */
	public static void SystemCall(Context context, String addressNumber){
		callNumber(context, addressNumber);
	}
	
	/*
	 * 判断是否双卡
	 */
	public static boolean initIsDoubleTelephone(Context context){
		// Returns true only when getSimStateGemini exists and accepts both slot 0 and slot 1. Any
		// failure to find or invoke it gives false.
		boolean isDoubleSim = true;  
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		try {  
		    Method m = TelephonyManager.class.getMethod("getSimStateGemini", new Class[] { int.class });  

		    m.invoke(telephonyManager, new Object[] { 0 });  
		    m.invoke(telephonyManager, new Object[] { 1 });  

		}catch (SecurityException e) {  
		    isDoubleSim = false;  
		    e.printStackTrace();  
		} catch (NoSuchMethodException e) {  
		    isDoubleSim = false;  
		    e.printStackTrace();  
		} catch (IllegalArgumentException e) {  
		    isDoubleSim = false;  
		    e.printStackTrace();  
		} catch (IllegalAccessException e) {  
		    isDoubleSim = false;  
		    e.printStackTrace();  
		} catch (InvocationTargetException e) {  
		    isDoubleSim = false;  
		    e.printStackTrace();  
		} catch (Exception e) {  
		    e.printStackTrace();  
		    isDoubleSim = false;  
		}  
		return isDoubleSim;  
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping a row toggles its checkbox, and onCheckedChanged then persists the new state.
		case R.id.layout_settings_intercept:
			cbIntercept.setChecked(!cbIntercept.isChecked());
			break;
		case R.id.layout_settings_tc:
			cbTc.setChecked(!cbTc.isChecked());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The intercept state is saved under pre_is_enable, and the drawable is switched to match.
		if(buttonView==cbIntercept){
			CallBackPreferencesWrapper.getInstance().
			setPreferenceBooleanValue(CallBackPreferencesWrapper.IS_ENABLE, isChecked);
			if(!isChecked){
				cbIntercept.setButtonDrawable(R.drawable.checkbox_off);
			}else{
				cbIntercept.setButtonDrawable(R.drawable.checkbox_on);
			}
		}else if(buttonView==cbTc){
			if(isChecked){
				CallBackPreferencesWrapper.getInstance().
				setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY, CallBackPreferencesWrapper.TC_SHOW);
			}else{
				CallBackPreferencesWrapper.getInstance().
				setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY, CallBackPreferencesWrapper.TC_HIDE);
			}
			if(!isChecked){
				cbTc.setButtonDrawable(R.drawable.checkbox_off);
			}else{
				cbTc.setButtonDrawable(R.drawable.checkbox_on);
			}
		}
	} 
	
}
