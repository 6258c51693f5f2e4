package com.lt.ltrecruit.Utils;

import android.content.Context;
import android.util.AttributeSet;

import com.lt.ltrecruit.view.MyGridview;

/**
 * The city grid's name for the grid that shows all its rows.
 */
public class QGridView extends MyGridview {

    public QGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
