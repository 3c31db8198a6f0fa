package com.zalrino.lisspeaking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.ForGetPasswrodUtil;
import com.zalrino.lisspeaking.util.FormatTools;
import com.zalrino.lisspeaking.util.ResolutionUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码界面
 */
public class ResetpasswordActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = "ResetpasswordActivity";

    private ImageView back_iv; //返回按钮
    private TextView time_tv, title_tv, code_error_tv;
    private Button verification_bt, ascertain_bt; //验证码按钮,确定按钮
    private RelativeLayout top_bg;
    private EditText phone_verification_et, resetpassword_et, resetpassword2_et, username_et; //短信验证码,新密码,确认密码,电话号码
    private ArrayList<NameValuePair> nameValuePair;
    private MyProgressDialog dialog;
    /**
     * Loop flag for mThread. The handler clears it when the countdown ends or a reset fails, which
     * lets the running thread leave its loop. The verification button sets it back to true before
     * starting a new thread.
     */
    private boolean istime = true; //用来判断遍历是否进行
    /**
     * Seconds left in the countdown. mThread decrements it once per second, the verification
     * button click resets it to 60, and the handler reads it to draw the label.
     */
    private int mtime = 60; //遍历的秒数
    private LinearLayout phone_code_ll;

    /**
     * Image code from the previous screen, passed unchanged to Sendmessage. It stays "" only if
     * reading the Intent throws; a missing extra yields null.
     */
    private String servicmcode = ""; //接收上一界面传递过来的值(用户输入的图片验证码)

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_reset_password);
        time_tv = (TextView) findViewById(R.id.time_tv);
        title_tv = (TextView) findViewById(R.id.title_tv);
        code_error_tv = (TextView) findViewById(R.id.code_error_tv);
        top_bg = (RelativeLayout) findViewById(R.id.top_bg);
        phone_verification_et = (EditText) findViewById(R.id.phone_verification_et);
        resetpassword_et = (EditText) findViewById(R.id.resetpassword_et);
        resetpassword2_et = (EditText) findViewById(R.id.resetpassword2_et);
        username_et = (EditText) findViewById(R.id.username_et);
        verification_bt = (Button) findViewById(R.id.verification_bt);
        ascertain_bt = (Button) findViewById(R.id.ascertain_bt);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        phone_code_ll = (LinearLayout) findViewById(R.id.phone_code_ll);
        // Built with mHandler, which is already set because field initializers run when the
        // activity is constructed. The same is true of the null initializer on
        // passwordRecoveryUtil further down, so this assignment is not overwritten.
        passwordRecoveryUtil = new ForGetPasswrodUtil(mHandler);

        back_iv.setOnClickListener(this);
        verification_bt.setOnClickListener(this);
        ascertain_bt.setOnClickListener(this);

        phone_verification_et.setFocusable(true);
        phone_verification_et.requestFocus();

        try {
            Intent intent = getIntent();
            servicmcode = intent.getStringExtra("servicmcode");
            String username = intent.getStringExtra("username");
            username_et.setText(username);
        } catch (Exception e) {
            Log.e("bbbbbbbbbb", "mcode=" + servicmcode);
        }
        //开始倒计时
        mThread mt = new mThread();
        mt.start();
        // Runs after every findViewById above, because it resizes those views.
        adaptivePage();
    }

    /**
     * 布局自适应
     */
    private void adaptivePage() {
        int mwidth = ResolutionUtil.screenWidth;
        int mheight = ResolutionUtil.screenHeight;
        // Text sizes scale with screen height against a 1280 px base. A 1280 px screen gives 40
        // and 45; a 1920 px screen gives 60 and 67, since 67.5 is truncated.
        int textsize = (int) (40 * mheight / 1280f) ;
        int textsize2 = (int) (45 * mheight / 1280f) ;
        // Multiplies the view heights below. A field on a 1280 px screen gets 0.043*1280*1.5 = 82
        // px, or 55 px when Screen_size is above 6.0 and mdensity becomes 1.
        float mdensity = 1.5f;
        if (ResolutionUtil.Screen_size > 6.0) { //平板
            mdensity = 1;
        }
        // Each cast assumes the view's parent is a LinearLayout; a different parent in the layout
        // file would throw ClassCastException here.
        LinearLayout.LayoutParams ascertain_bt_Params = (LinearLayout.LayoutParams) ascertain_bt.getLayoutParams();
        // On a 720 px wide, 1280 px high screen the side margins are 60 px (0.08375*720 = 60.3)
        // and the top margin is 40 px.
        ascertain_bt_Params.setMargins((int) (mwidth * 0.08375), (int) (mheight * 0.03125), (int) (mwidth * 0.08375), 0);
        ascertain_bt_Params.height = (int) (mheight * 0.068f);
        ascertain_bt.setLayoutParams(ascertain_bt_Params);

        LinearLayout.LayoutParams username_et_Params = (LinearLayout.LayoutParams) username_et.getLayoutParams();
        username_et_Params.setMargins((int) (mwidth * 0.08375), (int) (mheight * 0.03125), (int) (mwidth * 0.08375), 0);
        username_et_Params.height = (int) (mheight * 0.043 * mdensity);
        username_et.setLayoutParams(username_et_Params);

        LinearLayout.LayoutParams resetpassword_et_Params = (LinearLayout.LayoutParams) resetpassword_et.getLayoutParams();
        resetpassword_et_Params.setMargins((int) (mwidth * 0.08375), (int) (mheight * 0.03125), (int) (mwidth * 0.08375), 0);
        resetpassword_et_Params.height = (int) (mheight * 0.043 * mdensity);
        resetpassword_et.setLayoutParams(resetpassword_et_Params);

        LinearLayout.LayoutParams resetpassword2_et_Params = (LinearLayout.LayoutParams) resetpassword2_et.getLayoutParams();
        resetpassword2_et_Params.setMargins((int) (mwidth * 0.08375), (int) (mheight * 0.03125), (int) (mwidth * 0.08375), 0);
        resetpassword2_et_Params.height = (int) (mheight * 0.043 * mdensity);
        resetpassword2_et.setLayoutParams(resetpassword2_et_Params);

        LinearLayout.LayoutParams phone_code_ll_Params = (LinearLayout.LayoutParams) phone_code_ll.getLayoutParams();
        phone_code_ll_Params.setMargins((int) (mwidth * 0.08375), (int) (mheight * 0.03125), (int) (mwidth * 0.08375), 0);
        phone_code_ll.setLayoutParams(phone_code_ll_Params);

        LinearLayout.LayoutParams phone_verification_et_Params = (LinearLayout.LayoutParams) phone_verification_et.getLayoutParams();
        phone_verification_et_Params.height = (int) (mheight * 0.043 * mdensity);
        // On a 720 px wide screen the code field is 270 px wide, leaving room in the row for
        // verification_bt or time_tv.
        phone_verification_et_Params.width = (int) (mwidth * 0.375);
        phone_verification_et.setLayoutParams(phone_verification_et_Params);

        LinearLayout.LayoutParams verification_bt_Params = (LinearLayout.LayoutParams) verification_bt.getLayoutParams();
        verification_bt_Params.setMargins((int) (mwidth * 0.0125), 0, 0, 0);
        verification_bt_Params.height = (int) (mheight * 0.048 * mdensity);
        verification_bt.setLayoutParams(verification_bt_Params);

        LinearLayout.LayoutParams time_tv_Params = (LinearLayout.LayoutParams) time_tv.getLayoutParams();
        time_tv_Params.setMargins((int) (mwidth * 0.0125), 0, 0, 0);
        time_tv_Params.height = (int) (mheight * 0.043 * mdensity);
        // 0.125*720 = 90 px; the countdown label and verification_bt take turns showing in the
        // same row.
        time_tv_Params.width = (int) (mwidth * 0.125);
        time_tv.setLayoutParams(time_tv_Params);

        // Changed in place without setLayoutParams; because this runs in onCreate, the first
        // measure pass still picks it up.
        top_bg.getLayoutParams().height = (int) (mheight * 0.046875 * mdensity);

        RelativeLayout.LayoutParams backiv_Params = (RelativeLayout.LayoutParams) back_iv.getLayoutParams();
        backiv_Params.setMargins((int) (mwidth * 0.0115), (int) (mheight * 0.00681), 0, 0);
        // Width and height both come from screen width, so the back icon stays square.
        backiv_Params.height = (int) (mwidth * 0.05625 * mdensity);
        backiv_Params.width = (int) (mwidth * 0.05625 * mdensity);
        back_iv.setLayoutParams(backiv_Params);

        // COMPLEX_UNIT_PX makes these sizes raw pixels, which matches the pixel math above rather
        // than sp scaling.
        time_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        phone_verification_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        resetpassword_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        resetpassword2_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        username_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        verification_bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * mheight / 1280f));
        ascertain_bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize2);
        code_error_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25 * mheight / 1280f));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.verification_bt:
                // Requests an SMS for the phone number in username_et, then restarts the
                // countdown. The button is visible only after a countdown has ended or a reset has
                // failed, and both cases have already cleared istime, so the old thread has
                // exited.
                passwordRecoveryUtil.Sendmessage(username_et.getText().toString().trim(), servicmcode);
                // Must be set before the new thread starts, or its while loop would exit at once.
                istime = true;
                mtime = 60;
                //获取验证码之后,改变其内部状态
                phone_verification_et.setEnabled(true);
                phone_verification_et.setFocusable(true);
                phone_verification_et.requestFocus();
                mThread mt = new mThread();
                mt.start();
                break;
            case R.id.ascertain_bt:
                // Checks run in order: first password empty, then its length, then confirmation
                // empty, its length, and a match. Focus moves to the field that failed.
                String pwd = resetpassword_et.getText().toString().trim();
                String pwd2 = resetpassword2_et.getText().toString().trim();
                if (pwd.equals("")) {
                    resetpassword_et.setFocusable(true);
                    resetpassword_et.requestFocus();
                    Toast_Util.ToastString(getApplicationContext(), "输入密码为空");
                } else if (pwd.length() < 6 || pwd.length() > 16) {
                    resetpassword_et.setFocusable(true);
                    resetpassword_et.requestFocus();
                    Toast_Util.ToastString(getApplicationContext(), "密码长度应在6~16位");
                } else {
                    if (pwd2.equals("")) {
                        resetpassword2_et.setFocusable(true);
                        resetpassword2_et.requestFocus();
                        Toast_Util.ToastString(getApplicationContext(), "输入确认密码为空");
                    } else if (pwd2.length() < 6 || pwd2.length() > 16) {
                        resetpassword2_et.setFocusable(true);
                        resetpassword2_et.requestFocus();
                        Toast_Util.ToastString(getApplicationContext(), "确认密码长度应在6~16位");
                    } else if (!pwd.equals(pwd2)) {
                        resetpassword2_et.setFocusable(true);
                        resetpassword2_et.requestFocus();
                        Toast_Util.ToastString(getApplicationContext(), "输入两次密码不一致");
                    } else {
                        // pwd2 equals pwd here, so either could be sent; the SMS code is read
                        // inside updatepasswrod.
                        updatepasswrod(username_et.getText().toString().trim(), pwd2);
                    }
                }
                break;
            default:
                break;
        }
    }

    //点击发送验证码进行遍历,设置遍历该次数
    class mThread extends Thread {
        public void run() {
            super.run();
            while (istime) {
                if (mtime != 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                    try {
                        // An interrupt is ignored and the countdown carries on.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    mtime--;
                } else {
                    Message msg = new Message();
                    msg.what = -1;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs on the UI
     * thread. It handles three codes: 0 is a countdown tick, -1 is the end of the countdown, and 2
     * is the server reply posted by updatepasswrod.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // End of countdown: the resend button replaces the timer and the code field is
                // locked. If six digits were already typed, the error text is hidden again and
                // both password fields are enabled.
                case -1:
                    istime = false;
                    code_error_tv.setVisibility(View.VISIBLE);
                    time_tv.setVisibility(View.GONE);
                    verification_bt.setVisibility(View.VISIBLE);
                    phone_verification_et.setEnabled(false);
                    if (isCodeTyped()) {
                        code_error_tv.setVisibility(View.GONE);
                        phone_verification_et.setEnabled(false);
                        resetpassword_et.setEnabled(true);
                        resetpassword2_et.setEnabled(true);
                        resetpassword_et.setFocusable(true);
                    }
                    break;
                // A tick shows, for example, "60秒". Once a full code is typed the code field locks
                // and the password fields unlock; this check repeats on every tick.
                case 0:
                    time_tv.setText(mtime + "秒");
                    verification_bt.setVisibility(View.GONE);
                    time_tv.setVisibility(View.VISIBLE);
                    code_error_tv.setVisibility(View.GONE);
                    if (isCodeTyped()) {
                        phone_verification_et.setEnabled(false);
                        resetpassword_et.setEnabled(true);
                        resetpassword2_et.setEnabled(true);
                        resetpassword_et.setFocusable(true);
                    }
                    break;
                // "Success" is compared as the string "false"; any other value counts as success.
                // A missing key or non-JSON body throws JSONException, which is caught, and the
                // dialog is dismissed.
                case 2:
                    String json = msg.getData().getString("jsonString");
                    try {
                        JSONObject jsonobject = new JSONObject(json);
                        if (jsonobject.getString("Success").equals("false")) {
                            Toast_Util.ToastString(getApplicationContext(), "密码修改失败！请重新修改");
                            phone_verification_et.setText("");
                            resetpassword_et.setText("");
                            resetpassword2_et.setText("");
                            // Clears the inputs and stops the countdown; the thread exits at its
                            // next loop check, and the resend button becomes available.
                            istime = false;
                            time_tv.setVisibility(View.GONE);
                            verification_bt.setVisibility(View.VISIBLE);
                            phone_verification_et.setEnabled(false);
                        } else {
                            Toast_Util.ToastString(getApplicationContext(), "密码修改成功！");
                            // On success the user returns to LoginActivity and this screen is
                            // closed.
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        disMissDialog();
                    }
                    // Also reached after the catch block; the repeat call does nothing because
                    // disMissDialog checks isShowing.
                    disMissDialog();
                    break;
            }
        }

        ;
    };

    /**
     * 短信验证码(6位数字)已输入完整; 是否正确由服务端在修改密码时校验
     */
    private boolean isCodeTyped() {
        // True only for exactly six digits after trim. "123456" passes, while "12345", "1234567"
        // and "12a456" fail. Correctness of the code itself is left to the server.
        return phone_verification_et.getText().toString().trim().matches("\\d{6}");
    }

    FormatTools ft = new FormatTools();

    /**
     * Assigned in onCreate. This null initializer runs earlier, at construction, so it does not
     * undo that assignment.
     */
    private ForGetPasswrodUtil passwordRecoveryUtil = null;

    /**
     * 功	能：修改密码
     */
    private void updatepasswrod(String username, String password) {
        // A fresh list is built on each call, so fields from an earlier attempt are not carried
        // over.
        nameValuePair = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserName", username);
            jsonObject.put("Password", password);
            jsonObject.put("MessageCode", phone_verification_et.getText().toString().trim());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The form body has three fields: type picks the action, and Data carries the JSON object
        // above as a string.
        nameValuePair.add(new BasicNameValuePair("type", "ChangePassword"));
        nameValuePair.add(new BasicNameValuePair("GUID", "123456789"));
        nameValuePair.add(new BasicNameValuePair("Data", jsonObject.toString()));
        // Shown before sending, so the non-cancelable dialog covers the whole request.
        Loading();
        RequestParams params = new RequestParams();
        params.addBodyParameter(nameValuePair);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                Configure.USERLOGINURL,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("ResetpasswordActivity", "aaaaaaaaaaaaaaaa==" + responseInfo.result);
                        String result = responseInfo.result;
                        Log.e("ResetpasswordActivity", "result==" + result);
                        Message msg = new Message();
                        // Hands the raw body to handler case 2, which parses it and reacts on the
                        // UI thread.
                        msg.what = 2;
                        msg.getData().putString("jsonString", result);
                        mHandler.sendMessage(msg);
                        disMissDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("ResetpasswordActivity", "error==" + msg);
                        disMissDialog();
                    }
                });
    }

    /**
     * 功	能：加载显示
     */
    private void Loading() {
        // A new dialog is made on each call. setCancelable(false) stops the back key from closing
        // it, so it goes away only through disMissDialog.
        dialog = new MyProgressDialog(this, "修改密码中...");
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * 功	能：消除加载动画
     */
    private void disMissDialog() {
        // The null check covers calls made before Loading has ever run.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
