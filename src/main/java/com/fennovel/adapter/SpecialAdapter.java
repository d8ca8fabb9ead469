/*
 * Draws the main list's rows as SimpleAdapter does, then paints the row whose position was passed
 * to setSelectItem blue with white text, and every other row white with black text.
 */
package com.fennovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fennovel.ViewItem;

import java.util.List;
import java.util.Map;

/*
 * 主界面列表:选中的行用另一种颜色显示
 */
public class SpecialAdapter extends SimpleAdapter {
	/**
	 * -1 matches no position, so no row is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;

	public SpecialAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// A recycled row keeps its ViewItem in the tag. Both colors are set on every call because
		// a recycled view still carries the last row's colors.
		ViewItem item = (ViewItem) view.getTag();
		if (item == null) {
			item = new ViewItem(view);
			view.setTag(item);
		}
		boolean selected = position == selectItem;
		view.setBackgroundColor(selected ? Color.rgb(0x1e, 0x64, 0xc8) : Color.WHITE);
		int text = selected ? Color.WHITE : Color.BLACK;
		for (TextView t : new TextView[] { item.getItemType(), item.getItemPhone(), item.getItemTime(),
				item.getItemStatus() }) {
			t.setTextColor(text);
		}
		return view;
	}
}
