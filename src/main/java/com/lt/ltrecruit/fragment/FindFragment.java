/*
 * Shows a tab strip over a ViewPager whose tabs come from the server's skill-type list. When the
 * activity is created, the fragment shows a progress dialog and requests getSkilltype. On success,
 * each entry's "name" becomes a tab title and its "id" is passed to infindFragment.newInstance. On
 * failure, two fixed tabs with ids "1" and "2" are used instead. Titles and page fragments are
 * kept in two lists that match by index, and the inner adapter reads both. The dialog is dismissed
 * in both callbacks and cancelled in onDestroy if still showing. Call order matters: onAttach
 * stores the context, onCreateView finds the views, and only then does onActivityCreated start the
 * request.
 */
package com.lt.ltrecruit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.myprogressdialog;
import com.lt.ltrecruit.dataaplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现
 */

public class FindFragment extends Fragment {

    private TabLayout find_tablayout;
    private Context context;
    private ViewPager find_viewpager;
    private myprogressdialog progressdialog;
    /**
     * Page fragments; entry i pairs with title i in mPageTitleList, so both must always be added
     * to together.
     */
    private ArrayList<Fragment> fragmentList_find = new ArrayList<>();
    private List<String> mPageTitleList = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> listdata = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for building the progress dialog, which is created later in onActivityCreated.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        find_tablayout = (TabLayout) view.findViewById(R.id.find_tablayout);
        find_viewpager = (ViewPager) view.findViewById(R.id.find_viewpager);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog must exist before init runs, because init shows it first.
        progressdialog = new myprogressdialog(context, "....");
        init();
    }

    //tab
    private void init() {
        progressdialog.showd();
        String url = dataaplication.getInstance().get_URL() + "getSkilltype";

        OkhttpHelper.GetStringGet(getActivity(), url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                // Left before the answer came: the detached fragment builds no tabs.
                if (!isAdded()) return;
                progressdialog.dismis();
                List<HashMap<String, Object>> jsonlist = JsonUtil.json2List(str);
                // A null parse result leaves the lists empty and sets no adapter, so no tabs
                // appear, though the dialog is already dismissed.
                if (jsonlist != null) {
                    for (int i = 0; i < jsonlist.size(); i++) {
                        // Each entry must carry non-null "name" and "id" values; the name goes to
                        // the title list and the id to the page list at the same index.
                        mPageTitleList.add(jsonlist.get(i).get("name").toString());
                        fragmentList_find.add(infindFragment.newInstance(jsonlist.get(i).get("id").toString()));
                    }
                    // The adapter is set only after both lists are filled, and it uses the child
                    // fragment manager because the pages are nested in this fragment.
                    find_viewpager.setAdapter(new ViewPagerAdapterfind(getChildFragmentManager()));
                    find_tablayout.setupWithViewPager(find_viewpager);
                }
            }

            @Override
            public void getFailure() {
                if (!isAdded()) return;
                progressdialog.dismis();
                // The fallback titles are paired with ids "1" and "2" in the same order.
                mPageTitleList.add("求职技巧");
                mPageTitleList.add("走进云帆");
                fragmentList_find.add(infindFragment.newInstance("1"));
                fragmentList_find.add(infindFragment.newInstance("2"));

                find_viewpager.setAdapter(new ViewPagerAdapterfind(getChildFragmentManager()));
                find_tablayout.setupWithViewPager(find_viewpager);

            }
        });


    }


    /**
     * Serves pages and titles by the same index from the two parallel lists, and takes its count
     * from the page list.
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
            return fragmentList_find.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPageTitleList.get(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Stops any pending toast when the fragment is hidden.
            ToastUtil.toastStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The request may still be outstanding when the fragment is destroyed, so a dialog still
        // showing is cancelled here.
        if (progressdialog != null && progressdialog.isshowing()) {
            progressdialog.cancel();
        }
    }

}
