// Stand-in for FlycoTabLayout's SlidingTabLayout (served by no registry): a scrollable strip of page titles for a ViewPager.
package com.flyco.tablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One TextView per page of the ViewPager, titled from the adapter. Tapping a title selects its
 * page; the title of the current page is in the selected state.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int[][] STATES = {{android.R.attr.state_selected}, {}};
    /**
     * The colours are fixed here, whereas FlycoTabLayout takes them from tl_textSelectColor and
     * tl_textUnselectColor.
     */
    private static final int[] COLORS = {0xFF333333, 0xFF999999};

    private final LinearLayout tabsContainer;
    private ViewPager viewPager;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        // attrs go only to HorizontalScrollView: no tl_ attribute is read and no indicator is
        // drawn, unlike FlycoTabLayout.
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Builds the titles from vp's adapter and follows vp's page changes. */
    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or its adapter is null");
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = vp;
        vp.addOnPageChangeListener(pageListener);

        tabsContainer.removeAllViews();
        PagerAdapter adapter = vp.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = new TextView(getContext());
            CharSequence text = adapter.getPageTitle(i);
            title.setText(text == null ? "" : text);
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            title.setPadding(padding, 0, padding, 0);
            title.setTextColor(new ColorStateList(STATES, COLORS));
            final int page = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            tabsContainer.addView(title, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateSelection(vp.getCurrentItem());
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    /** The title of page tab, or null when there is no such tab. */
    public TextView getTitleView(int tab) {
        View child = tabsContainer.getChildAt(tab);
        return child instanceof TextView ? (TextView) child : null;
    }

    private void updateSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        final View selected = tabsContainer.getChildAt(position);
        if (selected != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(Math.max(0, selected.getLeft() - (getWidth() - selected.getWidth()) / 2), 0);
                }
            });
        }
    }
}
