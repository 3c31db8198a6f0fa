/*
 * Fills a grid with courses. Each cell shows a grade-and-volume label and a cover image loaded by
 * xUtils BitmapUtils with a fade-in. Cells use the usual convertView recycling, so the text and
 * the cover are set again on each getView call. Tapping a cover saves the course's grade and
 * volume to preferences, stops all downloads, and ends SelectCourseActivity through the weak
 * reference. It then starts the main pager activity. A shared 2000 ms guard ignores repeat taps.
 * setEditionDatas must be called before the grid asks for items, since it sets both the list and
 * the inflater.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.activity.SelectCourseActivity;
import com.zalrino.lisspeaking.activity.ViewPager_MainActivtiy;
import com.zalrino.lisspeaking.data.CourseInfo;
import com.zalrino.lisspeaking.download.DownloadManager;
import com.zalrino.lisspeaking.download.DownloadService;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.BitmapHelp;
import com.zalrino.lisspeaking.util.FormatTools;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.widgets.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.DbException;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;

public class CourseGridViewAdapter extends LisSpeakingBaseAdapter {
	FormatTools ft = new FormatTools();
	private LayoutInflater inflater;
	private List<CourseInfo> mcourseInfos;
	private Context context;
	private DownloadManager downloadManager;

	private ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);
	private AutoAdapterPage aap = new AutoAdapterPage();
	/**
	 * Indexed by the numeric grade string: grade "3" picks the entry at index 3. A grade outside
	 * 0–9 throws ArrayIndexOutOfBoundsException, and a non-numeric one throws
	 * NumberFormatException.
	 */
	private String[] number = { "零", "一", "二", "三", "四", "五", "六", "七", "八",
			"九", };
	// 创建一个弱引用
	WeakReference<SelectCourseActivity> mActivity;
	public BitmapUtils bitmapUtils;
	private int mtime = 2000;
	/**
	 * Time of the last accepted tap. It is one field for the whole adapter, so the guard covers
	 * taps on any cell, not one cell at a time. It starts at 0, so the first tap always passes.
	 */
	long onclickTime = 0;

	public CourseGridViewAdapter(SelectCourseActivity activity) {
		// Only the application context is kept. The inflater, the download manager and
		// startActivity all use it, which is why the intent below needs FLAG_ACTIVITY_NEW_TASK.
		this.context = activity.getApplicationContext();
		downloadManager = DownloadService.getDownloadManager(context);
		// 创建一个弱引用
		mActivity = new WeakReference<SelectCourseActivity>(activity);
		// Sets defaults on the BitmapUtils from BitmapHelp. The default cover shows while loading
		// and on failure, and RGB_565 uses 2 bytes per pixel with no alpha.
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_cover);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_cover);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	/**
	 * Also creates the inflater, so getView can't inflate before this call.
	 */
	public void setEditionDatas(List<CourseInfo> list) {
		this.mcourseInfos = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		Log.e(">>>>>>>>>>>>>>>>", "kkkkkkkkkk==" + mcourseInfos.size());
		return mcourseInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mcourseInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CourseInfo cInfo = mcourseInfos.get(position);
		final GridHolder holder;
		// Text and cover are set on every call, so a recycled view shows the course at its new
		// position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gridview_course, null);
			holder = new GridHolder();
			holder.m_image = (ImageView) convertView.findViewById(R.id.m_image);
			holder.grade_tv = (TextView) convertView
					.findViewById(R.id.grade_tv);
			aap.SetViewAdapter(holder.m_image, 0.2f, 0.26f,
					false, 0, 0.01f, 0, 0);
			aap.SetTextSize(holder.grade_tv, 35);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		if (cInfo != null) {
			String bookreel = "";
			// Volume code "A" gives the first label and "B" the second; any other value, blank
			// included, gives the third. For example, grade "3" with "A" shows the index-3
			// numeral, the grade suffix, then the first label.
			if (cInfo.getBookReel().trim().equals("A")) {
				bookreel = "上册";
			} else if (cInfo.getBookReel().trim().equals("B")) {
				bookreel = "下册";
			} else {
				bookreel = "全册";
			}
			holder.grade_tv.setText(number[Integer.parseInt(cInfo
					.getGrade())] + "年级" + bookreel);
		}
		if (cInfo.getCourseCover() != null){
			// 利用bitmapUtils加载图片
			try {
				String url = cInfo.getCourseCover();
				// Encodes the URL to GB2312 bytes and decodes it back. Per the Java charset rules,
				// characters GB2312 can't encode come back as '?'.
				url =new String(url.getBytes("GB2312"), "GB2312");
				bitmapUtils.display(holder.m_image, url,
						new CustomBitmapLoadCallBack(holder));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		holder.m_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps less than 2000 ms apart count as one. A tap at 11500 after one accepted at
				// 10000 differs by 1500 and is ignored; a tap at 12001 is accepted.
				if ((System.currentTimeMillis() - onclickTime) > mtime) {
					onclickTime = System.currentTimeMillis();
					// The label text saved here is the displayed text of this course.
					SharedPreferencesUtil.savegrade_bookreelToPreferences(
							cInfo.getGrade().trim(), cInfo.getBookReel()
									.trim(), holder.grade_tv.getText()
									.toString().trim());
					Log.e("-------------------", "getGradegetGradegetGrade=" + SharedPreferencesUtil.GetGrade());
					Log.e("-------------------", "GetBook_ReelGetBook_Reel="+ SharedPreferencesUtil.GetBook_Reel());
					try {
						// Downloads are stopped before the course changes. A DbException is only
						// printed, and navigation goes on.
						downloadManager.stopAllDownload();
					} catch (DbException e) {
						e.printStackTrace();
					}
					// 销毁前一个页面
					mActivity.get().exitactivity("SelectCourseActivity");
					// 跳转到主页面
					Intent intent = new Intent(context,
							ViewPager_MainActivtiy.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					// The selection activity is finished after the main activity is started, so
					// the task is not left empty in between.
					mActivity.get().finish();
				}
			}
		});
		return convertView;
	}

	private class GridHolder {

		ImageView m_image;
		TextView grade_tv;
		RoundImageView roundcourseimage;
	}

	/**
	 * Fades from transparent to the loaded bitmap over 1500 ms instead of swapping it in at once.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(1500);
	}

	/**
	 * Routes each finished cover load through fadeInDisplay. onLoading is empty, so no progress is
	 * shown.
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		private final GridHolder holder;

		public CustomBitmapLoadCallBack(GridHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}
	}
}
