/*
 * Runs a four-tab main screen where a RadioGroup picks which of four fragments fills one
 * container, and fetches the user's id at start when a login is reported. onCreate first takes up
 * any fragments the FragmentManager restored by tag, then shows tab 1. After that, each check
 * change maps a button id to an index for showFragment. showFragment hides every fragment it holds
 * in one transaction, then either adds the chosen one under its tag the first time or shows it
 * again, so each tab is created once and keeps its state while hidden. The tags passed to add must
 * match the ones looked up in onCreate.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.fragment.FindFragment;
import com.lt.ltrecruit.fragment.HomeFragment;
import com.lt.ltrecruit.fragment.MessageFragment;
import com.lt.ltrecruit.fragment.MyFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Baseactivity {
    private FragmentManager fragmentManager;
    private RadioGroup radioGroup;

    private HomeFragment homeFragment;
    private FindFragment findFragment;
    private MessageFragment messageFragment;
    private MyFragment myFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The user request is sent only when getislogin() returns true; otherwise any stored
        // userid is left as it is.
        if (getislogin()) {
            getuserid();
        }
        fragmentManager = getSupportFragmentManager();
        radioGroup = (RadioGroup) findViewById(R.id.anniuRG);
        // After rotation or a restore the manager already holds the tabs it saved; take them up,
        // so none is added twice.
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
        findFragment = (FindFragment) fragmentManager.findFragmentByTag("find");
        messageFragment = (MessageFragment) fragmentManager.findFragmentByTag("message");
        myFragment = (MyFragment) fragmentManager.findFragmentByTag("my");
        // Tab 1 is shown on every create, including after a restore, and the listener is attached
        // only afterwards, so this first call never comes from a check change.
        showFragment(1);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The four button ids map to indices 1 to 4; any other id calls nothing, so the
                // current tab stays visible.
                switch (checkedId) {
                    case R.id.homeRB:
                        showFragment(1);
                        break;
                    case R.id.findRB:
                        showFragment(2);
                        break;
                    case R.id.messageRB:
                        showFragment(3);
                        break;
                    case R.id.myRB:
                        showFragment(4);
                        break;
                }
            }
        });
    }

    /**
     * Index 1 to 4 selects home, find, message or my. The hide step and the add or show step go
     * into the same transaction, so they apply together on commit. An index outside 1 to 4 still
     * commits a transaction that only hides, which leaves the container with no visible tab.
     */
    public void showFragment(int index) {

        FragmentTransaction ft = fragmentManager.beginTransaction();
        hideFragment(ft);
        switch (index) {
            case 1:
                // A null field means this tab was neither created nor restored, so it is built and
                // added under its tag; every later call only shows it.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    ft.add(R.id.replaceFl, homeFragment, "home");
                } else {
                    ft.show(homeFragment);
                }
                break;
            case 2:
                if (findFragment == null) {
                    findFragment = new FindFragment();
                    ft.add(R.id.replaceFl, findFragment, "find");
                } else {
                    ft.show(findFragment);
                }
                break;
            case 3:
                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                    ft.add(R.id.replaceFl, messageFragment, "message");
                } else {
                    ft.show(messageFragment);
                }
                break;
            case 4:
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    ft.add(R.id.replaceFl, myFragment, "my");
                } else {
                    ft.show(myFragment);
                }
                break;
        }

        // commitAllowingStateLoss does not throw the IllegalStateException that a plain commit
        // raises after the activity has saved its state; a transaction committed at that point may
        // be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    /**
     * Queues a hide for each fragment created or restored so far. Null fields are skipped because
     * they were never added.
     */
    public void hideFragment(FragmentTransaction ft) {
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }

        if (myFragment != null) {
            ft.hide(myFragment);
        }

        if (findFragment != null) {
            ft.hide(findFragment);
        }
        if (messageFragment != null) {
            ft.hide(messageFragment);
        }
    }

    //获取用户的信息
    private void getuserid() {
        // The request goes to the getuser path under the base URL from dataaplication, with the
        // token that Util.getsp returns as the query value.
        String url = dataaplication.getInstance().get_URL() + "getuser?token=" + Util.getsp("token");
        OkhttpHelper.GetStringGet(this, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String response) {
                // An empty body is ignored, and a body that is not valid JSON is caught and only
                // printed.
                if (!response.equals("")) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // userid is stored only when the key is present and not JSON null, so a
                        // reply without it keeps the earlier stored value; for example
                        // {"userid":"42"} stores "42".
                        if (!json.isNull("userid")) {
                            Util.setsp("userid", json.getString("userid"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed request is dropped with no retry and no message.
            @Override
            public void getFailure() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
