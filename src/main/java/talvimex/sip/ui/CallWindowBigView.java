package talvimex.sip.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import talvimex.changliao.R;
import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.services.CallWindowService;
import talvimex.sip.utils.StringTools;

/**
 * 自定义控件：显示通话信息窗口view
 */
public class CallWindowBigView extends LinearLayout {
	
	/**悬浮窗口的宽度*/
	public static int viewWidth;
	/**悬浮窗口的高度*/
	public static int viewHeight;
	/**拨出号码*/
	public static String callNumber="";

	public CallWindowBigView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.call_window_big, this);
		View view = findViewById(R.id.layout_call_window);
		TextView tvName = findViewById(R.id.tv_name);
		TextView tvNumber = findViewById(R.id.tv_number);
		// The static size is overwritten each time a view is built. It comes from the declared
		// layout params, not from a measured size.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		if(!StringTools.isNull(callNumber)){
			tvName.setText(ContactsWrapper.getInstance().getContactNameByNumber(context, callNumber));
			// Mobile numbers are grouped 3-4-4, e.g. "13812345678" becomes "138 1234 5678". Other
			// 11-digit numbers split 3+8 and 12-digit numbers split 4+8. Any other length is shown
			// as is. The static callNumber itself stays unformatted.
			String number = callNumber;
			if(StringTools.isChinaMobilePhoneNumber(callNumber)){
				number = callNumber.substring(0, 3)+" "+callNumber.substring(3, 7)+
						" "+callNumber.substring(7);
			}else{
				if(callNumber.length()==11){
					number = callNumber.substring(0, 3)+" "+callNumber.substring(3);
				}else if(callNumber.length()==12){
					number = callNumber.substring(0, 4)+" "+callNumber.substring(4);
				}
			}
			tvNumber.setText(number);
		}
		
		// Back removes the window and stops the service that shows it.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CallWindowManager.removeBigWindow(context);
				Intent intent = new Intent(getContext(), CallWindowService.class);
				context.stopService(intent);
			}
		});
	}

}
