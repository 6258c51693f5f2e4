package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Work entries on the résumé hub: the same rows as the preview's. A row tap (handled by the list)
 * opens the entry for editing.
 */
public class GzjlAdapter extends YLGzjlAdapter {

    public GzjlAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        super(context, list);
    }
}
