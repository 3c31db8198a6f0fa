/*
 * Hosts three content pages in a swipeable pager, each page being the window of a child activity
 * run by a LocalActivityManager, while a TabHost whose tabs all point at an empty activity serves
 * only as the bottom tab bar. Swiping a page selects the matching tab, and selecting a tab calls
 * first, middle or the C branch, which move the pager and rebuild that page through updatePage.
 * Which activities fill pages one and two depends on whether the stored user role is "12". The
 * pager, adapter, page list, manager, tab host and badge view live in static fields, which the
 * public static updatePage and updatecount methods work on, so onCreate must have run before they
 * are called.
 */
package com.zalrino.lisspeaking.activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.download.DownloadManager;
import com.zalrino.lisspeaking.download.DownloadService;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.widgets.My_ViewPager;
import com.zalrino.percent.support.PercentRelativeLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 导航界面mainactivity 底部三个导航Tab切换的时候通过 ViewPager 动态加载对应的
 * view
 */
public class ViewPager_MainActivtiy extends BaseActivity {
	private String TAG = "ViewPager_MainActivtiy";

	/** ViewPager 每页的集合 */
	static LinkedList<View> listViews = null;
	/**
	 * Set to the newest instance in onCreate and cleared in onDestroy only while it still points
	 * at the instance being destroyed; updatePage builds its intents from it.
	 */
	static Context context = null;
	/** 控制作业栏目新消息提醒的显示 */
	static int mcount = 0;
	/** manager 管理整个 LocalActivityManager 类 */
	static LocalActivityManager manager = null;
	/** This instance's own manager, which a newer instance's static manager does not replace. */
	private LocalActivityManager pageManager;
	/** 整个APP 用来切换3个Tab的 */
	static TabHost tabHost = null;
	private ImageView iView1, iView2, iView3;
	private AutoAdapterPage aap;
	Intent i1 = null, i2 = null, i3 = null;
	private static My_ViewPager mpager = null;
	private static MyPageAdapter mpa = null;
	/** 三个Tab的标题 */
	private TextView tvTab1, tvTab2, tvTab3;
	/**
	 * The new-work badge inside the second tab's indicator, static so updatecount can show or hide
	 * it.
	 */
	static TextView newwork2;
	/** 点击退出时 如果存在下载 停止下载 */
	public static boolean isstopdownload = true;
	private DownloadManager downloadManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_main);
		context = this;
		downloadManager =DownloadService.getDownloadManager(context);// 工具类 管理下载的
		/**
		 * 点击退出时 如果存在下载 停止下载
		 */
		isstopdownload = true;
		// The list is static and outlives an instance, so a new instance empties it instead of
		// adding three more pages after old ones.
		if (listViews == null) {
			listViews = new LinkedList<View>();
		} else {
			listViews.clear();
		}
		mpager = (My_ViewPager) findViewById(R.id.viewpager);// 滑动切换的view
		aap = new AutoAdapterPage(this);// 适配屏幕工具类
		PercentRelativeLayout tabIndicator1 = (PercentRelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = (TextView) tabIndicator1.findViewById(R.id.tv_title);
		tvTab1.setTextColor(Color.parseColor("#2ECABF"));
		iView1 = (ImageView) tabIndicator1.findViewById(R.id.tabimage);
		iView1.setBackgroundResource(R.drawable.exercise_true);
		PercentRelativeLayout tabIndicator2 = (PercentRelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = (TextView) tabIndicator2.findViewById(R.id.tv_title);
		newwork2 = (TextView) tabIndicator2.findViewById(R.id.new_work_tv);
		iView2 = (ImageView) tabIndicator2.findViewById(R.id.tabimage);
		iView2.setBackgroundResource(R.drawable.work_false);

		PercentRelativeLayout tabIndicator3 = (PercentRelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = (TextView) tabIndicator3.findViewById(R.id.tv_title);
		tvTab3.setText("我");
		iView3 = (ImageView) tabIndicator3.findViewById(R.id.tabimage);
		iView3.setBackgroundResource(R.drawable.me_false);

		// Registered in the shared session under this key so other code can look the instance up.
		Session.getSession().put("ViewPager_MainActivtiy",
				ViewPager_MainActivtiy.this);

		// Single-activity mode is on; the static field and this instance's field take the same
		// manager, and onDestroy destroys pageManager so an instance only tears down its own
		// children. dispatchCreate must run before getView starts any activity.
		manager = pageManager = new LocalActivityManager(ViewPager_MainActivtiy.this, true);
		manager.dispatchCreate(savedInstanceState);
		//判断是否为老师，是老师，作业栏目为布置作业
		try {
			// A role of "12" gets the assign-homework activity for page two; any exception while
			// reading the role falls back to the student pages.
			if(SharedPreferencesUtil.GetUserRole().equals("12")){
				i1 = new Intent(context,UnitDownloadActivity.class);// 学案栏目
				i2 = new Intent(context,AssginHomeWorkActivity.class);
			}else{
				i1 = new Intent(context, UnitDownloadActivity.class);
				i2 = new Intent(context, StudentWorkRecordaActivity.class);
			}
		} catch (Exception e) {
			i1 = new Intent(context,
					UnitDownloadActivity.class);// 学案栏目
			i2 = new Intent(context,
					StudentWorkRecordaActivity.class);
		}

		// Page order is fixed as A, B, C at indexes 0, 1, 2; the tab tags and every updatePage
		// call use the same ids and indexes.
		listViews.add(getView("A", i1));
		listViews.add(getView("B", i2));
		i3 = new Intent(context, PersonalCenterActivity.class);// 我的栏目个人中心栏目
		listViews.add(getView("C", i3));

		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		// Tabs whose content is an intent need this manager, which is why setup is called with it
		// after the plain setup.
		tabHost.setup(manager);
//		判断是否为老师，是老师，文字显示为题库和布置作业
		try {
			if (SharedPreferencesUtil.GetUserRole().equals("12")) {
				tvTab1.setText("题 库 ");
			} else {
				tvTab1.setText("练 习 ");
			}

			if (SharedPreferencesUtil.GetUserRole().equals("12")) {
				tvTab2.setText("布置作业");
				newwork2.setVisibility(View.GONE);
			} else {		
					tvTab2.setText("作 业");	
				// A student with an empty stored relation ID gets no badge.
				if (SharedPreferencesUtil.GetRelationID().equals("")) {
					newwork2.setVisibility(View.GONE);
				} else {
					updatecount();
				}
			}
		} catch (Exception e) {
			tvTab1.setText("练 习 ");
			tvTab2.setText("作 业");
		}

		/**
		 * 添加了3个tab的title和view tab的tag 用来加载整个viewpager的切换 tab的view在此处主要是灌入子view的
		 * 真正意义传进来个没用的intent这个意图工具
		 */

		final Intent intent = new Intent(context, EmptyActivity.class);
		// Every tab shows the same empty activity; the visible content is the pager page, and the
		// tab tags match the page ids so the listener can route by tag.
		TabSpec A = tabHost.newTabSpec("A")
				.setIndicator(tabIndicator1).setContent(intent);
		TabSpec B = tabHost.newTabSpec("B")
				.setIndicator(tabIndicator2).setContent(intent);
		TabSpec C = tabHost.newTabSpec("C")
				.setIndicator(tabIndicator3).setContent(intent);
		tabHost.addTab(A);
		tabHost.addTab(B);
		tabHost.addTab(C);

		mpa = new MyPageAdapter(listViews);
		mpager.setAdapter(mpa);
		mpager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Swiping to a page selects the tab at the same index, which runs the tab listener
				// below and so also rebuilds that page.
				tabHost.setCurrentTab(position);
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		//获取Intent来判断具体跳入哪个页面
		try {
			// An Activity extra of "ExerciseActivity" opens on the homework page; any other value
			// or no extra opens on page A. This runs before the tab listener is set, so the first
			// selection goes only through first or middle.
			String activtiy = getIntent().getStringExtra("Activity");
			if (activtiy != null && activtiy.equals("ExerciseActivity")) {
				middle();
			} else {
				first();
			}
		} catch (Exception e) {

		}
// Tab点击切换 对应的切换各个栏目 加载子view
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Popups held in static fields of the two work-record activities are dismissed
				// before any tab switch.
				if(TeacherWorkRecordaActivity.versions !=null){
					TeacherWorkRecordaActivity.versions.dismiss();
				}
				if(StudentWorkRecordaActivity.versions !=null){
					StudentWorkRecordaActivity.versions.dismiss();
				}
				if ("A".equals(tabId)) {
					first();
				}
				if("B".equals(tabId)){
					middle();
				}
// 我的栏目直接切换不做判断
				if ("C".equals(tabId)) {
					// The personal page is rebuilt and highlighted with no role or relation check.
					mpager.setCurrentItem(2);
					updatePage(2, "C", PersonalCenterActivity.class);

					iView1.setBackgroundResource(R.drawable.exercise_false);
					iView2.setBackgroundResource(R.drawable.work_false);
					iView3.setBackgroundResource(R.drawable.me_true);

					tvTab1.setTextColor(Color.parseColor("#5B5B5B"));
					tvTab2.setTextColor(Color.parseColor("#5B5B5B"));
					tvTab3.setTextColor(Color.parseColor("#2ECABF"));
				}

			}
		});

	}
	/**学案栏目*/
	private void first() {
		mpager.setCurrentItem(0);
		// Rebuilds page 0 with a fresh UnitDownloadActivity and highlights tab A.
		updatePage(0, "A", UnitDownloadActivity.class);
		iView1.setBackgroundResource(R.drawable.exercise_true);
		iView2.setBackgroundResource(R.drawable.work_false);
		iView3.setBackgroundResource(R.drawable.me_false);

		tvTab1.setTextColor(Color.parseColor("#2ECABF"));
		tvTab2.setTextColor(Color.parseColor("#5B5B5B"));
		tvTab3.setTextColor(Color.parseColor("#5B5B5B"));
	}
	/**作业栏目*/
	private void middle() {
		// Page two opens at once only for a teacher, or for a student whose user ID equals the
		// self ID and who has a relation ID; otherwise the teacher relation is requested from the
		// server, whose reply moves the pager later. The tab styling below runs in every case,
		// even when the pager stays put, and any exception only skips the switch.
		try {
			if (SharedPreferencesUtil.GetUserRole().equals("12")) {
				mpager.setCurrentItem(1);
				updatePage(1, "B", AssginHomeWorkActivity.class);
				newwork2.setVisibility(View.GONE);
			} else {
				if (SharedPreferencesUtil.GetUserID().equals(
						SharedPreferencesUtil.GetSelfID())
						&& !SharedPreferencesUtil.GetRelationID().equals("")) {
					mpager.setCurrentItem(1);
					updatePage(1, "B", StudentWorkRecordaActivity.class);
				} else {
					GetTeaRelation();	
					newwork2.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {

		}

		iView1.setBackgroundResource(R.drawable.exercise_false);
		iView2.setBackgroundResource(R.drawable.work_true);
		iView3.setBackgroundResource(R.drawable.me_false);

		tvTab1.setTextColor(Color.parseColor("#5B5B5B"));
		tvTab2.setTextColor(Color.parseColor("#2ECABF"));
		tvTab3.setTextColor(Color.parseColor("#5B5B5B"));

	}
	/** 通过 LocalActivityManager 方法加载进来一个 Activity */
	private static View getView(String id, Intent intent) {
		// Starts the intent in the static manager under the given id and returns that activity's
		// window decor view, which becomes a pager page.
		return manager.startActivity(id, intent).getDecorView();
	}

	public static void updatecount(){
		// mcount decides the badge alone: above zero shows it, zero or less hides it.
		if (mcount > 0) {
			newwork2.setVisibility(View.VISIBLE);
		} else {
			newwork2.setVisibility(View.GONE);
		}
	}
	public static void updatePage(int i, String tab, Class activity) {
		
		// Replaces the view at index i with a freshly started activity's view;
		// notifyDataSetChanged then makes the adapter report every page as changed so the pager
		// rebuilds them. The null check covers calls made before any onCreate built the list.
		if (listViews != null) {
			Intent pageIntent = new Intent(context, activity);
			listViews.set(i, getView(tab, pageIntent));
			mpa.setsize(listViews);
			mpa.notifyDataSetChanged();
		}
	
		try {
		// The badge stays hidden for a teacher or a student with no relation ID; otherwise mcount
		// decides it.
		if(SharedPreferencesUtil.GetUserRole().equals("12")||(SharedPreferencesUtil.GetRelationID().equals(""))){
			newwork2.setVisibility(View.GONE);
		}else{
			updatecount();
		}		
		} catch (Exception e) {
		}
	
	}

	public static void updatePage(int i, String tab, Class activity,
			String TaskID, String title,int unitid) {
		
		
		if (listViews != null) {
			Intent pageIntent = new Intent(context, activity);
			pageIntent.putExtra("TaskID", TaskID);
			pageIntent.putExtra("Title", title);
			// The unit id is passed as a string, so 7 becomes "7".
			pageIntent.putExtra("unitId", unitid+"");

			listViews.set(i, getView(tab, pageIntent));

			mpa.setsize(listViews);
			mpa.notifyDataSetChanged();
		}
		
		
		try {
		if(SharedPreferencesUtil.GetUserRole().equals("12")||(SharedPreferencesUtil.GetRelationID().equals(""))){
			newwork2.setVisibility(View.GONE);
		}else{
			updatecount();
		}		
		} catch (Exception e) {
		}
	
	}

	public static void updatePage(int i)
	{
		// Only moves the pager; the page keeps its current view.
		mpager.setCurrentItem(i);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results go to the PersonalCenterActivity stored in the session under this key, so one
		// must be registered before a result arrives.
		PersonalCenterActivity pca = (PersonalCenterActivity) Session
				.getSession().get("PersonalCenterActivity");
		pca.My_ActivityResult(requestCode, resultCode, data);

	}

	/**
	 * PagerAdapter 适配器 数据变化时强制重新加载子view
	 * 
	 */
	private class MyPageAdapter extends PagerAdapter {
		private List<View> list;
		/**
		 * Number of upcoming getItemPosition calls that should still answer POSITION_NONE.
		 */
		private int mChildCount = 0;

		private MyPageAdapter(List<View> list) {
			this.list = list;
		}

		public void destroyItem(View view, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) view);
			pViewPager.removeView(list.get(position));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return list.size();
		}

		public void setsize(List<View> mlist) {
			list = mlist;
		}

		public Object instantiateItem(View view, int position) {
			ViewPager pViewPager = ((ViewPager) view);
			try {
				// Removing before adding keeps an already attached view from being added twice; an
				// exception from addView is swallowed and the view is still returned as the page
				// key, which isViewFromObject matches by identity.
				pViewPager.removeView(list.get(position));
				pViewPager.addView(list.get(position));
			} catch (Exception e) {
			}
			return list.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to restore.
			return null;
		}

		public void startUpdate(View container) {
		}

		public void notifyDataSetChanged() {
			// With three pages, the next three getItemPosition queries answer POSITION_NONE, so
			// the pager destroys and re-creates each page; later queries get the default answer.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG,"==============退出停止下载isstopdownload========="+isstopdownload);
		// isstopdownload is reset to true in every onCreate, so downloads stop on destroy unless
		// other code cleared the flag; a database error while stopping is only logged.
		if (isstopdownload) {
			try {
				downloadManager.stopAllDownload();
				Log.e(TAG,"==============退出停止下载OK=========");
			} catch (DbException e1) {
				Log.e(TAG,"==============退出停止下载错误========="+e1);
				e1.printStackTrace();
			}
		}
		
		// The activities this screen's pages host are destroyed with it.
		pageManager.dispatchDestroy(isFinishing());
		// The static view references are released so they do not keep this destroyed activity's
		// views alive, unless a newer instance has already taken them over.
		if (context == this) {
			context=null;
			tabHost.removeAllViews();
			listViews.clear();
			mpager.removeAllViews();
		}
	}
	
	private void GetTeaRelation(){
		RequestParams params = new RequestParams();
		// The current user ID is posted as SelfID.
		params.addBodyParameter("SelfID", SharedPreferencesUtil.GetUserID());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.GetTeaRelation, params,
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
						Log.e("获取老师关系",
								"aaaaaaaaaaaaaaaa==" + responseInfo.result);
						try {
							// The data field is parsed as a nested object; a missing key or bad
							// JSON lands in the catch and shows the same bind-teacher toast as a
							// network failure.
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String data = jsonObject.getString("data");
							if(data!=null){
								JSONObject jsonObject2 = new JSONObject(data);
								String RelationID = jsonObject2.getString("ID");
								Log.e("获取老师关系", "RelationID==" + RelationID);
								// The badge is refreshed here, before the relation values below
								// are saved.
								updatecount();
								// Message is saved as the remove-relation value and OtherID,
								// SelfID and ID as the relation, then the pager moves to a rebuilt
								// page two.
								SharedPreferencesUtil
								.saveISRemoveRelation(jsonObject2
										.getString("Message"));
						SharedPreferencesUtil
								.saveRelationID(
										jsonObject2.getString("OtherID"),
										jsonObject2.getString("SelfID"),
										jsonObject2.getString("ID"));
						mpager.setCurrentItem(1);
						updatePage(1, "B", StudentWorkRecordaActivity.class);
							}else{
								Toast_Util.ToastString(getApplicationContext(), "请先绑定老师");
							}
							
						} catch (Exception e) {
							Toast_Util.ToastString(getApplicationContext(), "请先绑定老师");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast_Util.ToastString(getApplicationContext(), "请先绑定老师");
					}
				});
	}
}
