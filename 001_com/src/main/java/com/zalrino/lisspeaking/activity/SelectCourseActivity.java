/*
 * Lets the user pick a textbook edition and shows that edition's course units in a grid. The
 * edition list lives in the shared static Configure.EditionList, and the pop-up menu mirrors it by
 * index; if the list is empty on creation it is fetched from the server and filtered by
 * Configure.ParentID. After the views are sized, refresh_bt chooses an edition by user role: role
 * "12" reuses the edition saved in preferences or falls back to the first one, and any other role
 * gets the edition whose name contains "自主练习". getcoourseinfo then posts the EditionID and fills
 * the grid, or shows the failure layout, whose refresh button runs the same path again.
 */
package com.zalrino.lisspeaking.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.CourseGridViewAdapter;
import com.zalrino.lisspeaking.data.CourseInfo;
import com.zalrino.lisspeaking.data.EditionData;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.zalrino.lisspeaking.widgets.PopMenu;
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
 * 选择课程
 */
public class SelectCourseActivity extends BaseActivity {

    @ViewInject(R.id.spinner_rl)
    RelativeLayout spinner_rl;
    @ViewInject(R.id.back_tv)
    TextView back_tv;
    @ViewInject(R.id.edition_tv)
    TextView edition_tv;
    @ViewInject(R.id.down_arrow_iv)
    ImageView down_arrow_iv;

    @ViewInject(R.id.top_bg)
    RelativeLayout top_bg;

    @ViewInject(R.id.gridView_courses)
    GridView gridView_courses;

    @ViewInject(R.id.connect_Internet_Failed_ll)
    LinearLayout connect_Internet_Failed_ll;
    @ViewInject(R.id.connect_Internet_Failed_tv)
    TextView connect_Internet_Failed_tv;
    @ViewInject(R.id.refresh_bt)
    Button refresh_bt;

