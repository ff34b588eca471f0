/*
 * A ViewGroup pager built directly on Scroller and VelocityTracker. Pages are adapter views
 * recorded in items, each laid out at position * pageWidth, and the group's own scrollX selects
 * what is visible. setCurrentItem clamps the item, calls populate to create and destroy pages
 * around it, and then either jumps or starts the scroller. computeScroll advances the scroller
 * each frame; when a settle finishes, a posted task returns the state to idle. Touches are
 * intercepted after the touch slop, a drag moves scrollX within the existing pages, and the
 * release calls setCurrentItem with smooth scrolling. The adapter must be set before
 * setCurrentItem, populate or a drag, since they read it without a null check.
 */
package com.quaderia.sdk.internal.views.recommended_apps;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.quaderia.sdk.internal.recommendedapps.RecommendedAppsPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Horizontal pager whose pages are the adapter's getPageWidth() of its width, laid side by side, so
 * the next card shows beside the current one. Only the pages near the current item exist. The last
 * page is aligned to the right edge.
 */
public final class RecommendedAppsViewPager extends ViewGroup {
    /**
     * These states go to the listener, and setScrollState reports only actual changes.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;
    /**
     * Used by binarySearch over items, which populate keeps sorted by position.
     */
    private static final PositionComparator COMPARATOR = new PositionComparator();

    /**
     * PageInfo of the existing pages, sorted by position.
     */
    private final List items = new ArrayList();
    private final Scroller scroller;
    private final Runnable endScrollTask = new AutoScrollTask(this);
    private final int touchSlop;
    private final int minimumVelocity;
    private RecommendedAppsPagerAdapter adapter;
    /**
     * Starts as a no-op listener so setScrollState can call it without a null check;
     * setOnPageChangeListener must therefore not be given null.
     */
    private SimplePageChangeListener listener = new SimplePageChangeListener();
    private VelocityTracker velocityTracker;
    /**
     * Clamped to the adapter's range by setCurrentItem. When state is restored before an adapter
     * exists, it is set without clamping.
     */
    private int curItem;
    private int scrollState;
    /**
     * downX is where the gesture began and is used for the slop test. lastX is the previous
     * event's x and is used for the per-move scroll delta.
     */
    private float downX;
    private float lastX;

