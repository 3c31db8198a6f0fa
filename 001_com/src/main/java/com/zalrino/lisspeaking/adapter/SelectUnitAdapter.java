/*
 * Lists units as rows with alternating backgrounds; tapping a row marks its checkbox image as the
 * only checked one and opens ArrangeActivity for that unit's ID. Each row is built once per
 * position and kept in imap. getView sets the click listener again on every call, and that
 * listener uses the cached row's holder. Calling setlist swaps in the new list and empties the
 * cache, so rows are rebuilt from the new data.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.activity.ArrangeActivity;
import com.zalrino.lisspeaking.data.UnitInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectUnitAdapter extends LisSpeakingBaseAdapter{

	private Context mcontext;
	private LayoutInflater inflater;
	/**
	 * The constructor and setlist replace this reference with the caller's list; the list object
	 * itself is held, not copied.
	 */
	private List<UnitInfo> munit_list=new ArrayList<UnitInfo>();
    private AutoAdapterPage aap = new AutoAdapterPage();
    /**
     * Maps each position to its built row; entries live until setlist clears the map.
     */
    HashMap<Integer,View> imap =new HashMap<Integer,View>();
    /**
     * Checkbox image of the row tapped last; it stays null until the first tap.
     */
    private ImageView miv;
	
	public SelectUnitAdapter(Context context,List<UnitInfo> unit_list){
		mcontext=context;
		inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		munit_list=unit_list;
	}
	@Override
	public int getCount() {
		return munit_list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return munit_list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void setlist(List<UnitInfo> unit_list) {
		munit_list=unit_list;
		// Cached rows still show the old list's text, so they must be dropped together with the
		// old list.
		imap.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridHolder gh = null;
		final View view;
		// Rows are cached per position in imap instead of recycling convertView, so each row is
		// inflated and styled once and kept until setlist clears this cache for the new list.
		if(null == imap.get(position)){
			view = inflater.inflate(R.layout.item_selectunit, null);
			gh = new GridHolder();
			gh.unit_tv=(TextView) view.findViewById(R.id.unit_tv);
			gh.unittitle_tv=(TextView) view.findViewById(R.id.unittitle_tv);
			gh.select_iv=(ImageView) view.findViewById(R.id.select_iv);
			gh.selsctunit_ll=(LinearLayout) view.findViewById(R.id.selsctunit_ll);
			imap.put(position, view);
			// The keyword and the unit name are joined by four spaces, e.g. "U1    Greetings".
			gh.unit_tv.setText(munit_list.get(position).getKeyWord()+"    "+munit_list.get(position).getUnitName());
			aap.SetTextSize(gh.unit_tv, 40);
			aap.SetTextSize(gh.unittitle_tv, 40);
			aap.SetViewAdapter(gh.unit_tv, 0f, 0f, false, 0.025f,0.000f,0.025f,0.0f);
			aap.SetViewAdapter(gh.select_iv, 0f, 0f, false, 0.03f,0.04f,0.00f,0.04f);
			// Rows with odd numbers counted from one are white: position 0 is white, position 1
			// grey and position 2 white again.
			if((position+1)%2 != 0){
				gh.selsctunit_ll.setBackgroundColor(Color.parseColor("#ffffff"));
			}else{
				gh.selsctunit_ll.setBackgroundColor(Color.parseColor("#e5e5e5"));
			}
			view.setTag(gh);
		}else{
			view = imap.get(position);
			gh = (GridHolder) view.getTag();
		}
		final GridHolder holder = gh;
		holder.selsctunit_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The previously tapped image is unchecked before this one is checked, so at most
				// one checkbox shows as checked.
				if(miv==null){
					miv=holder.select_iv;
					miv.setBackgroundResource(R.drawable.checkbox_true);
				}else{
					miv.setBackgroundResource(R.drawable.checkbox_false);
					miv=holder.select_iv;
					miv.setBackgroundResource(R.drawable.checkbox_true);
				}
				Log.e("--------------------------", "----------------"+munit_list.get(position).getID());
				
			        Intent intent = new Intent(mcontext, ArrangeActivity.class);  
			        // startActivity needs this flag when mcontext is not an Activity.
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			        // The unit's ID is carried under the "unitId" extra key.
			        intent.putExtra("unitId",munit_list.get(position).getID());  
			        mcontext.startActivity(intent); 
				
							
			}
		});
		return view;
	}
	
	private class GridHolder {
		TextView unit_tv;
		TextView unittitle_tv;
		ImageView select_iv;
		LinearLayout selsctunit_ll;
	}
}
