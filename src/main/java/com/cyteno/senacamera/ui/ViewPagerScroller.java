package com.cyteno.senacamera.ui;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller for a ViewPager that turns pages more slowly than the pager's own: every scroll takes
 * a fixed duration, whatever distance or duration the pager asks for.
 */
public class ViewPagerScroller extends Scroller {

    /** Length of one page change in ms. */
    private static final int SCROLL_DURATION = 800;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }
}