    public RecommendedAppsViewPager(Context context) {
        super(context);
        scroller = new Scroller(context, new QuartOutInterpolator());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setAdapter(RecommendedAppsPagerAdapter adapter) {
        this.adapter = adapter;
        populate();
    }

    public void setOnPageChangeListener(SimplePageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    /**
     * Without smoothScroll the pages are placed at once; with it the scroller runs, and the scroll
     * state goes back to idle when it has finished.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        // With 5 pages, item 7 becomes 4 and item -1 becomes 0; an empty adapter also gives 0.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        curItem = item;
        // populate runs before the target is measured, so the target page exists by the time the
        // scroll reaches it.
        populate();
        final int dx = scrollFor(item) - getScrollX();
        // A zero distance skips the animation and goes straight to idle.
        if (smoothScroll && dx != 0) {
            setScrollState(SCROLL_STATE_SETTLING);
            scroller.startScroll(getScrollX(), 0, dx, 0);
            // invalidate leads to computeScroll on the next draw, which drives the scroller.
            invalidate();
        } else {
            scroller.abortAnimation();
            scrollTo(scrollFor(item), 0);
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    /**
     * Keeps the pages from reach before the current item to reach after it, where reach is one
     * more than the pages that fit at once; it destroys the others and lays the pages out.
     */
    public void populate() {
        // A page width of 0.8 gives (int) 1.25 = 1, so reach is 2; with curItem 5, pages 3 to 7
        // exist.
        final int reach = (int) (1f / adapter.getPageWidth()) + 1;
        final int first = Math.max(0, curItem - reach);
        final int last = Math.min(adapter.getCount() - 1, curItem + reach);
        // Out-of-range pages are destroyed first, so the adapter sees destroyItem before any
        // instantiateItem for the new range.
        for (Iterator i = items.iterator(); i.hasNext();) {
            final PageInfo info = (PageInfo) i.next();
            if (info.position < first || info.position > last) {
                adapter.destroyItem(this, info.position, info.object);
                i.remove();
            }
        }
        for (int position = first; position <= last; position++) {
            final PageInfo info = new PageInfo();
            info.position = position;
            // A missing position returns -(insertion point) - 1. With pages 2, 3 and 4 present,
            // position 5 returns -4, and -index - 1 = 3 inserts it at the end, keeping the order.
            final int index = Collections.binarySearch(items, info, COMPARATOR);
            if (index < 0) {
                // The returned object must be a View, because layoutPages casts it.
                info.object = adapter.instantiateItem(this, position);
                items.add(-index - 1, info);
            }
        }
        // Pages are laid out right away so new ones have a size and position before the next draw.
        // Before the first layout, getWidth is 0 and pages get zero width.
        layoutPages();
    }

    private void layoutPages() {
        for (Object item : items) {
            final PageInfo info = (PageInfo) item;
            final View page = (View) info.object;
            page.measure(MeasureSpec.makeMeasureSpec(pageWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            // Pages sit side by side in scroll coordinates: page 3 with a width of 240 spans 720
            // to 960.
            page.layout(info.position * pageWidth(), 0, (info.position + 1) * pageWidth(), getHeight());
        }
    }

    private int pageWidth() {
        // The result is truncated: 300 px at 0.8 gives 240.
        return (int) (getWidth() * adapter.getPageWidth());
    }

    private int scrollFor(int position) {
        // The clamp keeps the last page ending at the right edge. With a width of 300, pages of
        // 240 and 5 pages, the content is 1200 and the maximum scroll is 900. Position 4 would
        // want 960 and gets 900, while position 3 gets 720.
        return Math.max(0, Math.min(position * pageWidth(), adapter.getCount() * pageWidth() - getWidth()));
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Static and package-private, so other code in the package that holds a pager can end a settle
     * while setScrollState stays private.
     */
    static void endScroll(RecommendedAppsViewPager pager) {
        pager.setScrollState(SCROLL_STATE_IDLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers, regardless of the pages; an UNSPECIFIED spec gives 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The pager is laid out once before the adapter is set.
        if (adapter != null) {
            layoutPages();
            // While dragging or settling, the gesture or the scroller owns scrollX, so a layout
            // pass must not snap it back to curItem.
            if (scrollState == SCROLL_STATE_IDLE) {
                scrollTo(scrollFor(curItem), 0);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
        }
        if (!scroller.isFinished()) {
            // Keeps requesting frames until the animation ends.
            invalidate();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            // Posted, as populate adds and removes pages, which must not happen while drawing.
            post(endScrollTask);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The down point is also recorded here, because when a child consumes ACTION_DOWN,
            // onTouchEvent never sees it.
            downX = lastX = ev.getX();
        }
        // The gesture is taken from the children only once a move passes the touch slop from the
        // down point, so taps stay with the page views.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    /**
     * A drag moves the pages within the existing ones. On release a fling goes one page on in its
     * direction; otherwise the nearest page is taken.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            // Obtained on the first event and recycled on release, so each gesture starts with
            // fresh velocity data.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops the scroller where it is, so the finger picks up from the
                // current position.
                scroller.abortAnimation();
                downX = lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                setScrollState(SCROLL_STATE_DRAGGING);
                // Needs at least one existing page. The drag stays between the scroll positions of
                // the first and last pages that populate created.
                final int min = scrollFor(((PageInfo) items.get(0)).position);
                final int max = scrollFor(((PageInfo) items.get(items.size() - 1)).position);
                // A finger moving left increases scrollX: going from lastX 200 to 180 adds 20.
                scrollTo(Math.max(min, Math.min(max, getScrollX() + (int) (lastX - ev.getX()))), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The velocity is computed in px per second.
                velocityTracker.computeCurrentVelocity(1000);
                final float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                final float page = getScrollX() / (float) pageWidth();
                // With pageWidth 240 and scrollX 600, page is 2.5. A fast leftward fling (negative
                // velocity) picks 3, a fast rightward fling picks 2, and a slow release rounds to
                // 3.
                setCurrentItem(Math.abs(velocity) > minimumVelocity ? (int) page + (velocity < 0 ? 1 : 0) : Math.round(page), true);
                break;
        }
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only curItem is saved; the pages are rebuilt from the adapter.
        final SavedState state = new SavedState(super.onSaveInstanceState());
        state.position = curItem;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Without an adapter, the position is only stored; setAdapter populates around it, and the
        // next onLayout scrolls to it while idle.
        if (adapter == null) {
            curItem = savedState.position;
        } else {
            setCurrentItem(savedState.position, false);
        }
    }

    static class PageInfo {
        /**
         * The object instantiateItem returned for this position, which is later passed back to
         * destroyItem.
         */
        Object object;
        int position;
    }

    /**
     * Receives the scroll state changes; does nothing unless overridden.
     */
    public static class SimplePageChangeListener {
        public void onPageScrollStateChanged(int state) {
        }
    }

    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR = ParcelableCompat.newCreator(new SavedStateCreator());
        int position;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in, ClassLoader loader) {
            super(in);
            // The read order must match writeToParcel: the superclass state first, then position.
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the superclass state, matching the order the Parcel constructor reads.
            out.writeInt(position);
        }
    }
}
