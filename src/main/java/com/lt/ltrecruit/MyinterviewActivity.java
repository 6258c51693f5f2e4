/*
 * Presents interview lists in two tabs, 当前面试 and 面试已结束. Each tab is a MyinterviewFragment created
 * with the argument "1" or "2". The titles and fragments sit in two parallel lists filled in
 * onCreate, so pager position i uses fragmentList_find[i] and mPageTitleList[i]. A new tab must be
 * appended to both lists in the same order. setupWithViewPager builds the tabs from the adapter's
 * page titles.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.fragment.MyinterviewFragment;

import java.util.ArrayList;
import java.util.List;

//面试列表
public class MyinterviewActivity extends AppCompatActivity {

    private ImageView title_back_img;
    private TabLayout secretary_tablayout;
    private ViewPager secretary_viewpager;

    /**
     * Index-aligned with fragmentList_find: entry i is the title of the fragment at position i.
     */
    private List<String> mPageTitleList = new ArrayList<>();
    private ArrayList<Fragment> fragmentList_find = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinterview);
        title_back_img = findViewById(R.id.title_back_img);
        secretary_tablayout = findViewById(R.id.secretary_tablayout);
        secretary_viewpager = findViewById(R.id.secretary_viewpager);
        mPageTitleList.add("当前面试");
        mPageTitleList.add("面试已结束");

        // Both fragments are created once here, and the adapter returns these same instances
        // rather than building new ones on demand.
        fragmentList_find.add(MyinterviewFragment.newInstance("1"));
        fragmentList_find.add(MyinterviewFragment.newInstance("2"));
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });

        // The adapter is set before setupWithViewPager, because the TabLayout reads the page count
        // and titles from the adapter that is attached at that moment.
        secretary_viewpager.setAdapter(new ViewPagerAdapterfind(getSupportFragmentManager()));
        //滑动 与 tablayout 关联
        secretary_tablayout.setupWithViewPager(secretary_viewpager);
    }

    /***
     * 面试 ViewPager 适配器
     */
    public class ViewPagerAdapterfind extends FragmentPagerAdapter {

        public ViewPagerAdapterfind(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList_find.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the fragment list, so mPageTitleList needs at least as many
            // entries, or getPageTitle throws IndexOutOfBoundsException.
            return fragmentList_find.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPageTitleList.get(position);
        }
    }
}
