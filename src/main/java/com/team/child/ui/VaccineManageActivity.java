/*
 * Hosts a two-page ViewPager under a two-button tab strip and keeps the pager and the buttons in
 * step in both directions. Checking a radio button moves the pager, and swiping the pager checks
 * the matching button. Both paths swap each button's bottom drawable between its on and off image.
 * Page 0 belongs to rbVacrecord and page 1 to rbVacklg, and the adapter builds the pages in that
 * same order. The back arrow only finishes the screen, while the hardware back key also opens
 * HealthMenuActivity.
 */
package com.team.child.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.team.child.ui.fragment.CommonTabFragment;
import com.team.nj.child.R;

/**
 * 疫苗管理主界面
 *
 */
public class VaccineManageActivity extends FragmentActivity {

    /**
     * Built in setUpViewPager, it supplies both page fragments.
     */
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Assigned only at the end of onCreate, yet read by the radio listener registered earlier.
     * This works because no check change can be delivered before onCreate returns.
     */
    private ViewPager mViewPager;
    /**
     * Only bottom drawables are set on these buttons. Each button gets its own on image while
     * active and its off image otherwise.
     */
    private RadioButton rbVacrecord, rbVacklg;
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccinemng);
        ImageView pre = (ImageView) findViewById(R.id.vaccinemngpre);
        // Finishes without starting another screen, unlike the back key handler below.
        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rbVacrecord = (RadioButton) findViewById(R.id.rbVacrecord);
        rbVacklg = (RadioButton) findViewById(R.id.rbVacklg);
        radioGroup = (RadioGroup) findViewById(R.id.rgVaccine);
        // Any checked id other than rbVacrecord falls to the else branch and shows page 1. Moving
        // the pager here also fires onPageSelected, which checks the same button again. That
        // button is already checked, so the group reports no further change and the two listeners
        // do not loop.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int check) {
                if (check == R.id.rbVacrecord) {
                    mViewPager.setCurrentItem(0);
                    rbVacrecord.setSelected(true);
                    rbVacrecord
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    null,
                                    getResources().getDrawable(
                                            R.drawable.vacrecord_on));
                    // The other button is switched to its off image, so only the chosen tab shows
                    // its on image.
                    rbVacklg.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, null, getResources().getDrawable(
                            R.drawable.vacklg_off));
                } else {
                    mViewPager.setCurrentItem(1);
                    rbVacklg.setSelected(true);
                    rbVacklg.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, null, getResources().getDrawable(
                            R.drawable.vacklg_on));
                    rbVacrecord
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    null,
                                    getResources().getDrawable(
                                            R.drawable.vacrecord_off));
                }
            }
        });

        // Runs last, so the content view and both button fields exist before the pager and its
        // listener use them.
        setUpViewPager();
    }

    /**
     * Every key press reaches here, but only the first event of a back press (repeat count 0)
     * acts: it finishes this screen and starts HealthMenuActivity. Whatever the key, false is
     * returned and the superclass handler is never called.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            Intent intent = new Intent(this, HealthMenuActivity.class);
            startActivity(intent);
        }
        return false;
    }

    /**
     * Ties the adapter to the pager through the support fragment manager. It then installs the
     * page listener that mirrors swipes onto the tab strip.
     */
    private void setUpViewPager() {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.vaccinePager);
        mViewPager.setAdapter(mViewPagerAdapter);

        // Swiping keeps the tab strip in step: the page's button is checked and its icons are
        // updated. Any page other than 0 is treated as the knowledge tab.
        mViewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                                             @Override
                                             public void onPageSelected(int pos) {
                                                 if (pos == 0) {
                                                     rbVacrecord.setSelected(true);
                                                     // setChecked drives the RadioGroup listener, which
                                                     // calls setCurrentItem with the page already shown,
                                                     // so the pager stays where it is.
                                                     rbVacrecord.setChecked(true);
                                                     rbVacrecord
                                                             .setCompoundDrawablesWithIntrinsicBounds(
                                                                     null,
                                                                     null,
                                                                     null,
                                                                     getResources().getDrawable(
                                                                             R.drawable.vacrecord_on));
                                                     rbVacklg.setCompoundDrawablesWithIntrinsicBounds(
                                                             null, null, null,
                                                             getResources().getDrawable(
                                                                     R.drawable.vacklg_off));
                                                 } else {
                                                     rbVacklg.setSelected(true);
                                                     // setSelected and setChecked are both applied,
                                                     // matching the state the radio listener sets for a
                                                     // tap.
                                                     rbVacklg.setChecked(true);
                                                     rbVacklg.setCompoundDrawablesWithIntrinsicBounds(
                                                             null, null, null,
                                                             getResources().getDrawable(
                                                                     R.drawable.vacklg_on));
                                                     rbVacrecord
                                                             .setCompoundDrawablesWithIntrinsicBounds(
                                                                     null,
                                                                     null,
                                                                     null,
                                                                     getResources().getDrawable(
                                                                             R.drawable.vacrecord_off));
                                                 }
                                             }

                                             @Override
                                             public void onPageScrollStateChanged(int state) {
                                                 switch (state) {
                                                     case ViewPager.SCROLL_STATE_IDLE:
                                                         break;
                                                     case ViewPager.SCROLL_STATE_DRAGGING:
                                                         break;
                                                     case ViewPager.SCROLL_STATE_SETTLING:
                                                         break;
                                                 }
                                             }

                                         }

                );
    }

    /**
     * Serves the two pages. FragmentPagerAdapter keeps each built fragment in the fragment
     * manager, so getItem runs only for a position that has no fragment yet.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page title is empty; the radio buttons act as the tab labels.
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            // Each page comes from CommonTabFragment.getInstance with a fully qualified class name
            // and a null second argument. Position 0 must stay the YmManagemenrt page to match
            // rbVacrecord. Every other position, which with a count of 2 means only 1, gets the
            // VaccineKlgFragment page.
            if (0 == position)
                return CommonTabFragment
                        .getInstance(
                                "com.team.child.ui.fragment.YmManagemenrt",
                                null);
            else
                return CommonTabFragment.getInstance(
                        "com.team.child.ui.fragment.VaccineKlgFragment",
                        null);
        }

        @Override
        public int getCount() {
            // Must stay 2, because the tab strip and both listeners handle only pages 0 and 1.
            return 2;
        }
    }
}
