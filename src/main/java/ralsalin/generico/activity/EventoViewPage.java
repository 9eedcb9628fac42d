/*
 * Shows one match as two swipeable pages under two action-bar tabs, keeping tab and page in step
 * both ways: a swipe selects the tab, and a tab selects the page. On a fresh start, but not on
 * re-creation, it empties AppGlobal's lances and escalação before any page exists.
 */
package ralsalin.generico.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import ralsalin.generico.R;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.fragment.EscalacaoFragment;
import ralsalin.generico.fragment.LancesFragment;

/**
 * The match screen: the Lances and Escalação pages of the match whose extras RodadasFragment put
 * in the intent; each page gets those extras as its arguments.
 */
public class EventoViewPage extends ActionBarActivity implements ActionBar.TabListener {

    public static boolean isJogoRolando;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_view_page);
        setTitle(getIntent().getStringExtra("time_mandante") + " x " + getIntent().getStringExtra("time_visitante"));

        // AppGlobal keeps one match's data so that re-created pages skip the download; a match
        // opened anew starts from its own data.
        if (savedInstanceState == null) {
            AppGlobal.getInstance().setLances(null);
            AppGlobal.getInstance().setEscalacaoJogo(null);
        }

        final String[] titulos = new String[]{getString(R.string.lances), getString(R.string.escalacao)};
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // that position yet; position 0 is Lances, any other is Escalação, and getCount's two
        // titles keep positions to 0 and 1.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = position == 0 ? LancesFragment.newInstance() : EscalacaoFragment.newInstance();
                // Arguments are set here, before the adapter adds the fragment, because a
                // fragment's arguments can't be set once it is added.
                fragment.setArguments(getIntent().getExtras());
                return fragment;
            }

            @Override
            public int getCount() {
                return titulos.length;
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Tabs are added only after the pager has its adapter: adding the first tab selects it and
        // calls onTabSelected, which needs mViewPager.
        for (String titulo : titulos) {
            actionBar.addTab(actionBar.newTab().setText(titulo).setTabListener(this));
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // The page change then calls setSelectedNavigationItem on this same tab, which goes to the
        // empty onTabReselected, so the two listeners don't loop.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }
}
