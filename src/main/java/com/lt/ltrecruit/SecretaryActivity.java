/*
 * Shows two swipeable pages, a MessageinFragment and a HelpFragment, under a TabLayout, with a
 * back button that calls Util.back. onCreate fills two parallel lists, one of titles and one of
 * fragments, then hands them to the pager through the inner adapter.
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
import com.lt.ltrecruit.fragment.HelpFragment;
import com.lt.ltrecruit.fragment.MessageinFragment;

import java.util.ArrayList;
import java.util.List;

/*
通知秘书
 */
public class SecretaryActivity extends AppCompatActivity {
    private ImageView title_back_img;
    private TabLayout secretary_tablayout;
    private ViewPager secretary_viewpager;

    /**
     * Index i here is the tab title for index i in fragmentList_find, so both lists must be filled
     * in the same order.
     */
    private List<String> mPageTitleList = new ArrayList<>();
    private ArrayList<Fragment> fragmentList_find = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secretary);
        title_back_img=(ImageView)findViewById(R.id.title_back_img);
        secretary_tablayout=(TabLayout)findViewById(R.id.secretary_tablayout);
        secretary_viewpager=(ViewPager)findViewById(R.id.secretary_viewpager);
        mPageTitleList.add("提示消息");
        mPageTitleList.add("帮助与反馈");
        fragmentList_find.add(new MessageinFragment());//消息
        fragmentList_find.add(new HelpFragment());//帮助

        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
        // The adapter must be set before setupWithViewPager, because the TabLayout builds its tabs
        // from the adapter's count and page titles.
        secretary_viewpager.setAdapter(new ViewPagerAdapterfind(getSupportFragmentManager()));
        secretary_tablayout.setupWithViewPager(secretary_viewpager);
    }

    public class ViewPagerAdapterfind extends FragmentPagerAdapter {
        public ViewPagerAdapterfind(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances created in onCreate rather than building new ones per call.
            return fragmentList_find.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list, so the title list must be at least as
            // long, or getPageTitle goes out of range.
            return fragmentList_find.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPageTitleList.get(position);
        }
    }
}
