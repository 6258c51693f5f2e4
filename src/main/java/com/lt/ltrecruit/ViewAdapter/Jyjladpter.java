package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Education entries on the résumé hub: the same rows as the preview's. A row tap (handled by the
 * list) opens the entry for editing.
 */
public class Jyjladpter extends YLJyjlAdapter {

    public Jyjladpter(Context context, ArrayList<HashMap<String, Object>> list) {
        super(context, list);
    }
}
