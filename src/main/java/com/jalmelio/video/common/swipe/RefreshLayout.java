/*
 * Pull-to-refresh container that keeps a header directly above one scrolling child and moves both
 * down as the user pulls past the child's top. A pull comes either from touches taken while the
 * child cannot scroll up, or from unconsumed upward scrolls of a nested-scrolling child. On both
 * paths half the pull distance becomes the offset, capped by refreshThreshold, and going past the
 * header height triggers. On release animateRefreshState slides to the header height or back to
 * zero, and only a triggered release calls the listener.
 */
package com.jalmelio.video.common.swipe;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

/**
 * 下拉刷新
 */
public class RefreshLayout extends ViewGroup implements NestedScrollingChild, NestedScrollingParent {

    private static final String TAG = RefreshLayout.class.getSimpleName();
    private Context context;
    private RefreshHeaderView headerView; //header
    private int touchSlop; //最小滑动距离阈值

    private View target; //滚动view
    /**
     * Runs the delayed state change of refreshWithMessage; emptied on detach and before each new
     * post.
     */
    private Handler handler = new Handler();
    /**
     * isTriggered marks a pull past triggerOffset; isAnimating blocks touches, nested scrolls and
     * new animations until the running one ends.
     */
    private boolean isRefreshing, isDragging, isTriggered, isAnimating;
    /**
     * Set in onLayout to a fifth of this view's height: at 1000 px tall, pulls beyond 200 px of
     * offset are ignored.
     */
    private int refreshThreshold = -1;   //回弹极限
    /**
     * Set in onMeasure to the header height, so a pull triggers once the header is fully shown.
     */
    private int triggerOffset = -1; // 释放刷新的临界距离
    /**
     * Distance already applied by the running animation, used to work out what is left each frame.
     */
    private int currentOffset;     //滚动中控件距离（y方向）
    /**
     * downY is the touch path's start point and initialDownY the intercept path's; each is
     * measured from its own ACTION_DOWN.
     */
    private float downY, initialDownY;        //当前触摸，初始触摸坐标
    /**
     * Raw distance pulled through nested scrolling; halved before it moves the header, like a
     * finger drag.
     */
    private float pendingNestedOffset;

    private int activePointerId = -1;
    /**
     * Offset of the content below its resting place; onLayout places both children from it, so it
     * survives relayouts.
     */
    private int contentOffset; //当前content距离（Y轴）
    private int headerHeight; // Header高度
    private int lastTop; //顶部临界位置
    private RefreshListener refreshListener;
    private int animDuration;
    /**
     * A step relative to where the animation starts, not an absolute position.
     */
    private int animTargetOffset; //动画终点距离
    /**
     * Reused on every pre-scroll so no array is allocated per frame.
     */
    private final int[] nestedPreScrollConsumedArray = new int[2];
    private final NestedScrollingParentHelper nestedScrollParentHelper;
    private final NestedScrollingChildHelper nestedScrollChildHelper;
    /**
     * Filled by dispatchNestedScroll with how far this view moved in its window during the
     * parent's scroll.
     */
    private final int[] nestedScrollOffset = new int[2];
    /**
     * True from an accepted nested scroll until it stops; while set, the touch path stays out.
     */
    private boolean nestedScrolling;
    private boolean nestedFlinging;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        setWillNotDraw(false);

        nestedScrollParentHelper = new NestedScrollingParentHelper(this);
        nestedScrollChildHelper = new NestedScrollingChildHelper(this);

        setNestedScrollingEnabled(true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The children must be known before the target can be measured.
        ensureTarget();

        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerHeight = headerView.getMeasuredHeight();
        }
        // Holds 0 when there is no header, so any pull past 0 would trigger.
        triggerOffset = headerHeight;

        // The target fills the padded area exactly; the header sits outside it, above.
        target.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        // Example: height 1000 gives a threshold of 200.
        refreshThreshold = height * 2 / 10;

        ensureTarget();

        final View child = target;
        final int relativeLeft = getPaddingLeft();
        final int relativeTop = getPaddingTop();
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        // With padding 0, header 80 and contentOffset 80, the target spans 80 down and the header
        // 0 to 80, its bottom on the target's top.
        child.layout(relativeLeft, relativeTop + contentOffset, relativeLeft + childWidth, relativeTop + childHeight + contentOffset);

