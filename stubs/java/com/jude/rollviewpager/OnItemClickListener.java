// Stand-in for the unserved RollViewPager library: a click on a banner page, with the page's real position.
package com.jude.rollviewpager;

public interface OnItemClickListener {
    void onItemClick(int position);
}
