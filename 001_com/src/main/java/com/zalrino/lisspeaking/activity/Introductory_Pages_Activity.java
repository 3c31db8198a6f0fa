/*
 * Shows a five-page swipeable introduction once, with a row of radio-button dots kept in step with
 * the pager, then opens the login screen. onCreate goes straight to login when the preference
 * saved by the start button is already set. Swiping checks the matching dot, and checking a dot
 * selects its page. The dot listener also shows the animated start button on the last page only.
 * Button and dot sizes are derived from the screen dimensions in ResolutionUtil.
 */
package com.zalrino.lisspeaking.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.util.FormatTools;
import com.zalrino.lisspeaking.util.ResolutionUtil;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍页面（第一次登陆时推荐介绍）
 * */
@SuppressLint("ShowToast")
public class Introductory_Pages_Activity extends BaseActivity {
	/*
	 * ViewPager类用于左右滑动切换图片
	 */
	private ViewPager viewPager;
	/**
	 * Holds one inflated page per drawable, built once in initViews and reused by the adapter for
	 * both add and remove.
	 */
	private List<View> viewList = new ArrayList<View>();
	private LayoutInflater inflater;
	/** 添加图片的id资源到数组 */
	private final int[] iconIds = { R.drawable.page1, R.drawable.page2,
			R.drawable.page3, R.drawable.page4, R.drawable.page5 };

	private float mdensity;
	private int mheight;
	private int mwidth;

	private Button immediately_experience;
	/**
	 * Index of the current page, updated on each page change and read by the pager's click
	 * listener.
	 */
	private int itme = 0;
	FormatTools ft = new FormatTools();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 已看过介绍页，直接进入登录页
		if (SharedPreferencesUtil.getIntroductory()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			// Returning skips the layout work for an activity that is already finishing.
			return;
		}
		// Must come before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_introductory_pages);
		initViews();
	}

	private void initViews() {
		mwidth = ResolutionUtil.screenWidth;
		mheight = ResolutionUtil.screenHeight;
		// Larger screens use 1.0 and smaller ones 1.5; the factor scales the start button at the
		// end of this method.
		if (ResolutionUtil.Screen_size > 6) {
			mdensity = 1.0f;
		} else {
			mdensity = 1.5f;
		}
		inflater = LayoutInflater.from(Introductory_Pages_Activity.this);
		immediately_experience = (Button) findViewById(R.id.immediately_experience_bt);
		/**
		 * 调整小圆点的
		 * */
		int padding_1 = (int) (0.025 * mwidth);
		// With a 1080 px width these are 27 and 10 px; the first dot gets the smaller right
		// padding, and later dots get 27 px on each side.
		int padding_2 = (int) (0.01 * mwidth);

		viewPager = (ViewPager) findViewById(R.id.testViewPager);
		final RadioGroup dotGroupButton = (RadioGroup) findViewById(R.id.dotGroupButton);
		/** 准备使用viewpager，把图片添加到View当中 */
		for (int i = 0; i < iconIds.length; i++) {
			View itemView = inflater.inflate(R.layout.pager_item, null);
			itemView.setBackgroundDrawable(ft.bitmapBackground(
					getApplicationContext(), iconIds[i]));
			final RadioButton dotButton = new RadioButton(this);
			// The id and the tag both equal the page index, and dots are added in page order, so
			// child position, id, tag and page number all match.
			dotButton.setId(i); // 赋予id
			dotButton.setLayoutParams(new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
			if (i == iconIds.length) {
				dotButton.setPadding(0, padding_1, 0, padding_1);
			} else if (i == 0) {
				dotButton.setPadding(padding_1, padding_1, padding_2, padding_1);
			} else {
				dotButton.setPadding(padding_1, padding_1, padding_1, padding_1);
			}
			dotButton.setButtonDrawable(R.drawable.dot_bg);
			dotButton.setTag(i);
			// 对dot进行监听，选中状态时显示所属的view
			dotButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								viewPager.setCurrentItem((Integer) dotButton
										.getTag()); // 当点击时，把此view显示出来，即setCurrentItem

								// Only the last index shows the button with start_anim; other
								// pages make it INVISIBLE, which keeps its space in the layout.
								if ((Integer) dotButton.getTag() == iconIds.length - 1) {

									Animation animation = AnimationUtils
											.loadAnimation(
													getApplicationContext(),
													R.anim.start_anim);
									immediately_experience
											.setVisibility(View.VISIBLE);
									immediately_experience
											.startAnimation(animation);
								} else {
									immediately_experience
											.setVisibility(View.INVISIBLE);
								}

							}
						}
					});
			dotGroupButton.addView(dotButton);
			// Checks the dot with id 0, so the first page is marked current.
			dotGroupButton.check(0);
			viewList.add(itemView);
		}

		immediately_experience.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存是否第一次登录
				SharedPreferencesUtil.saveIntroductory();
				// 体验完毕后，点击进入登录页
				Intent intent = new Intent(Introductory_Pages_Activity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}

		});
		// PagerAdapter
		// 先从findViewById获得viewPager，然后设置好PagerAdapter，这样就可以实现PaperView滑动
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View v, Object obj) {
				// The adapter returns the page view itself as its key, so an identity comparison
				// is enough.
				return v == obj;
			}

			@Override
			public void destroyItem(View v, int position, Object obj) {
				((ViewPager) v).removeView(viewList.get(position));
			}

			@Override
			public Object instantiateItem(View v, int position) {
				((ViewPager) v).addView(viewList.get(position));
				return viewList.get(position);
			}

			@Override
			public int getCount() {
				// Matches the size of viewList, since one view was added per drawable.
				return iconIds.length;
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Checking the dot runs its listener, so a swipe also shows or hides the start button,
			// not just a dot tap.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) dotGroupButton.getChildAt(position))
						.setChecked(true); // 选中一个dot

				itme = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

		viewPager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("itme-------", "itme=" + itme);

				if (itme == 4) {
					Toast.makeText(getApplicationContext(), "lalalal",
							Toast.LENGTH_LONG).show();
				}

			}

		});

		// The cast needs the button's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams immediately_experience_Params = (RelativeLayout.LayoutParams) immediately_experience
				.getLayoutParams();
		// On a small 1080 x 1920 screen the height is 1920 × 0.064 × 1.5 = 184 px and the width is
		// 1080 × 0.35 × 1.5 = 567 px.
		immediately_experience_Params.height = (int) ((mheight * 0.064) * mdensity);
		immediately_experience_Params.width = (int) ((mwidth * 0.35) * mdensity);
		immediately_experience.setLayoutParams(immediately_experience_Params);
	}
}
