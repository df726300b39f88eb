/*
 * Shows no screen of its own and runs one-time startup work before the main tabs open. A
 * background thread opens the database, inserts its data and closes it, then signals mHandler. On
 * the main thread, mHandler then starts TabHomeActivity with the launching intent's data URI and
 * finishes this activity.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import talvimex.sip.db.DBAdapter;
import talvimex.sip.utils.StringTools;

public class ActivityLauncher extends Activity {
    private final int INIT_SUCCESS = 0;
    private final int INIT_ERROR = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Database work runs off the main thread, and the result returns through mHandler because
        // startActivity and finish belong on the main thread.
        new Thread("init") {
            @Override
            public void run() {
                super.run();
                DBAdapter db = new DBAdapter(ActivityLauncher.this);
                db.open();
                db.insertData();
                db.close();
                StringTools.getSpanNameString("hello", "h");
                mHandler.sendEmptyMessage(INIT_SUCCESS);
            }
        }.start();
    }

    private void initView() {
    }
    
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case INIT_SUCCESS:
                onServiceReady();
                break;
                case INIT_ERROR:
                    Toast.makeText(ActivityLauncher.this, "初始化失败！",
                            Toast.LENGTH_LONG).show();
                    finish();
                    break;
            default:
                break;
            }
        }
    };
    
    /**
     * Forwards the original data URI, null or not, to TabHomeActivity. It then finishes so that
     * Back does not return to this launcher.
     */
    protected void onServiceReady() {
            startActivity(new Intent(this, TabHomeActivity.class).setData(getIntent().getData()));
            finish();
    }
}
