/*
 * Builds the rows of the personal-center list and routes a tap on a row to a screen chosen by that
 * row's current title text. Each row pairs a title from the list with a content string and an icon
 * at the same index. Some taps switch the main pager's page and hide the hosting
 * PersonalCenterActivity, others start an activity from the application context, and several first
 * check for network access. The unbind row fetches the bound teacher's name over HTTP when it is
 * first built. After a confirm dialog, that row posts a request to remove the teacher relation; on
 * success it rewrites the row's title and content in place, so the next tap on it follows the bind
 * branch.
 */
package com.zalrino.lisspeaking.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.activity.BaseActivity;
import com.zalrino.lisspeaking.activity.BinDingTeacherActivity;
import com.zalrino.lisspeaking.activity.ConcernMe_Activity;
import com.zalrino.lisspeaking.activity.ExerciseRecordActivity;
import com.zalrino.lisspeaking.activity.FeedBackActivity;
import com.zalrino.lisspeaking.activity.PersonalCenterActivity;
import com.zalrino.lisspeaking.activity.SelectCourseActivity;
import com.zalrino.lisspeaking.activity.StudentWorkRecordaActivity;
import com.zalrino.lisspeaking.activity.SysSetingActivity;
import com.zalrino.lisspeaking.activity.TeacherWorkRecordaActivity;
import com.zalrino.lisspeaking.activity.UpdateUserInfo;
import com.zalrino.lisspeaking.activity.ViewPager_MainActivtiy;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.ResolutionUtil;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.UpdataVersionDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PersonalCenterAdapter extends LisSpeakingBaseAdapter {
	private Context mcontext;
	private LayoutInflater inflater;
	/**
	 * content and titleimage are both indexed by row position alongside titile_list; each needs at
	 * least as many entries as the title list, or building a row at a higher position throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] content;
	private int[] titleimage;

	private List<String> titile_list = new ArrayList<String>();

	private AutoAdapterPage aap = new AutoAdapterPage();

	private class GridHolder {
		public TextView title, content;
		public RelativeLayout item_rl;
		public ImageView image, rightarrow_iv;
	}

	/**
	 * Holds each row's view by position once it is inflated; later getView calls for that position
	 * return the stored view and its holder and ignore convertView, so row text written later,
	 * such as by RemoveRelation, survives scrolling.
	 */
	HashMap<Integer, View> imap = new HashMap<Integer, View>();
	/**
	 * Weak reference to the hosting activity, used for Hidden(), the version dialog and the unbind
	 * dialog, while the adapter itself keeps only the application context.
	 */
	WeakReference<PersonalCenterActivity> mActivity;

	public PersonalCenterAdapter(PersonalCenterActivity activity,
                                 int[] mimage, List<String> mtitile_list, String[] mcontent) {
		mActivity = new WeakReference<PersonalCenterActivity>(activity);
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, which
		// is why every startActivity call here adds it.
		this.mcontext = activity.getApplicationContext();
		inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titile_list = mtitile_list;
		this.content = mcontent;
		this.titleimage = mimage;
	}

	@Override
	public int getCount() {
		return titile_list.size();
	}

	@Override
	public Object getItem(int position) {
		return titile_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		GridHolder hodler;
		if (imap.get(position) == null) {
			// Text size in pixels, scaled from a 1280-pixel-high reference screen; for example, a
			// 1920-pixel-high screen gives 40 * 1920 / 1280 = 60.
			int textsize = (int) (40.0F * ResolutionUtil.screenHeight / 1280.0F);
			view = inflater.inflate(R.layout.item_personcenter, null);
			hodler = new GridHolder();
			hodler.title = (TextView) view
					.findViewById(R.id.item_personlcenter_title);
			hodler.image = (ImageView) view
					.findViewById(R.id.item_personlcenter_iv);

			hodler.rightarrow_iv = (ImageView) view
					.findViewById(R.id.rightarrow_iv);
			hodler.content = (TextView) view
					.findViewById(R.id.content_tv);
			hodler.item_rl = (RelativeLayout) view
					.findViewById(R.id.item_rl);

			// Registers the title and content views in the shared Session under one-based keys, so
			// position 0 stores "1_title" and "1_content".
			Session session = Session.getSession();
			session.put((position + 1) + "_title", hodler.title);
			session.put((position + 1) + "_content", hodler.content);

			imap.put(position, view);
			hodler.title.setText(titile_list.get(position));
			hodler.content.setText(content[position]);

			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so textsize is applied as raw pixels.
			hodler.title.setTextSize(0, textsize);
			hodler.content.setTextSize(0, textsize);

			hodler.image.setBackgroundResource(titleimage[position]);
			// Only the unbind row fetches a name; until that request succeeds, the content keeps
			// content[position].
			if(hodler.title.getText().toString().equals("解除绑定老师")){
				getTeacherName(hodler.content);
			}
			// Sizing runs only when the row is first inflated, since a cached row already carries
			// it.
			aap.SetViewAdapter(hodler.item_rl, 0.081F, 0, false,
					0, 0.0081F, 0, 0);
			aap.SetViewAdapter(hodler.content, 0, 0.4F, false);
			aap.SetSquareViewAdpater(hodler.image,
					0.05F, true);
			aap.SetSquareViewAdpater(hodler.rightarrow_iv,
					0.037F, true);
			view.setTag(hodler);
		} else {
			view = imap.get(position);
			hodler = (GridHolder) view.getTag();
		}

		// The listener is reattached on every call, whether or not the row is cached; it reads the
		// title at tap time, so a title changed after unbinding selects a different branch.
		final GridHolder clickHolder = hodler;
		hodler.item_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView title = clickHolder.title;
				// Each branch matches the displayed title text exactly, and a title that matches
				// none does nothing.
				if (title.getText().equals("课本选择")) {
					if (!NetWorkHelper.IsHaveInternet(mcontext)) {
						Toast_Util.ToastString(mcontext, R.string.no_network);
					} else {
						Intent intent = new Intent(mcontext,
								SelectCourseActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("activity", "PersonalCenterAdapter");
						mcontext.startActivity(intent);
					}

				} else if (title.getText().equals("练习记录")||title.getText().equals("题库浏览记录")) {
					// Pager-based branches swap page 2 to the given activity class and then hide
					// the hosting activity through the weak reference.
					ViewPager_MainActivtiy.updatePage(2, "C",
							ExerciseRecordActivity.class);
					mActivity.get().Hidden();
				} else if (title.getText().equals("关注我")) {
					if (!NetWorkHelper.IsHaveInternet(mcontext)) {
						Toast_Util.ToastString(mcontext, R.string.no_network);
					} else {
						Intent intent = new Intent(mcontext,
								ConcernMe_Activity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mcontext.startActivity(intent);
					}
				} else if (title.getText().equals("布置作业记录")) {
					if (!NetWorkHelper.IsHaveInternet(mcontext)) {
						Toast_Util.ToastString(mcontext, R.string.no_network);
					} else {
						ViewPager_MainActivtiy.updatePage(2, "C",
								TeacherWorkRecordaActivity.class);
						mActivity.get().Hidden();
					}
				} else if (title.getText().equals("作业记录")) {
					ViewPager_MainActivtiy.updatePage(2, "C",
							StudentWorkRecordaActivity.class);
					mActivity.get().Hidden();
				} else if (title.getText().equals("绑定老师")) {
					Intent intent = new Intent(mcontext,
							BinDingTeacherActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mcontext.startActivity(intent);
				} else if (title.getText().equals("解除绑定老师")) {
					if (!NetWorkHelper.IsHaveInternet(mcontext)) {
						Toast_Util.ToastString(mcontext, R.string.no_network);
					} else {
						// An unset or empty stored value allows unbinding and opens the confirm
						// dialog; any other value shows a no-permission toast instead.
						String RemoveRelation=SharedPreferencesUtil.getISRemoveRelation();
					    if(RemoveRelation==null){
					    	Dialog_Removbinding(clickHolder.title,clickHolder.content,null);
						}else{
							if(RemoveRelation.equals("")){
								Dialog_Removbinding(clickHolder.title,clickHolder.content,null);
							}else{
								Toast_Util.ToastString(mcontext, "没有解绑老师的权限！");
							}
						}
						
					}
				} else if (title.getText().equals("账号管理")) {
					ViewPager_MainActivtiy.updatePage(2, "C",
							UpdateUserInfo.class);
					mActivity.get().Hidden();
				} else if (title.getText().equals("反馈意见")) {
					ViewPager_MainActivtiy.updatePage(2, "C",
							FeedBackActivity.class);
					mActivity.get().Hidden();
				} else if (title.getText().equals("更新版本")) {
					if (!NetWorkHelper.IsHaveInternet(mcontext)) {
						Toast_Util.ToastString(mcontext, R.string.no_network);
					} else {
						// A version check runs only when no download marker is stored or the
						// marker equals this adapter's tag; any other stored value shows a toast
						// instead.
						if(SharedPreferencesUtil.getversiondata_isdownload()==null){
							UpdataVersionDialog uvd = new UpdataVersionDialog(
									"PersonalCenterAdapter", mActivity.get(), null);
							uvd.Check_APPVersion(true);
						}else  if(SharedPreferencesUtil.getversiondata_isdownload().equals("PersonalCenterAdapter")){
							UpdataVersionDialog uvd = new UpdataVersionDialog(
									"PersonalCenterAdapter", mActivity.get(), null);
							uvd.Check_APPVersion(true);
						}else{
							Toast_Util.ToastString(mcontext, "正在下载更新,请稍后...");
						}
					}

				} else if (title.getText().equals("系统设置")) {
					Intent intent = new Intent(mcontext,
							SysSetingActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mcontext.startActivity(intent);
				}
			}
		});

		return view;
	}
	
	
	/**
	 * Shows the custom unbind dialog. With a null prompt_content the confirm button calls
	 * RemoveRelation; a non-null one replaces the tip text and makes confirm log out through
	 * BaseActivity.loginout. Both calls in onClick pass null.
	 */
	private void Dialog_Removbinding(final TextView titleView,final TextView contentView,final String prompt_content) {
		final AlertDialog dlg = new AlertDialog.Builder(mActivity.get())
				.create();
		// show() comes before setContentView so the custom layout replaces the content the
		// AlertDialog installs when it is shown.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_removebinding);
		TextView textView_tips = (TextView) window
				.findViewById(R.id.textView_tips);
		Button button_confirm = (Button) window
				.findViewById(R.id.button_confirm);
		Button button_cancel = (Button) window.findViewById(R.id.button_cancel);
		
		if(prompt_content != null){
			textView_tips.setText(prompt_content);
		}

		button_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(prompt_content != null){
					BaseActivity ab = new BaseActivity();
					ab.loginout(true,mActivity.get());
				}else{
					RemoveRelation(titleView,contentView);
				}
				// The dialog closes right after the request is sent; the result arrives later in
				// RemoveRelation's callback.
				dlg.dismiss();
				
			}
		});

		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dlg != null) {
					dlg.dismiss();
				}

			}
		});

	}

		/**
		 * Posts the stored RelationID to Configure.RemoveRelation. A response whose Success is
		 * true turns the row into the bind row and clears the saved relation; a false flag, an
		 * unparsable body or a transport failure each show a failure toast.
		 */
		private void RemoveRelation(final TextView titleView,final TextView contentView) {
			RequestParams params = new RequestParams();
			Log.e("=============================", "===="+SharedPreferencesUtil.GetRelationID());
			params.addBodyParameter("RelationID",SharedPreferencesUtil.GetRelationID());
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Configure.RemoveRelation,
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.e("解除绑定老师关系", "aaaaaaaaaaaaaaaa==" + responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								boolean Success = jsonObject
										.getBoolean("Success");
								if (Success) {
									Toast_Util.ToastString(mcontext, "解除绑定老师成功");
									// Rewriting the cached row's title sends the next tap on it to
									// the bind branch of onClick.
									titleView.setText("绑定老师");
									contentView.setText("");
									// Overwrites the saved relation values with three empty
									// strings.
									SharedPreferencesUtil.saveRelationID("","","");//保存关系ID
								} else {
									Toast_Util.ToastString(mcontext, "解除绑定老师失败");
								}
							} catch (Exception e) {
								Toast_Util.ToastString(mcontext, "解除绑定老师失败");
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.e("----------解除绑定老师失败---------", "-----------------"
									+ msg);
							Toast_Util.ToastString(mcontext, "解除绑定老师失败");
						}
					});
		}
		
		/**
		 * Requests user info for the stored bound-teacher ID, appended directly to
		 * Configure.GetUserInfoByID, and on success shows the data object's TrueName in the given
		 * view. Every failure is ignored, and the view keeps its prior text.
		 */
		private void getTeacherName(final TextView content){
			HttpUtils http = new HttpUtils();
			http.send(
					HttpRequest.HttpMethod.GET,
					Configure.GetUserInfoByID
							+ SharedPreferencesUtil.GetBindingTeacherID(), null,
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
							Log.e("=========",
									"得到老师名称==" + responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								boolean Success = jsonObject
										.getBoolean("Success");
								// data is read before Success is checked, so a response lacking it
								// throws and lands in the empty catch.
								String data = jsonObject.getString("data");
								if (Success) {
									JSONObject jsonObject2=new JSONObject(data);
									content.setText(jsonObject2.getString("TrueName"));
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}

}
