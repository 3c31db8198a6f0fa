/*
 * Keeps a list of item labels and shows them in a PopupWindow anchored to a view. addItem and
 * clearItems edit the list before showAsDropDown builds a ListView over it. A tap passes the row
 * position, which equals the item's index in the list, to the listener and then closes the popup.
 * dismiss acts on the most recently shown window.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉菜单：文字项列表，显示在锚点控件下方，点击一项后回调其下标并关闭。
 */
public class PopMenu {
	/**
	 * The adapter wraps this same list, so row positions line up with the order in which items
	 * were added.
	 */
	private List<String> itemList = new ArrayList<String>();
	private OnItemClickListener listener;
	private PopupWindow popupWindow;

	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	public void addItem(String item) {
		itemList.add(item);
	}

	public void clearItems() {
		itemList.clear();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	// 下拉式 弹出 pop菜单 parent 右下角
	public void showAsDropDown(View parent, Context context, int width) {
		ListView listView = new ListView(context);
		listView.setBackgroundColor(0xFF2ECABF);
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, itemList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (listener != null) {
					listener.onItemClick(position);
				}
				// The listener runs first, while the menu is still showing, and the menu closes
				// after any pick, even when no listener is set.
				dismiss();
			}
		});
		popupWindow = new PopupWindow(listView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus lets the popup take key events such as back, and a non-null background lets a
		// touch outside dismiss it; the ColorDrawable with color 0 is fully transparent.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// With no offsets, the window opens just below the anchor, starting at its left edge.
		popupWindow.showAsDropDown(parent);
	}

	public void dismiss() {
		// Calling dismiss before any show, or after the window has closed, does nothing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
