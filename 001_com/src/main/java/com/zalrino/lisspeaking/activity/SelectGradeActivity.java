/*
 * Lets the user pick a grade from a grid and type a class name, then asks the server to bind the
 * current user to a teacher under that class. On creation it reads the teacher id from the
 * launching intent, loads the grade list over HTTP, and scales the views. Confirm checks the grade
 * plus class name for emptiness, length, special characters and duplicates in
 * BinDingTeacherActivity.class_list, then posts the binding. When the server reports success, it
 * closes BinDingTeacherActivity and this screen, then either opens course selection or updates
 * text views held in the Session. It also refreshes the stored relation data in preferences. A
 * progress dialog covers the binding request, and each request callback dismisses it.
 */
package com.zalrino.lisspeaking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.GradeAdapter;
import com.zalrino.lisspeaking.application.MyApplication;
import com.zalrino.lisspeaking.data.GradeInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择年级界面
 */
public class SelectGradeActivity extends BaseActivity {
    private String TAG = "SelectGradeActivity";
    @ViewInject(R.id.back_tv)
    TextView back_tv;
    @ViewInject(R.id.grade_tv)
    TextView grade_tv;
    @ViewInject(R.id.grade_gv)
    GridView grade_gv;
    @ViewInject(R.id.class_tv)
    TextView class_tv;
    @ViewInject(R.id.class_et)
    EditText class_et;
    @ViewInject(R.id.confirm_binding_bt)
    Button confirm_binding_bt;
    private GradeAdapter gcadapter;
    List<GradeInfo> grade_list = new ArrayList<>();
    /**
     * Static grade selection read by confirm: an empty string means no grade is chosen, and
     * otherwise it is put in front of the typed class text.
     */
    public static String grade = "";
    private AutoAdapterPage aap = new AutoAdapterPage();
    private MyProgressDialog dialog;
    /**
     * Comes from the "teacherid" intent extra and is sent as OtherID in the binding request.
     */
    private String teacherid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the layout has an
        // EditText.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_selectgrade);
        ViewUtils.inject(this);
        this.teacherid = this.getIntent().getStringExtra("teacherid");
        Log.e(this.TAG, "====teacherid=" + this.teacherid);
        this.inti();
    }

    private void inti() {
        // The grade request is asynchronous, so the grid is filled later by its callback, after
        // the scaling calls below have run.
        this.getallgrade();
        this.aap.SetSquareViewAdpater(this.back_tv, 0.0625f, true);
        this.aap.SetViewAdapter(this.class_et, 0.068f, 0, false);
        this.aap.SetViewAdapter(this.confirm_binding_bt, 0.068f, 0, false);
        this.aap.SetTextSize(this.grade_tv, 45);
        this.aap.SetTextSize(this.class_tv, 45);
        this.aap.SetTextSize(this.class_et, 40);
        this.aap.SetTextSize(this.confirm_binding_bt, 40);
    }


    @OnClick({R.id.back_tv})
    private void back_tv(View v) {
        this.finish();
    }

    @OnClick({R.id.confirm_binding_bt})
    private void confirm_binding_bt(View v) {
        // Set when any existing class has the same name, which blocks the binding request.
        boolean classcunzai = false;
        // For example, grade "三年级" and typed "2班" give "三年级2班", which is the name checked for
        // duplicates and sent to the server.
        String classname = SelectGradeActivity.grade + this.class_et.getText().toString().trim();
        if (SelectGradeActivity.grade.equals("")) {
            Toast_Util.ToastString(this.getApplicationContext(), "请选择年级");
        } else if( this.class_et.getText().toString().trim().equals("")){
            Toast_Util.ToastString(this.getApplicationContext(), "请输入班级！");
        }else if(this.class_et.getText().toString().trim().length() > 5){
            Toast_Util.ToastString(this.getApplicationContext(), "班级名称过长,请输入5个字以内的班级名称！");
        }else if (classname.equals(format(classname))){
            // The scan runs over every entry without stopping, so a toast is shown for each match.
            for (int i = 0; i < BinDingTeacherActivity.class_list.size(); i++) {
                if (BinDingTeacherActivity.class_list.get(i).getClassName().equals(classname)) {
                    Toast_Util.ToastString(this.getApplicationContext(), classname + "该班级已存在不需要添加。");
                    classcunzai = true;
                }
            }
            if (!classcunzai) {
                this.bindingteacher(classname);
            }
        }else{
            Toast_Util.ToastString(this.getApplicationContext(), "班级名称不能有特殊符号");
        }
    }


    /**
     * Removes every character listed in the bracket class, which holds ASCII and full-width
     * punctuation, and also the space and the letters a, m and p from "& amp;". For example, "3班!"
     * becomes "3班", and "3 班" also becomes "3班".
     */
    public String format(String name) {
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]";
        return name.replaceAll(regEx, "");
    }

    /**
     * Sends a GET with no parameters. If "Success" is true, the grid shows the list parsed from
     * "data"; otherwise six fixed grade entries are appended to the current list.
     */
    private void getallgrade() {
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, Configure.GetGradeList, null, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.e(SelectGradeActivity.this.TAG, "get_allgrade_result==" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("Success");
                    Gson gson = new Gson();
                    if (success) {
                        // Replaces the list reference, so the new adapter is built on the parsed
                        // list rather than the initial empty one.
                        SelectGradeActivity.this.grade_list = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<GradeInfo>>() {
                        }.getType());
                        SelectGradeActivity.this.gcadapter = new GradeAdapter(SelectGradeActivity.this.getApplicationContext(), SelectGradeActivity.this.grade_list);
                        SelectGradeActivity.this.grade_gv.setAdapter(SelectGradeActivity.this.gcadapter);
                    } else {
                        // Fall back to a fixed list of grades one to six
                        GradeInfo grade1 = new GradeInfo();
                        GradeInfo grade2 = new GradeInfo();
                        GradeInfo grade3 = new GradeInfo();
                        GradeInfo grade4 = new GradeInfo();
                        GradeInfo grade5 = new GradeInfo();
                        GradeInfo grade6 = new GradeInfo();

                        grade1.setGradeName("一年级");
                        grade2.setGradeName("二年级");
                        grade3.setGradeName("三年级");
                        grade4.setGradeName("四年级");
                        grade5.setGradeName("五年级");
                        grade6.setGradeName("六年级");
                        SelectGradeActivity.this.grade_list.add(grade1);
                        SelectGradeActivity.this.grade_list.add(grade2);
                        SelectGradeActivity.this.grade_list.add(grade3);
                        SelectGradeActivity.this.grade_list.add(grade4);
                        SelectGradeActivity.this.grade_list.add(grade5);
                        SelectGradeActivity.this.grade_list.add(grade6);
                        SelectGradeActivity.this.gcadapter = new GradeAdapter(SelectGradeActivity.this.getApplicationContext(), SelectGradeActivity.this.grade_list);
                        SelectGradeActivity.this.grade_gv.setAdapter(SelectGradeActivity.this.gcadapter);
                    }
                } catch (Exception e) {
                }
                // Runs after the try/catch whatever the outcome. This request never calls Loading,
                // so dialog may be null here, which disMissDialog allows.
                SelectGradeActivity.this.disMissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(SelectGradeActivity.this.TAG, "get_allgrade_error==" + msg);
                SelectGradeActivity.this.disMissDialog();
            }
        });

    }

    /**
     * Shows the progress dialog first; both callbacks dismiss it. Besides the user id, teacher id
     * and class name, it always sends an empty Message and ClassID, IsNeedSure "on" and
     * RelationType "1".
     */
    private void bindingteacher(String classname) {
        Log.e(this.TAG, "GetUserID=" + SharedPreferencesUtil.GetUserID());
        Log.e(this.TAG, "teacherInfo=" + this.teacherid);
        Log.e(this.TAG, "classname=" + classname);
        this.Loading();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SelfID", SharedPreferencesUtil.GetUserID());
        params.addBodyParameter("OtherID", this.teacherid);
        params.addBodyParameter("Message", "");
        params.addBodyParameter("ClassID", "");
        params.addBodyParameter("ClassName", classname);
        params.addBodyParameter("IsNeedSure", "on");
        params.addBodyParameter("RelationType", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Configure.AddRelation, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(SelectGradeActivity.this.TAG, "aaaaaaaaaaaaaaaa==" + responseInfo.result);
                // Removes every backslash before parsing, so escaped quotes become plain ones; for
                // example {\"Success\":true} becomes {"Success":true}.
                String result = responseInfo.result.replaceAll("\\\\", "");
                Log.e(SelectGradeActivity.this.TAG, "result==" + result);
                SelectGradeActivity.this.getbindingresult(result);
                SelectGradeActivity.this.disMissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(SelectGradeActivity.this.TAG, "error==" + msg);
                SelectGradeActivity.this.disMissDialog();
            }
        });
    }

    /**
     * An empty or null result shows a network error toast. A JSON body is read for "Success", and
     * the toast text is taken from "data" on success or from "message" on failure.
     */
    private void getbindingresult(String result) {
        if (result != null && result.length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean success = jsonObject.getBoolean("Success");

                if (success) {
                    MyApplication app = (MyApplication) this.getApplication();
                    Log.e(this.TAG, "activities.size:" + app.activities.size());
                    // Compares each tracked activity's full class name against
                    // BinDingTeacherActivity. finish() only requests that an activity close, so
                    // the rest of this method still runs after a match.
                    for (Activity act : app.activities) {
                        if (act.getClass().getName().equals("com.zalrino.lisspeaking.activity.BinDingTeacherActivity")) {
                            act.finish();
                            this.finish();
                        }
                    }

                    // In "identity" mode the flow continues to course selection. Otherwise the
                    // Session entries "3_title" and "3_content" are cast to TextView and set to
                    // the unbind label and the teacher's truename.
                    if (BinDingTeacherActivity.model != null && BinDingTeacherActivity.model.equals("identity")) {
                        Intent intent = new Intent(this, SelectCourseActivity.class);
                        this.startActivity(intent);
                    } else {
                        Session session = Session.getSession();
                        ((TextView) session.get("3_title")).setText("解除绑定老师");
                        ((TextView) session.get("3_content")).setText(BinDingTeacherActivity.truename);
                    }


                    // This request is asynchronous, so its callback may write preferences after
                    // this screen has already finished.
                    this.GetTeaRelation();
                    String message = jsonObject.getString("data");
                    Toast_Util.ToastString(this.getApplicationContext(), message);
                    this.finish();
                } else {
                    String message = jsonObject.getString("message");
                    Toast_Util.ToastString(this.getApplicationContext(), message);
                }
            } catch (Exception e) {
                Log.e(this.TAG, "ssssssssssssssssssss=" + e);
            }
        } else {
            Toast_Util.ToastString(this.getApplicationContext(), "网络连接错误");
        }

    }

    /**
     * Each call creates a new dialog and overwrites the field. Being non-cancelable, it cannot be
     * dismissed by the back key while the request runs.
     */
    private void Loading() {
        this.dialog = new MyProgressDialog(this, "搜索中...");
        this.dialog.show();
        this.dialog.setCancelable(false);
    }

    /**
     * Does nothing when no dialog was created or it is already gone, so callbacks can call it
     * unconditionally.
     */
    private void disMissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

    }


    /**
     * Posts only SelfID. The "data" field is a JSON string that is parsed a second time. Its
     * Message is saved as the remove-relation flag, and its OtherID, SelfID and ID are saved as
     * the relation ids.
     */
    private void GetTeaRelation() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("SelfID", SharedPreferencesUtil.GetUserID());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Configure.GetTeaRelation, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("获取老师关系", "aaaaaaaaaaaaaaaa==" + responseInfo.result);

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String data = jsonObject.getString("data");
                    if (data != null){
                        JSONObject jsonObject2 = new JSONObject(data);
                        SharedPreferencesUtil.saveISRemoveRelation(jsonObject2.getString("Message"));
                        SharedPreferencesUtil.saveRelationID(jsonObject2.getString("OtherID"), jsonObject2.getString("SelfID"), jsonObject2.getString("ID"));
                    }
                } catch (Exception e) {
                    Log.e("222222222222222", "--------------" + e);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Only the timeout message produces a toast; other failures are ignored.
                if (msg.equals("java.net.SocketTimeoutException")) {
                    Toast_Util.ToastString(SelectGradeActivity.this.getApplicationContext(), "网络连接超时");
                 }
               }
        });
    }
}
