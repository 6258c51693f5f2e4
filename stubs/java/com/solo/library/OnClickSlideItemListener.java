// Stand-in for the unserved com.solo.library (slide rows): taps on a row and on its bound action views.
package com.solo.library;

import android.view.View;

public interface OnClickSlideItemListener {
    void onItemClick(ISlide iSlide, View view, int position);

    void onClick(ISlide iSlide, View view, int position);
}
