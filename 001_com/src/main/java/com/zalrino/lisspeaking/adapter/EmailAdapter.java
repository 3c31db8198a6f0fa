/*
 * Lists mail service names, each with a button. A tap opens EmailWebActivity with the URL at the
 * same index in emailurl and the name from email_list. Each getView call inflates and binds a new
 * row.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.activity.EmailWebActivity;
import com.zalrino.lisspeaking.util.AutoAdapterPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmailAdapter extends LisSpeakingBaseAdapter {
	private Context mcontext;
	private List<String> email_list = new ArrayList<String>();
	/**
	 * Parallel to email_list: index i of this array must be the URL for name i, and it must be at
	 * least as long as the list.
	 */
	private String[] emailurl;
	private LayoutInflater inflater;
	private AutoAdapterPage aap = new AutoAdapterPage();
	HashMap<Integer, View> imap = new HashMap<Integer, View>();

	public EmailAdapter(Context context, List<String> memail_list,
			String[] memailurl) {
		this.mcontext = context;
		inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		email_list = memail_list;
		emailurl = memailurl;
	}

	@Override
	public int getCount() {
		return email_list.size();
	}

	@Override
	public Object getItem(int position) {
		return email_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored: a new row is inflated on every call, and imap is overwritten
		// with it.
		View view = inflater.inflate(R.layout.email_item, null);
		GridHolder holder = new GridHolder();
		holder.goemail = (Button) view.findViewById(R.id.goemail_bt);
		holder.emailname = (TextView) view.findViewById(R.id.emailname_tv);
		holder.emailname.setText(email_list.get(position));
		imap.put(position, view);
		aap.SetViewAdapter(holder.goemail, 0.033f, 0.15f, true);
		aap.SetTextSize(holder.emailname, 40);
		aap.SetTextSize(holder.goemail, 32);
		view.setTag(holder);
		holder.goemail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mcontext, EmailWebActivity.class);
				// The extras "URL" and "mailname" are what the opened activity receives; both come
				// from the position captured by this listener.
				intent.putExtra("URL", String.valueOf(emailurl[position]));
				intent.putExtra("mailname", String.valueOf(email_list.get(position)));
				mcontext.startActivity(intent);
			}
		});
		return view;
	}

	private class GridHolder {  
		Button goemail;
		TextView emailname;
	}
}
