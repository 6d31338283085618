/*
 * Login screen that posts uid and password to the server's checkLogin endpoint and opens
 * DesktopActivity on success. setUp fills the fields from the saved account and keeps the
 * remember-password setting in step with its checkbox. A click validates the input before posting.
 * A long press posts the same request with no checks at all. Each post rebuilds HOST_LOGIN with a
 * new timestamp and passes it along as the request's url. parseJson acts only on a response whose
 * url equals the current HOST_LOGIN, stores the Person and the file server address, and then moves
 * on.
 */
package cn.brilelix.cloudoa.hf;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.brilelix.cloudoa.hf.common.BaseActivity;
import cn.brilelix.cloudoa.hf.desktop.DesktopActivity;
import cn.brilelix.cloudoa.hf.model.AccountInfo;
import cn.brilelix.cloudoa.hf.model.Person;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via username/password.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity{

    @ViewById
    EditText uid;

    @ViewById
    EditText password;

    @ViewById
    CheckBox rememberPassword;

    @ViewById
    CheckBox useVPN;

    /**
     * Holds the exact URL of the latest login post; it is rebuilt before every request, and
     * parseJson matches against it.
     */
    public String HOST_LOGIN = Global.HOST
            + "/checkLogin?IsAjax=1"
            + Util.getTimestamp();

    @AfterViews
    void setUp() {
        AccountInfo info = AccountInfo.getAccount();
        uid.setText(info.uid);
        password.setText(info.password);
        rememberPassword.setChecked(AccountInfo.rememberPassword());
        // Each toggle is saved right away, not only when a login is attempted.
        rememberPassword.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AccountInfo.rememberPassword(isChecked);
        });
    }

    @Click(R.id.sign_in_button)
    public void attemptLogin(){
        CloudOALog.d("");
            String uidStr     = uid.getText().toString();
            String passwordStr = password.getText().toString();

            // Credentials are saved before the network and empty-field checks, so offline or empty
            // values are saved too.
            if(rememberPassword.isChecked()){
                AccountInfo.saveAccount(uidStr,passwordStr);
            }

            boolean cancel = false;

            View focusView = null;

            //设备是否联网
            if (!Util.isNetworkConnected(this)) {
                showMiddleToast("设备未联网");
                return;
            }

            // The uid check comes after the password check, so when both are empty the uid gets
            // focus and both toasts are shown.
            if (TextUtils.isEmpty(passwordStr)) {
                focusView = password;
                cancel = true;
                showMiddleToast("密码不能为空");
            }

            if (TextUtils.isEmpty(uidStr)) {
                focusView = uid;
                cancel = true;
                showMiddleToast("用户名不能为空");
            }


            if (cancel) {
                // focusView is set whenever cancel is true, so this call has a view to focus.
                focusView.requestFocus();

            } else {
                // Hides the keyboard before the request starts. checkUserPassword shows the same
                // progress bar again.
                Util.hideSoftInput(this);

                showProgressBar(true, "登录中...");


                checkUserPassword();
            }


    }

    void checkUserPassword() {
                //postRequest

                showProgressBar(true, "登录中...");
                CloudOALog.d("");

                try {
                    String uidStr = uid.getText().toString();

                    String passwordStr = password.getText().toString();

                    RequestParams params = new RequestParams();
                    params.put("uid", uidStr);
                    params.put("password", passwordStr);

                    // The timestamp changes the URL on each attempt, and parseJson compares
                    // against this new string.
                    HOST_LOGIN = Global.HOST
                            + "/checkLogin?IsAjax=1"
                            + Util.getTimestamp();

                    postRequest(HOST_LOGIN,
                            params,
                            HOST_LOGIN);
                } catch (Exception e) {
                    e.printStackTrace();
                }


    }

    @LongClick(R.id.sign_in_button)
    void test(){
        showProgressBar(true, "登录中...");

        //postRequest

        RequestParams params = new RequestParams();
        params.put("uid", uid.getText().toString());
        params.put("password", password.getText().toString());

        HOST_LOGIN = Global.HOST
                +"/checkLogin?IsAjax=1"
                +Util.getTimestamp();

        postRequest(HOST_LOGIN,
                params,
                HOST_LOGIN);
    }

    @Override
    public void parseJson(int code, JSONObject response,String url) {
        try {
            // The progress bar is hidden for every response before the url is checked.
            hideProgressBar();




                if(HOST_LOGIN.equals(url)){
                    // optInt gives 0 when status is missing or not a number, so only an explicit 1
                    // counts as success; any other value shows the server's desc.
                    int status = response.optInt("status");
                    if(status == 1) {
                        try {

                            // The whole response is mapped onto Person; if data or downLoadIp is
                            // missing, the JSONException is caught and navigation still goes ahead
                            // with the previous FILE_SERVER.
                            Global.sPerson = gson.fromJson(response.toString(),Person.class);

                            Global.FILE_SERVER = response.getJSONObject("data").getString("downLoadIp");
                            CloudOALog.d("Global.FILE_SERVER = " + Global.FILE_SERVER);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        gotoMain();

                    }else {
                        showMiddleToast(response.optString("desc"));
                    }

                }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Finishing removes the login screen, so back from the desktop does not return to it.
     */
    private void gotoMain(){
        CloudOALog.d("gotoMain");
        startActivity(new Intent(this, DesktopActivity.class));

        finish();
    }
}
