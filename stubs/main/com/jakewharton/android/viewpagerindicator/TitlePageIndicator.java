// Replacement for ViewPagerIndicator 1.x's com.jakewharton.android.viewpagerindicator.TitlePageIndicator:
// only the members this app calls, plus the constructors layout inflation needs.
package com.jakewharton.android.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip showing the current page's title in the centre and its neighbours' titles at the
 * edges; the titles slide while the pager scrolls. Tapping the left or right third moves the
 * pager to the previous or next page. The pager's adapter must implement TitleProvider.
 */
public class TitlePageIndicator extends View implements PageIndicator {
    private static final int TEXT_COLOR = 0xFFAAAAAA;
    private static final int SELECTED_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private ViewPager pager;
    private int currentPage;
    private float pageOffset;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(15 * density);
        padding = 8 * density;
    }

    public void setViewPager(ViewPager view) {
        if (view.getAdapter() == null)
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        if (pager != null)
            pager.removeOnPageChangeListener(this);
        pager = view;
        pager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        pageOffset = 0;
        invalidate();
    }

    /**
     * An empty body here. The real indicator passes scroll-state changes on to its own page-change
     * listener.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent + 2 * padding) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Only the titles are drawn here. The real indicator also draws a footer line and a mark under
     * the selected title.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null)
            return;
        int count = pager.getAdapter().getCount();
        TitleProvider titles = (TitleProvider) pager.getAdapter();
        float scroll = currentPage + pageOffset;
        float left = getPaddingLeft() + padding, right = getWidth() - getPaddingRight() - padding;
        float half = (right - left) / 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = getPaddingTop() + padding - fm.ascent;

        // The page nearest the centre first; a neighbour that would overlap a drawn title is skipped.
        int nearest = Math.round(scroll);
        List<RectF> drawn = new ArrayList<RectF>();
        for (int k = 0; k < 5; k++) {
            int page = nearest + (k % 2 == 0 ? k / 2 : -(k + 1) / 2);
            if (page < 0 || page >= count)
                continue;
            String title = titles.getTitle(page);
            if (title == null)
                continue;
            paint.setFakeBoldText(page == nearest);
            float width = paint.measureText(title);
            float x = left + half + (page - scroll) * half - width / 2;
            x = Math.max(left, Math.min(x, right - width));
            RectF box = new RectF(x - padding, 0, x + width + padding, getHeight());
            boolean overlaps = false;
            for (RectF r : drawn)
                overlaps |= RectF.intersects(r, box);
            if (overlaps)
                continue;
            drawn.add(box);
            paint.setColor(page == nearest ? SELECTED_COLOR : TEXT_COLOR);
            canvas.drawText(title, x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pager == null || pager.getAdapter() == null)
            return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int count = pager.getAdapter().getCount();
            int page = pager.getCurrentItem();
            if (event.getX() < getWidth() / 3f && page > 0)
                pager.setCurrentItem(page - 1);
            else if (event.getX() > getWidth() * 2 / 3f && page < count - 1)
                pager.setCurrentItem(page + 1);
            performClick();
        }
        return true;
    }
}
