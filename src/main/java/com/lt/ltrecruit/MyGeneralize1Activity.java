/*
 * Shows two swipeable pages under a TabLayout, with a back button in the title bar. onCreate fills
 * a title list and a fragment list in the same order, then hands them to a FragmentPagerAdapter
 * whose getItem and getPageTitle read both lists by position. setupWithViewPager then builds one
 * tab per page from those titles. The two lists must keep the same length and order, or a tab
 * shows the wrong title or getPageTitle runs past the end.
 */
package com.lt.ltrecruit;

import android.content.Context;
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
import com.lt.ltrecruit.fragment.Mygeneralize1Fragment;
import com.lt.ltrecruit.fragment.MygeneralizelistFragment;

import java.util.ArrayList;
import java.util.List;

public class MyGeneralize1Activity extends AppCompatActivity {
    private Context context;
    private ImageView title_back_img;

    private TabLayout find_tablayout;
    private ViewPager find_viewpager;
    private ArrayList<Fragment> fragmentList_find = new ArrayList<>();
    private List<String> mPageTitleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_generalize1);
        title_back_img = (ImageView) findViewById(R.id.title_back_img);


        find_tablayout = (TabLayout) findViewById(R.id.find_tablayout);

        find_viewpager = (ViewPager) findViewById(R.id.find_viewpager);

        mPageTitleList.add("推广");
        mPageTitleList.add("推广列表");

        // Fragment index 0 pairs with the first title and index 1 with the second.
        fragmentList_find.add(new Mygeneralize1Fragment());
        fragmentList_find.add(new MygeneralizelistFragment());

        find_viewpager.setAdapter(new ViewPagerAdapterfind(getSupportFragmentManager()));
        find_tablayout.setupWithViewPager(find_viewpager);


        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });

    }

    public class ViewPagerAdapterfind extends FragmentPagerAdapter {
        public ViewPagerAdapterfind(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the instance built in onCreate rather than a new one; FragmentPagerAdapter calls
         * getItem only for a position that has no fragment in the manager yet.
         */
        @Override
        public Fragment getItem(int position) {
            return fragmentList_find.get(position);
        }

        @Override
        public int getCount() {
            // The page count follows the fragment list alone, so a new page needs both a fragment
            // and a title.
            return fragmentList_find.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPageTitleList.get(position);//页卡标题
        }


    }
}
