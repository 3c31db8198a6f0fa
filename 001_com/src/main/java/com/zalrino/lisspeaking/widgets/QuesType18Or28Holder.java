/*
 * Builds the view for question types 18 and 28, which shows the question text in a collapsible
 * block above a grid of options. The constructor inflates item_homework_type18or28. initialize
 * wires the shared result views into QuesBaseHolder, then hides the play counters and the result
 * box. setTitleText fills in the text and shrinks it to about one line once it has been laid out.
 * It also makes taps on the title block animate the text height and the arrow between collapsed
 * and expanded. The remaining methods toggle parts, show the judged result and bind a
 * Type18Or28Adapter to the grid.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.Type18Or28Adapter;
import com.lidroid.xutils.BitmapUtils;

public class QuesType18Or28Holder extends QuesBaseHolder {

	private LayoutInflater inflater;
	private BitmapUtils utils;
	private TextView title;
	private ImageView pic;
	private GridView selects;
	private ImageButton playVoice;
	private TextView voiceTimes;
	private ImageView voiceFinish;
	private Type18Or28Adapter adapter;
	private LinearLayout titleLayout;
	private View expandView;

	/**
	 * These line counts and the fraction tiny feed every height below as lineHeight × (lines +
	 * tiny). With a 40 px line the collapsed height is 40 × 1.245 = 49.8, cast to 49.
	 */
	int defaultDescripLine = 1;
	int maxDescripLine = 12;// 如果超行数超过此值时，还是显示此行，之后滚动显示全部内容
	float tiny = 0.245f;// 计算高度时在行数上额外加的行高比例

	public QuesType18Or28Holder(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(context);
		this.utils = new BitmapUtils(context);
		initialize();
	}

	private void initialize() {
		setContainer(inflater.inflate(R.layout.item_homework_type18or28, null));
		setSubIndex((TextView) getContainer().findViewById(R.id.textView_sub_index));
		setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
		setEvaluate((ImageView) getContainer().findViewById(R.id.imageView_right_or_wrong));
		setScore((TextView) getContainer().findViewById(R.id.textView_right_answer));
		playVoice = (ImageButton) getContainer().findViewById(R.id.imageButton_voice);
		voiceTimes = (TextView) getContainer().findViewById(R.id.textView_voice_times);
		voiceFinish = (ImageView) getContainer().findViewById(R.id.imageView_voice_times_finish);
		titleLayout = (LinearLayout) getContainer().findViewById(R.id.description_layout);
		title = (TextView) getContainer().findViewById(R.id.description_view);
		// Held as a plain View; only its visibility and rotation are used.
		expandView = (ImageView) getContainer().findViewById(R.id.expand_view);
		selects = (GridView) getContainer().findViewById(R.id.gridView_selects);
		pic = (ImageView) getContainer().findViewById(R.id.imageView_pic);
		// 设置不显示
		voiceTimes.setVisibility(View.GONE);
		voiceFinish.setVisibility(View.GONE);
		setResultVisibility(false);
	}

	/*
	 * 外部方法
	 */
	// 设置题目标题背景色 ，0：课业的背景色 1：作业的背景色
	public void setTitleLayoutBg(int type) {
		// Any type other than 0, including negative values, gets the homework colour.
		if (type == 0) {
			titleLayout.setBackgroundColor(getContext().getResources().getColor(R.color.exercise_title_color));
		} else {
			titleLayout.setBackgroundColor(getContext().getResources().getColor(R.color.homework_title_color));
		}
	}

	// 从xml加载的标题是否显示
	public void setTitleVisibility(boolean visibility) {
		if (visibility) {
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.GONE);
		}
	}

	public void setTitleText(String content) {
		// Null or empty content does nothing, leaving the old text, height and click listener as
		// they were.
		if (content != null && !content.equals("")) {

			title.setText(content);
			// Posted so that it runs after layout, when getLineCount reflects the wrapped text;
			// read before layout the count is 0.
			title.post(new Runnable() {
				/**
				 * 根据是否超过指定设置的行数，如果超过显示指定行时，出现箭头并能展开，如果不超过，不显示
				 */
				@Override
				public void run() {
					// 判断标签里面的内容显示了多少行
					boolean hasMoreLines = title.getLineCount() > defaultDescripLine;
					// The arrow shows only when the text wraps past defaultDescripLine, that is,
					// at two or more lines.
					expandView.setVisibility(hasMoreLines ? View.VISIBLE : View.GONE);
					// Not laid out (hidden): the height is left as it is.
					if (title.getLineCount() == 0) {
						return;
					}
					// 把textview的高度设置为defaultDescripLine加上tiny行的高度
					title.setHeight((int) (title.getLineHeight() * (defaultDescripLine + tiny)));

				}
			});

			// 箭头点击监听
			getContainer().findViewById(R.id.description_layout).setOnClickListener(
					new View.OnClickListener() {

						// Each setTitleText call installs a new listener whose isExpand starts
						// false, so the first tap after it always expands.
						boolean isExpand;

						@Override
						public void onClick(View v) {
							// The listener sits on the whole title block, so taps work even when
							// the arrow is hidden. For one-line text at 40 px from 49 px,
							// deltaValue = (int)(49.8 − 49) = 0 and nothing moves.
							isExpand = !isExpand;

							// Stops any running height animation, so getHeight below reads the
							// height where that animation left off.
							title.clearAnimation();
							// deltaValue is measured from the current height, so a tap in
							// mid-animation still ends at the right target.
							final int startValue = title.getHeight();
							// 变动高度
							final int deltaValue;
							// 动画时长
							final int durationMillis = 350;

							// 展开
							if (isExpand) {
								// 如果行数超过给定的最大值，展开时只展开最大值大，不能完整显示，然后是滚动条显示，能滚动到底
								if (title.getLineCount() > maxDescripLine) {
									// Expansion is capped at maxDescripLine lines. With a 40 px
									// line height and a start of 49 px, deltaValue = 40 × 12.245
									// − 49 = 440. The rest of the text is reached by scrolling.
									deltaValue = (int) (title.getLineHeight() * (maxDescripLine + tiny) - startValue);
									// 设置文字可滚动
									title.setMovementMethod(ScrollingMovementMethod
											.getInstance());
								} else {
									// Text of at most 12 lines expands to its full count. For 5
									// lines at 40 px from 49 px, deltaValue = 40 × 5.245 − 49 =
									// 160.
									deltaValue = (int) (title.getLineHeight() * (title.getLineCount() + tiny) - startValue);
								}

								// Turns the arrow half a turn about its centre; setFillAfter holds
								// the final angle so the arrow stays flipped while expanded.
								RotateAnimation rotateAnimation = new RotateAnimation(0f, 180f,
										Animation.RELATIVE_TO_SELF, 0.5f,
										Animation.RELATIVE_TO_SELF, 0.5f);
								rotateAnimation.setDuration(durationMillis);
								rotateAnimation.setFillAfter(true);
								expandView.startAnimation(rotateAnimation);
							} else {
								// 关闭
								deltaValue = (int) (title.getLineHeight() * (defaultDescripLine + tiny) - startValue);
								// Collapsing targets the one-line height again. From an expanded
								// 5-line height of 209 px, deltaValue = (int)(49.8 − 209) = −159,
								// so the height shrinks to 50. The arrow turns back from 180° to
								// 0°.
								RotateAnimation rotateAnimation = new RotateAnimation(180f, 0f,
										Animation.RELATIVE_TO_SELF, 0.5f,
										Animation.RELATIVE_TO_SELF, 0.5f);
								rotateAnimation.setDuration(durationMillis);
								rotateAnimation.setFillAfter(true);
								expandView.startAnimation(rotateAnimation);
							}

							// The height is set on each frame from interpolatedTime, which runs 0
							// to 1. It goes from startValue to startValue + deltaValue over the
							// same 350 ms as the arrow turn.
							Animation expandOrCollapse = new Animation() {
								@Override
								protected void applyTransformation(float interpolatedTime, Transformation t) {
									// The cast truncates each frame's height. At interpolatedTime
									// 0.5 with startValue 49 and deltaValue 160, the text is 49 +
									// 80 = 129 px tall.
									title.setHeight((int) (startValue + deltaValue * interpolatedTime));
								}
							};
							expandOrCollapse.setDuration(durationMillis);
							title.startAnimation(expandOrCollapse);

						}

					});
		}
	}

	// 设置图片是否显示
	public void setPicVisibility(boolean visibility) {
		if (visibility) {
			pic.setVisibility(View.VISIBLE);
		} else {
			pic.setVisibility(View.GONE);
		}
	}

	// 喇叭是否显示
	public void setVoiceVisibility(boolean visibility) {
		if (visibility) {
			playVoice.setVisibility(View.VISIBLE);
		} else {
			playVoice.setVisibility(View.GONE);
		}
	}

	// 结果框是否显示
	public void setResultVisibility(boolean visibility) {
		if (visibility) {
			getResult().setVisibility(View.VISIBLE);
		} else {
			getResult().setVisibility(View.GONE);
		}
	}

	// 设置结果框信息
	public void setResultDisplay(float score, String rightAnswer, int qualityMode) {
		setResultVisibility(true);
		// Any positive score counts as right. It shows the whole score in mode 1 and 正确 otherwise;
		// zero or less shows the correct option.
		if (score > 0) {
			if (qualityMode == 1) {
				getScore().setText((int) score + "分");
			} else {
				getScore().setText("正确");
			}
			getEvaluate().setBackgroundResource(R.drawable.right);
			getScore().setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_right));
		} else {
			// rightAnswer must parse as an integer or parseInt throws NumberFormatException. 1 +
			// 64 = 65 gives 'A', and 4 gives 'D'.
			int index = Integer.parseInt(rightAnswer.trim());
			getScore().setText("正确答案：" + (char) (index + 64));
			getEvaluate().setBackgroundResource(R.drawable.wrong);
			getScore().setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_wrong));
		}
		getEvaluate().setVisibility(View.VISIBLE);
	}

	// set-get方法
	public TextView getTitle() {
		return title;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}

	public ImageView getPic() {
		return pic;
	}

	public void setPic(ImageView pic) {
		this.pic = pic;
	}

	public GridView getSelects() {
		return selects;
	}

	public void setSelects(GridView selects) {
		this.selects = selects;
	}

	public ImageButton getPlayVoice() {
		return playVoice;
	}

	public void setPlayVoice(ImageButton playVoice) {
		this.playVoice = playVoice;
	}

	public Type18Or28Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Type18Or28Adapter adapter) {
		this.adapter = adapter;
		// Binds to the current GridView only; replacing selects later leaves the adapter on the
		// old grid.
		this.selects.setAdapter(adapter);
	}

}
