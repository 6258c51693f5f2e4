/*
 * Fills notice rows from maps. Title and content are shown as text, and updated goes through
 * Util.DateString. That call turns second or millisecond timestamps into yyyy-MM-dd HH:mm and cuts
 * longer time text to 16 characters.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Notice rows of the secretary tab: title, content and updated of each map. A tap opens the
 * row's url (handled by the list).
 */
public class MessageAdapter extends CommonBaseAdapter<HashMap<String, Object>> {
    public MessageAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        super(context);
        itemList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message, null);
            viewHolder = new ViewHolder();
            viewHolder.message_text_title = (TextView) convertView.findViewById(R.id.message_text_title);
            viewHolder.message_text_content = (TextView) convertView.findViewById(R.id.message_text_content);
            viewHolder.message_text_time = (TextView) convertView.findViewById(R.id.message_text_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> map = itemList.get(position);
        // Missing keys show as empty text, so a recycled row never keeps another notice's title or
        // content.
        viewHolder.message_text_title.setText(map.containsKey("title") ? map.get("title").toString() : "");
        viewHolder.message_text_content.setText(map.containsKey("content") ? map.get("content").toString() : "");
        // The time is cleared when updated is absent or empty, so DateString only sees text. A
        // 10-digit value is then read as seconds, and a 13-digit value as milliseconds.
        if (map.containsKey("updated") && !map.get("updated").toString().equals("")) {
            viewHolder.message_text_time.setText(Util.DateString(map.get("updated").toString()));
        } else {
            viewHolder.message_text_time.setText("");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView message_text_title, message_text_content, message_text_time;
    }
}