    private String TAG = "SelectCourseActivity";
    /**
     * Items are added in the same order as Configure.EditionList, so a menu index doubles as an
     * index into that list.
     */
    private PopMenu versions;
    private CourseGridViewAdapter adapter;
    private List<CourseInfo> courseInfolist = new ArrayList<CourseInfo>();
    private MyProgressDialog dialog;
    private AutoAdapterPage aap = new AutoAdapterPage();
    /**
     * Holds the "activity" intent extra. It stays null when the screen is opened without that
     * extra.
     */
    private String jumpactivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcourse);
        ViewUtils.inject(this);
        versions = new PopMenu();
        // When the list is empty, the request is asynchronous, so the menu is filled later in
        // GetEditionList's success callback.
        if (Configure.EditionList.size() > 0) {
            for (int i = 0; i < Configure.EditionList.size(); i++) {
                versions.addItem(split(Configure.EditionList.get(i)
                        .getEditionName()));
            }
        } else {
            GetEditionList();
        }
        init();
        // 左上角返回按钮是否显示
        try {
            jumpactivity = getIntent().getStringExtra("activity");
        } catch (Exception e) {
        }
        // The null check comes first, so a missing extra hides the back button instead of calling
        // equals on null.
        if (jumpactivity != null
                && jumpactivity.equals("PersonalCenterAdapter")) {
            back_tv.setVisibility(View.VISIBLE);
        } else {
            back_tv.setVisibility(View.GONE);
        }

        versions.setOnItemClickListener(new PopMenu.OnItemClickListener() {

            public void onItemClick(int index) {
                // The ID is turned into a string with + "" because both the preferences and the
                // request parameter take strings.
                String EditionID = Configure.EditionList.get(index).getID()
                        + "";
                edition_tv
                        .setText(split(Configure.EditionList.get(index).getEditionName()));
                // Saving the ID and short name lets refresh_bt restore this choice on later loads
                // through its saved-edition branch.
                SharedPreferencesUtil.saveEditionToPreferences(EditionID, split(Configure.EditionList.get(index).getEditionName()));
                getcoourseinfo(EditionID);
            }
        });
    }

    /**
     * Keeps the text after the last underscore. For example, "A_B_C" gives "C". With no
     * underscore, lastIndexOf returns -1, the start becomes 0, and the whole name is kept.
     */
    private String split(String t) {
        return t.substring(t.lastIndexOf("_") + 1, t.length());
    }

    /**
     * 获取所有版本信息
     */
    private void GetEditionList() {
        HttpUtils http = new HttpUtils();
        // Uses a GET with no parameters. The result only matters the first time, because the
        // success path checks whether EditionList_All is still empty.
        http.send(HttpRequest.HttpMethod.GET, Configure.GetEditionList,
                null,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.e(TAG, "所有版本信息result==" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean Success = jsonObject.getBoolean("Success");
                            Gson gson = new Gson();
                            // The edition selector is shown as soon as a response arrives, even
                            // before Success is checked.
                            spinner_rl.setVisibility(View.VISIBLE);
                            if (Success) {
                                // When EditionList_All is already filled, the response is dropped:
                                // nothing is added to the menu and no refresh is started.
                                if (Configure.EditionList_All.size() == 0) {
                                    Configure.EditionList_All = gson.fromJson(
                                            jsonObject.getString("data"),
                                            new TypeToken<List<EditionData>>() {
                                            }.getType());
                                    // Clearing first keeps the filtered list from holding both old
                                    // and new entries. Only editions whose ParentID matches
                                    // Configure.ParentID are copied in.
                                    Configure.EditionList.clear();
                                    for (int i = 0; i < Configure.EditionList_All
                                            .size(); i++) {
                                        if (Configure.EditionList_All.get(i)
                                                .getParentID() == Configure.ParentID) {
                                            Configure.EditionList
                                                    .add(Configure.EditionList_All
                                                            .get(i));
                                        }
                                    }
                                    for (int i = 0; i < Configure.EditionList
                                            .size(); i++) {
                                        versions.addItem(split(Configure.EditionList
                                                .get(i).getEditionName()));
                                    }
                                    // The list is known now, so this starts the course load. A
                                    // null View is passed because refresh_bt never reads its
                                    // argument.
                                    refresh_bt(null);
                                }
                            }
                        } catch (Exception e) {
                            // This also catches a missing "Success" or "data" key and Gson mapping
                            // errors, and all of them show the failure layout.
                            Log.e(TAG, "---------Exception-----" + e);
                            spinner_rl.setVisibility(View.GONE);
                            connect_Internet_Failed_ll
                                    .setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e(TAG, "get_allgrade_error==" + msg);
                        spinner_rl.setVisibility(View.GONE);
                        connect_Internet_Failed_ll.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void init() {

        aap.SetSquareViewAdpater(back_tv, 0.0625f, true);
        aap.SetSquareViewAdpater(down_arrow_iv, 0.0425f, true);
        aap.SetViewAdapter(spinner_rl, 0, 0.5f, false);
        aap.SetViewAdapter(top_bg, 0.09f, 0, false);
        aap.SetViewAdapter(refresh_bt, 0.08f, 0.52f, false);

        aap.SetTextSize(edition_tv, 45);
        aap.SetTextSize(connect_Internet_Failed_tv, 45);
        aap.SetTextSize(refresh_bt, 45);

        // The first course load starts here. If the edition list was still empty, refresh_bt sends
        // another edition request.
        refresh_bt(null);

    }

    // 选中名称含“自主练习”的版本并加载其课程
    private void isstu() {
        for (int i = 0; i < Configure.EditionList.size(); i++) {
            int t = Configure.EditionList.get(i).getEditionName()
                    .indexOf("自主练习");
            // A match anywhere in the name counts, including at its start, where indexOf returns 0.
            // If no name matches, nothing is selected and no course request is sent.
            if (t >= 0) {
                // The edition is saved the same way as a manual pick, so later refreshes start
                // from a stored value.
                SharedPreferencesUtil.saveEditionToPreferences(Configure.EditionList.get(i).getID() + "", split(Configure.EditionList.get(i).getEditionName()));
                edition_tv.setText(split(Configure.EditionList.get(i).getEditionName()));
                // Removing the background and arrow marks the edition as fixed for this role, and
                // edition() ignores taps from roles other than "12".
                spinner_rl.setBackgroundResource(0);
                down_arrow_iv.setVisibility(View.GONE);
                getcoourseinfo(Configure.EditionList.get(i).getID() + "");
                break;
            }
        }
    }

    // 左上角返回按钮监听
    @OnClick(R.id.back_tv)
    private void back(View v) {
        // Both branches finish. Only an entry from PersonalCenterAdapter first calls
        // ViewPager_MainActivtiy.updatePage with page 2 and PersonalCenterActivity.
        if (jumpactivity.equals("PersonalCenterAdapter")) {
            ViewPager_MainActivtiy.updatePage(2, "C",
                    PersonalCenterActivity.class);
            finish();
        } else {
            finish();
        }
    }

    /**
     * 刷新
     */
    @OnClick(R.id.refresh_bt)
    private void refresh_bt(View v) {
        // With no editions loaded, refreshing fetches them again, and that response calls back
        // into this method once the list is filled.
        if (Configure.EditionList.size() > 0) {
            String role = SharedPreferencesUtil.GetUserRole();
            // Role "12" is the only role that can choose an edition. The same check gates the
            // drop-down in edition().
            if (role.equals("12")) {
                // If no edition has been saved yet, the first one in the list is loaded and
                // stored, so the next refresh takes the else branch.
                if (SharedPreferencesUtil.getEditionID() == null) {
                    getcoourseinfo(Configure.EditionList.get(0).getID() + "");
                    SharedPreferencesUtil.saveEditionToPreferences(Configure
                            .EditionList.get(0).getID()
                            + "", split(Configure.EditionList.get(0).getEditionName()));
                    edition_tv.setText(split(Configure.EditionList.get(0)
                            .getEditionName()));
                } else {
                    edition_tv.setText(SharedPreferencesUtil.getEditionName());
                    getcoourseinfo(SharedPreferencesUtil.getEditionID());
                }
            } else {
                isstu();
            }
        } else {
            GetEditionList();
        }
    }

    @OnClick(R.id.spinner_rl)
    private void edition(View v) {
        String role = SharedPreferencesUtil.GetUserRole();
        if (role.equals("12")) {
            // The menu width is set to the tapped view's width.
            versions.showAsDropDown(v, getApplicationContext(), v.getWidth());
        }
    }

    private void getcoourseinfo(String editionid) {
        // Sends EditionID as a form body field in a POST.
        RequestParams params = new RequestParams();
        params.addBodyParameter("EditionID", editionid);
        // The progress dialog is shown before the request is sent, and both callbacks dismiss it.
        Loading();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Configure.GetUnitListByEdition, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.e(TAG, "result==" + result);
                        analysis_json(result);

                        // The dialog is closed only after parsing, so the grid is already filled
                        // when it disappears.
                        disMissDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e(TAG, "error==" + msg);
                        disMissDialog();
                        // The grid keeps whatever adapter it had before. Only the failure layout
                        // is shown on top.
                        connect_Internet_Failed_ll.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Four cases show the failure layout: Success is false, "data" is missing or the text "null",
     * the list is empty, or an exception is thrown. For example, {"Success":true,"data":null}
     * makes getString return "null", which takes the branch at 324.
     */
    private void analysis_json(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean success = jsonObject.getBoolean("Success");
            if (success) {
                Gson gson = new Gson();
                if (jsonObject.getString("data") != null
                        && !jsonObject.getString("data").equals("null")) {
                    // Each load replaces the list with a new one instead of adding to the old one.
                    courseInfolist = gson.fromJson(jsonObject.getString("data"),
                            new TypeToken<List<CourseInfo>>() {
                            }.getType());
                    // Only a non-empty list hides the failure layout.
                    if (courseInfolist != null && courseInfolist.size() != 0) {
                        Log.e(TAG, "llllllllllllllllllllllllllllllll");
                        connect_Internet_Failed_ll.setVisibility(View.GONE);
                        // A new adapter is built on every successful load, which replaces the
                        // previous grid contents.
                        adapter = new CourseGridViewAdapter(this);
                        adapter.setEditionDatas(courseInfolist);
                        gridView_courses.setAdapter(adapter);
                    } else {
                        connect_Internet_Failed_ll.setVisibility(View.VISIBLE);
                    }
                } else {
                    connect_Internet_Failed_ll.setVisibility(View.VISIBLE);
                }
            } else {
                connect_Internet_Failed_ll.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // A parse error shows the failure view, as the other failed loads do.
            Log.e(TAG, "ssssssssssssssssssss=" + e);
            connect_Internet_Failed_ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载中显示
     */
    private void Loading() {

        // Each call creates a new dialog and overwrites the field, so disMissDialog only reaches
        // the latest one.
        dialog = new MyProgressDialog(this, "加载中...");
        dialog.show();
        // Because the dialog cannot be cancelled, the user cannot leave the loading state until a
        // callback dismisses it.
        dialog.setCancelable(false);
    }

    /**
     * 取消进度条
     */
    private void disMissDialog() {
        // The guard covers a call that comes before any dialog was created or after the dialog is
        // already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
