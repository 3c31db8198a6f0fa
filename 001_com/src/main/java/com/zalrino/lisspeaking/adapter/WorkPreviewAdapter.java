/*
 * Shows a list of strings as rows, each with the string, an alternating background and a visible
 * delete icon. Rows are inflated once per position and cached in imap instead of reusing
 * convertView. The list is the same object the caller passed in, so a delete click removes the
 * item from the caller's list too. After that the cache is emptied and the view refreshed, so
 * every row is rebuilt against the new positions.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Toast_Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkPreviewAdapter extends LisSpeakingBaseAdapter {

	private List<String> class_list = new ArrayList<String>();
	private Context mcontext;
	private AutoAdapterPage aap = new AutoAdapterPage();
	/**
	 * Maps each position to its inflated row; an entry, once made, is returned for that position
	 * until the map is cleared.
	 */
	HashMap<Integer, View> imap = new HashMap<Integer, View>();
	private ImageView miv;
	private float xx, yy;
	private LayoutInflater inflater;

	public WorkPreviewAdapter(Context context, List<String> mclass_list) {
		this.mcontext = context;
		inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.class_list = mclass_list;
	}

	@Override
	public int getCount() {
		return this.class_list.size();
	}

	@Override
	public Object getItem(int index) {
		return this.class_list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View cView = null;

		GridHolder gh;
		// Builds a row only the first time a position is asked for; later calls take the cached
		// row and its holder from the tag.
		if (imap.get(position) == null) {
			cView = inflater.inflate(R.layout.item_selectunit, null);
			gh = new GridHolder();
			gh.unit_tv = (TextView) cView.findViewById(R.id.unit_tv);
			gh.unittitle_tv = (TextView) cView.findViewById(R.id.unittitle_tv);
			gh.select_iv = (ImageView) cView.findViewById(R.id.select_iv);
			gh.delete_iv = (ImageView) cView.findViewById(R.id.delete_iv);
			gh.selsctunit_ll = (LinearLayout) cView
					.findViewById(R.id.selsctunit_ll);

			gh.delete_iv.setVisibility(View.VISIBLE);
			
			imap.put(position, cView);
			gh.unit_tv.setText(class_list.get(position));
			aap.SetTextSize(gh.unit_tv, 40);
			aap.SetTextSize(gh.unittitle_tv, 40);

			aap.SetViewAdapter(gh.selsctunit_ll, 0.094f, 0, false);
			aap.SetViewAdapter(gh.unit_tv, 0, 0, false, 0.025f, 0, 0.025f, 0);
			// Stripes by 1-based row number: position 0 gives 1, which is odd, so white; position
			// 1 gives 2, so gray.
			if ((position + 1) % 2 != 0) {
				gh.selsctunit_ll.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				gh.selsctunit_ll.setBackgroundColor(Color.parseColor("#e2e2e2"));
			}
			cView.setTag(gh);

		} else {

			cView = imap.get(position);
			gh = (GridHolder) cView.getTag();
		}
		
		
		
		// Reattached on every call so the listener removes the item at this call's position; later
		// items then shift down one index.
		gh.delete_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast_Util.ToastString(mcontext, "你确定要删除吗？==" + position);
				class_list.remove(position);
				// cached rows are keyed by position and no longer match the list
				imap.clear();
				WorkPreviewAdapter.this.notifyDataSetChanged();
			}
		});

		
		return cView;
	}

	/**
	 * Holds the row's child views, stored as the row's tag so cached rows skip the lookups.
	 */
	private class GridHolder {

		TextView unit_tv;
		TextView unittitle_tv;
		ImageView select_iv;
		ImageView delete_iv;
		LinearLayout selsctunit_ll;

	}

	private onRightItemClickListener mListener = null;

	// 回调接口
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	// 提供set方法
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

}
