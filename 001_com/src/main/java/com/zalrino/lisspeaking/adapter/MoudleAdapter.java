/*
 * Pages a unit's parts three at a time: each page shows up to three part tiles with a name and a
 * picture. Tapping a tile opens ExerciseActivity with the IDs of that part's questions plus the
 * unit id and title. Pages are inflated afresh in instantiateItem and removed in destroyItem, and
 * the page view itself is the pager's key object.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.activity.ExerciseActivity;
import com.zalrino.lisspeaking.data.PartContent;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.util.QuestionUtil;

import java.util.List;

public class MoudleAdapter extends PagerAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;
	private List<PartContent> partContents;

	private String unitId;
	private String unitTitle;
	/**
	 * Tiles per page; matches the three slots looked up in instantiateItem and the three-element
	 * holder arrays.
	 */
	private int items = 3;
	private int[] partsImages = {R.drawable.part_a,R.drawable.part_b,R.drawable.part_c};
	
	public MoudleAdapter(Context context, Handler handler,
			List<PartContent> partContents, String unitId, String unitTitle) {
		super();
		this.context = context;
		this.handler = handler;
		this.partContents = partContents;
		this.unitId = unitId;
		this.unitTitle = unitTitle;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Ceiling division: 7 parts give (7-1)/3+1 = 3 pages, the last holding one part. With no
		// parts, -1/3 truncates to 0, so one empty page is still reported.
		return (partContents.size() - 1) / items + 1;
	}


	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the inflated layout itself, so a page view matches only its own
		// object.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MoudleHolder holder = new MoudleHolder();
		Log.e("getCount:", getCount() + "");
		Log.e("position:", position + "");
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.item_moudle,
				null);
		holder.layouts[0] = (LinearLayout) layout
				.findViewById(R.id.linearlayout1);
		holder.images[0] = (ImageView) layout
				.findViewById(R.id.imageView_image1);
		holder.names[0] = (TextView) layout.findViewById(R.id.textView_name1);
		holder.layouts[1] = (LinearLayout) layout
				.findViewById(R.id.linearlayout2);
		holder.images[1] = (ImageView) layout
				.findViewById(R.id.imageView_image2);
		holder.names[1] = (TextView) layout.findViewById(R.id.textView_name2);
		holder.layouts[2] = (LinearLayout) layout
				.findViewById(R.id.linearlayout3);
		holder.images[2] = (ImageView) layout
				.findViewById(R.id.imageView_image3);
		holder.names[2] = (TextView) layout.findViewById(R.id.textView_name3);


		for (int i = 0; i < holder.images.length; i++) {
			Log.e("part:", (position * items + i) + "");
			// Slot i on page p shows part p*3+i; e.g. page 2 slot 0 is part 6. Slots past the end
			// keep the layout's defaults and get no click listener.
			if ((position * items + i) < partContents.size()) {
				holder.names[i]
						.setText("Part "
								+ partContents.get(position * items + i).getPart());
				final PartContent infor = partContents.get(position * items + i);
				// The picture cycles A, B, C by overall part index, so part 4 gets part_b whatever
				// slot it sits in.
				holder.images[i].setBackgroundResource(partsImages[(position * items + i)%3]);
				holder.layouts[i].setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Returns early when QuestionUtil.isFastDoubleClick(1000) reports a repeat
						// tap, so a quick double tap does not open the exercise twice.
						if(QuestionUtil.isFastDoubleClick(1000)){
							return;
						}
						// IDs keep the order of the part's question list.
						String[] quesIds = new String[infor.getList().size()];
						for(int j=0;j<quesIds.length;j++){
							quesIds[j]=infor.getList().get(j).getQuestionID();
						}
						Intent intent = new Intent(context,
								ExerciseActivity.class);
						intent.putExtra("quesIds", quesIds);
						intent.putExtra("unitId", unitId);
						intent.putExtra("unit_title", unitTitle);
						// NEW_TASK allows starting from a plain Context; EXCLUDE_FROM_RECENTS
						// keeps the exercise out of the recent-tasks list.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						context.startActivity(intent);
					}
				});
			}
		}
		container.addView(layout);
		return layout;
	}

	private class MoudleHolder {
		private LinearLayout[] layouts = new LinearLayout[3];
		private ImageView[] images = new ImageView[3];
		private TextView[] names = new TextView[3];
	}
}
