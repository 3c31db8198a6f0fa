/*
 * Fills a grid with picture options. Each cell loads its image through BitmapUtils from a URL
 * built with the unit id, and labels the cell with the option's letter. setSelect stores a chosen
 * option's sort number and redraws the cells, and only the cell whose sort matches gets a border.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.Selection;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.widgets.BorderImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class Type4Or5Or17Adapter extends LisSpeakingBaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<Selection> selections;
    /**
     * Holds a sort number, not a grid position, and -1 matches no option, so no border is drawn.
     */
    private int select = -1;
    private String unitId;

    private BitmapUtils utils;

    public Type4Or5Or17Adapter(Context context, String unitId, List<Selection> selections) {
        this.context = context;
        this.unitId = unitId;
        this.selections = selections;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        utils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return selections.size();
    }

    @Override
    public Object getItem(int position) {
        return selections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * notifyDataSetInvalidated makes attached grids rebuild every cell, so the old border is
     * cleared and the new one drawn.
     */
    public void setSelect(int select) {
        this.select = select;
        notifyDataSetInvalidated();
    }

    /*
     * 图片通过xUtils的BitmapUtils加载显示
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hoder;
        if (convertView == null) {
            hoder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_gridview_select_pic1, null);
            hoder.img = (BorderImageView) convertView.findViewById(R.id.imageView_pic);
            hoder.index = (TextView) convertView.findViewById(R.id.textView_select);
            convertView.setTag(hoder);
        } else {
            hoder = (ViewHolder) convertView.getTag();
        }

        // The image and letter are set on every bind, so a recycled view shows this position's
        // option.
        String url = QuestionUtil.cutUrlString(unitId, selections.get(position).getImgUrl());
        utils.display(hoder.img, url);

        // Adding 64 maps sort 1 to 'A' and sort 2 to 'B', so sort numbers are expected to start at
        // 1.
        hoder.index.setText((char) (selections.get(position).getSort() + 64) + "");

        // Selection is matched by sort, so the bordered cell stays right even if the list order
        // differs from the sort order.
        if (select == selections.get(position).getSort()) {
            ((BorderImageView) hoder.img).setBorder();
        } else {
            ((BorderImageView) hoder.img).setBorder(0);
        }

        return convertView;
    }

    private class ViewHolder{
        public ImageView img;
        public TextView index;
    }
}
