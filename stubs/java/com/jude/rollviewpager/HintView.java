// Stand-in for the unserved RollViewPager library: the page hint shown under the banner.
package com.jude.rollviewpager;

public interface HintView {
    void initView(int length);

    void setCurrent(int current);
}