        if (headerView != null) {
            headerView.layout(relativeLeft, relativeTop - headerHeight + contentOffset, relativeLeft + childWidth, relativeTop + contentOffset);
        }
    }

    //拦截事件，是否向下传递，初始值false代表向下传递
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();

        boolean intercepted = false;

        final int action = MotionEventCompat.getActionMasked(ev);

        // A new press clears the flag so this gesture passes the check below.
        if (isAnimating && action == MotionEvent.ACTION_DOWN) {
            isAnimating = false;
        }

        // While the child can still scroll up, during a refresh or during a nested scroll, events
        // go to the child untouched.
        if (!isEnabled() || isAnimating || canChildScrollUp() || isRefreshing || nestedScrolling) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                downY = ev.getY();
                isTriggered = false;
                isDragging = false;

                float initialDownY = getPointerY(ev, activePointerId);

                // Ends the gesture here when the pointer cannot be found in the event.
                if (initialDownY == -1) {
                    return false;
                }

                this.initialDownY = initialDownY;
                break;
            case MotionEvent.ACTION_MOVE:

                if (activePointerId == -1) {
                    Log.e(TAG, "Got ACTION_MOVE event but don't have an active pointer id.");
                    return false;
                }

                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);

                if (pointerIndex < 0) {
                    Log.e(TAG, "Got ACTION_MOVE event but have an invalid active pointer id.");
                    return false;
                }
                float yDiff = MotionEventCompat.getY(ev, pointerIndex) - this.initialDownY;

                // Only a downward move of more than touchSlop starts a drag; upward moves never
                // do.
                if (yDiff > touchSlop) {
                    isTriggered = false;
                    isDragging = true;
                }
                break;
            case MotionEventCompat.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                activePointerId = -1;
                break;
        }

        // Returning true takes the rest of the gesture, so later events go to onTouchEvent.
        intercepted = isDragging;

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        final int action = MotionEventCompat.getActionMasked(ev);

        if (isAnimating && action == MotionEvent.ACTION_DOWN) {
            isAnimating = false;
        }

        if (!isEnabled() || isAnimating || canChildScrollUp() || isRefreshing || nestedScrolling) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                isDragging = false;
                isTriggered = false;
                consumed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);

                if (pointerIndex < 0) {
                    Log.e(TAG, "Got ACTION_MOVE event but have an invalid active pointer id.");
                    return false;
                }
                int offsetY = (int) (MotionEventCompat.getY(ev, pointerIndex) - downY);
                // The header follows half the finger distance: a 300 px drag moves it 150 px.
                int pullPoint = (int) (offsetY * 0.5f);

                // The first move past the slop invalidates; later moves rely on the offset calls
                // alone.
                if (offsetY > touchSlop) {
                    if (isDragging) {
                        moveHeader(pullPoint, false);
                    } else {
                        moveHeader(pullPoint, true);
                        isDragging = true;
                        isTriggered = false;
                    }
                }
                consumed = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isAnimating) {
                    // Forced so a release runs even when isRefreshing is unchanged, and notify is
                    // true so a triggered pull starts a refresh; an untriggered one slides back to
                    // zero.
                    animateRefreshState(isTriggered, true, true);
                }
                isDragging = false;
                activePointerId = -1;
                break;
            case MotionEventCompat.ACTION_POINTER_DOWN:
                final int actionIndex = MotionEventCompat.getActionIndex(ev);
                if (actionIndex < 0) {
                    Log.e(TAG, "Got ACTION_POINTER_DOWN event but have an invalid action index.");
                    return false;
                }
                // The newest finger becomes the one tracked, while downY keeps the first finger's
                // start point.
                activePointerId = MotionEventCompat.getPointerId(ev, actionIndex);
                consumed = true;
                break;
            case MotionEventCompat.ACTION_POINTER_UP:
                onPointerUp(ev);
                consumed = true;
                break;
            default:
                consumed = true;
                break;
        }

        return consumed;
    }

    public void setRefreshing(final Boolean refreshing) {
        // Changes state without notifying, so the listener is not called.
        setRefreshingAnimated(refreshing, false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending delayed state changes so none runs after the view leaves the window.
        handler.removeCallbacksAndMessages(null);
    }

    public void refreshWithMessage(final Boolean refreshing, final String message, final int delay) {
        if (headerView != null) {
            headerView.showMessage(message);
        }

        // Only the latest request stands; an earlier one still waiting is dropped.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After delay ms the refresh state changes as setRefreshing would, still without
                // notifying.
                setRefreshingAnimated(refreshing, false);
            }
        }, delay);
    }

    public void setRefreshingAnimated(final Boolean refreshing, final boolean notify) {
        // When a refresh ends quietly, the header text goes back to the pull prompt before it
        // slides away.
        if (isRefreshing != refreshing && !refreshing && !notify) {
            headerView.showPullState();
        }
        animateRefreshState(refreshing, notify, false);
    }

    public void animateRefreshState(Boolean refreshing, boolean notify, boolean shouldForce) {
        // Ignored entirely, isRefreshing included, while an animation runs or when the state would
        // not change and force is off.
        if ((shouldForce || isRefreshing != refreshing) && !isAnimating) {
            final Boolean notifyFinished = notify;
            isRefreshing = refreshing;
            // Before the first layout the children are not looked up yet.
            ensureTarget();
            int endTarget;
            if (!isRefreshing) {
                // End targets are steps from the current offset: with offset 120 and header 80,
                // hiding moves -120 and refreshing moves -40.
                endTarget = -contentOffset;
            } else {
                endTarget = headerHeight - contentOffset;
            }
            // Set before starting so touches and nested scrolls are refused for the whole slide.
            isAnimating = true;
            animateOffsetTo(endTarget, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    // Stores the exact resting offset and relayouts, since onLayout places
                    // children from contentOffset and would otherwise undo the slide.
                    if (isRefreshing) {
                        contentOffset = headerHeight;
                        requestLayout();
                    } else {
                        contentOffset = 0;
                        requestLayout();
                    }

                    // The listener fires only for a notified call after a triggered pull, so
                    // programmatic refreshes never reach it.
                    if (notifyFinished && isTriggered && refreshListener != null) {
                        headerView.showLoadingState();
                        refreshListener.onRefresh();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Starts the per-frame slide by a relative offset; the animation is hosted on the target only
     * to get frames, and the views are moved by offsetContent.
     */
    private void animateOffsetTo(int offset, Animation.AnimationListener listener) {
        animTargetOffset = offset;
        // Zeroed so the first frame counts the whole distance as remaining.
        currentOffset = 0;
        isAnimating = true;
        target.clearAnimation();
        shrinkAnimation.reset();
        shrinkAnimation.setDuration(animDuration);
        shrinkAnimation.setInterpolator(new DecelerateInterpolator(2));
        shrinkAnimation.setAnimationListener(listener);
        target.startAnimation(shrinkAnimation);
    }

    /**
     * Each frame moves by interpolatedTime times the distance still left: for -120, a frame at 0.5
     * moves -60 and the last at 1.0 moves the other -60.
     */
    private final Animation shrinkAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            int targetTop = animTargetOffset - currentOffset;
            int offset = (int) (targetTop * interpolatedTime);
            currentOffset += offset;
            offsetContent(offset, false);
        }
    };

    /**
     * offset is the wanted distance below the resting place; the content moves by its difference
     * from where it is now.
     */
    private void moveHeader(int offset, boolean invalidate) {

        // The top is taken below the padding, where the content rests.
        final int currentTop = target.getTop() - getPaddingTop();

        // Dragging above the start point pins the header at zero.
        if (offset <= 0) {
            offset = 0;
        }

        // A pull beyond the threshold changes nothing: with threshold 200, a 250 pull leaves the
        // content where the last allowed pull put it.
        if (offset <= refreshThreshold) {
            offsetContent(offset - currentTop, invalidate);

            // With a header of 80, offset 100 triggers and shows the release state; dropping back
            // to 70 resets it.
            if (offset > triggerOffset) {
                // The release look is set only on the change into triggered, so the rotation does
                // not restart on every move.
                if (!isTriggered && !isRefreshing && (headerView != null)) {
                    //超过临界点，松手刷新
                    headerView.showReleaseState();
                }
                isTriggered = true;
            } else {
                if (isTriggered && !isRefreshing && (headerView != null)) {
                    headerView.resetState();
                }
                isTriggered = false;
            }
        }
    }

    private void offsetContent(int offset, boolean invalidate) {
        // Moving both by the same delta keeps the header attached to the content's top.
        target.offsetTopAndBottom(offset);
        headerView.offsetTopAndBottom(offset);
        // Read back from the real top so the stored offset matches what is on screen.
        contentOffset = target.getTop() - getPaddingTop();
        lastTop = contentOffset;

        if (invalidate) {
            invalidate();
        }
    }

    private void onPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // With fingers at indexes 0 and 1, lifting 0 picks 1 and lifting 1 picks 0.
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    public boolean canChildScrollUp() {
        boolean canScrollUp;

        // Before API 14 a list counts as scrolled when its first visible item is past 0 or its
        // first child sits above the padding; other views also count any scrollY above 0.
        if (Build.VERSION.SDK_INT < 14) {
            if (target instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) target;
                canScrollUp = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                canScrollUp = ViewCompat.canScrollVertically(target, -1) || target.getScrollY() > 0;
            }
        } else {
            // Direction -1 asks whether content lies above, which is what blocks a pull.
            canScrollUp = ViewCompat.canScrollVertically(target, -1);
        }

        return canScrollUp;
    }

    private float getPointerY(MotionEvent ev, int activePointerId) {
        float pointerY = 0;
        final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);

        if (pointerIndex < 0) {
            // -1 is the not-found marker that onInterceptTouchEvent checks.
            pointerY = -1;
        } else {
            pointerY = MotionEventCompat.getY(ev, pointerIndex);
        }
        return pointerY;
    }

    /**
     * Runs its search once: the header is the first child when it is a RefreshHeaderView,
     * otherwise a new one is added, and the target is the first other child.
     */
    private void ensureTarget() {
        if (target == null) {
            int index = 0;
            if (headerView == null) {
                View firstChild = getChildAt(0);
                if (firstChild instanceof RefreshHeaderView) {
                    headerView = (RefreshHeaderView) firstChild;
                    index = 1;
                } else {
                    headerView = new RefreshHeaderView(context);
                    addView(headerView);
                }
            }

            for (int i = index; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!child.equals(headerView)) {
                    target = child;
                    break;
                }
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts only vertical nested scrolls, and none while sliding or refreshing.
        return isEnabled() && !isAnimating && !isRefreshing && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedScrollParentHelper.onNestedScrollAccepted(child, target, axes);
        // Also starts a nested scroll toward this view's own parent so leftovers can be passed up.
        startNestedScroll(axes & ViewCompat.SCROLL_AXIS_VERTICAL);

        // Each nested gesture starts its pull from zero.
        pendingNestedOffset = 0;
        nestedScrolling = true;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // header可见时先由header消耗滚动
        if (dy > 0 && pendingNestedOffset > 0) {
            // Example: pending 100 and dy 30 leave 70 pending, consume all 30 and move the header
            // to 35.
            if (dy > pendingNestedOffset) {
                consumed[1] = dy - (int) pendingNestedOffset;
                pendingNestedOffset = 0;
            } else {
                pendingNestedOffset -= dy;
                consumed[1] = dy;
            }

            int pullPoint = (int) (pendingNestedOffset * 0.5f);
            moveHeader(pullPoint, false);
        }

        if (nestedFlinging) {
            if (dy > 0 && pendingNestedOffset == 0) {
                if (Math.abs(dy - consumed[1]) > 0) {
                }
            }
        }

        // Now let our nested parent consume the leftovers
        final int[] parentConsumed = nestedPreScrollConsumedArray;
        if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
            consumed[0] += parentConsumed[0];
            consumed[1] += parentConsumed[1];
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return nestedScrollParentHelper.getNestedScrollAxes();
    }

    @Override
    public void onStopNestedScroll(View target) {
        nestedScrollParentHelper.onStopNestedScroll(target);
        nestedScrolling = false;

        // Releases a nested pull like a lifted finger: forced and notified, so a triggered pull
        // starts a refresh.
        if (pendingNestedOffset > 0) {
            pendingNestedOffset = 0;
            animateRefreshState(isTriggered, true, true);
        }

        stopNestedScroll();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Dispatch up our nested parent
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, nestedScrollOffset);
        // Counts both the child's leftover scroll and how far the parent's scroll moved this view.
        final int dy = dyUnconsumed + nestedScrollOffset[1];

        // A negative dy means the child was pushed past its top; with it at the top, the leftover
        // becomes pull, so two leftovers of -40 give 80 pending and a header offset of 40.
        if (dy < 0 && !canChildScrollUp()) {
            pendingNestedOffset += Math.abs(dy);
            int pullPoint = (int) (pendingNestedOffset * 0.5f);
            moveHeader(pullPoint, true);
        }
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // This and the child-side methods below forward to NestedScrollingChildHelper, letting
        // this view pass scrolls to its own nested parent.
        nestedScrollChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Flings pass straight to the parent and never move the header.
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Called only after a triggered user release finishes its slide, never from setRefreshing.
     */
    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public static interface RefreshListener {
        void onRefresh();
    }
}
