/*
 * Acts as an invisible bridge that asks a host app to log the user in. onCreate reads the host
 * package name from preferences and opens that package's request activity for a result.
 * onActivityResult then either passes the returned app id, open id and package name to
 * UserManager.loginWithToken, or reports a failure. In both cases it finishes, with the outcome
 * sent to the shared static callback.
 */
package com.prirato.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.manager.UserManager;
import com.prirato.base.util.LogUtil;
import com.prirato.base.util.PreferenceStore;

public class VirtualActivity extends Activity {

    /**
     * The same code is used to launch the host activity and to match its result. Results with any
     * other code are ignored.
     */
    private static final int OPERATE_REQUEST_CODE = 990001;

    /**
     * Static, so it must be set before start is called, and it is shared by every instance. When
     * it is null, results are logged or dropped, but the activity still finishes.
     */
    public static CommonCallback<ROXUserInfo> callback;

    public String tag = VirtualActivity.class.getSimpleName();

    /**
     * The name of the preferences file that holds the host package name read in onCreate.
     */
    public String configPackage = "com.sheep.config.game.share";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPERATE_REQUEST_CODE && resultCode == RESULT_OK) {
            String host_package_name = data.getStringExtra("host_package_name");
            String wechat_app_id = data.getStringExtra("wechat_app_id");
            String wechat_open_id = data.getStringExtra("wechat_open_id");
            LogUtil.log(tag, "host package name: " + host_package_name);
            LogUtil.log(tag, "wechat app id: " + wechat_app_id);
            LogUtil.log(tag, "wechat open id: " + wechat_open_id);
            if (callback != null) {
                UserManager.getInstance().loginWithToken(wechat_app_id, wechat_open_id, host_package_name, callback);
            }
            finish();
        } else if (requestCode == OPERATE_REQUEST_CODE) {
            if (callback != null) {
                callback.onFailed(resultCode, "host login canceled");
            }
            finish();
        }
    }

    public static void start() {
        Intent i = new Intent();
        i.setClass(PriraTo.getContext(), VirtualActivity.class);
        // The activity is started from the stored application context rather than an Activity,
        // which Android allows only with FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PriraTo.getContext().startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String package_name = PreferenceStore.getInstance().getString(PriraTo.getContext(), configPackage, "host_package_name");
        // The action is built from the package name, so a stored host "a.b" is opened with action
        // "a.b.activity.request". setPackage limits the intent to that package.
        Intent startIntent = new Intent(package_name + ".activity.request");
        startIntent.setPackage(package_name);
        startIntent.putExtra("action_code", 1002);
        startActivityForResult(startIntent, OPERATE_REQUEST_CODE);
    }
}
