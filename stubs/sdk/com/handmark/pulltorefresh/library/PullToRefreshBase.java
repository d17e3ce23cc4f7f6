// Stand-in for handmark PullToRefresh's PullToRefreshBase: a LinearLayout holding the refreshable view between two labels.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A drag down past the top of the refreshable view (or up past its bottom), longer than 60dp and
 * allowed by the mode, calls the refresh listener when released. The label stays until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The real Mode also has MANUAL_REFRESH_ONLY.
     */
    public enum Mode {PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED}

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The app overrides either the real names or the obfuscated a()/b(); the real ones lead to a()/b(). */
    public interface OnRefreshListener2<V extends View> {
        default void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
            a(refreshView);
        }

        default void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
            b(refreshView);
        }

        default void a(PullToRefreshBase<V> refreshView) {
        }

        default void b(PullToRefreshBase<V> refreshView) {
        }
    }

    private final T view;
    /** [0] above the view, [1] below it. */
    private final TextView[] labels = new TextView[2];
    /** Per end: pull, release, refreshing. */
    private final CharSequence[][] texts = {{"下拉刷新", "松开刷新", "正在刷新..."}, {"上拉加载", "松开加载", "正在加载..."}};
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private boolean refreshing;
    private float startY;
    /** 1 pulling from the start, -1 from the end, 0 not pulling. */
    private int dir;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Plain text labels stand in for the real library's animated header and footer loading
        // layouts, and the content never moves with the finger as it does in the real widget.
        for (int i = 0; i < 2; i++) {
            labels[i] = new TextView(context);
            labels[i].setGravity(Gravity.CENTER);
            labels[i].setPadding(0, 20, 0, 20);
            labels[i].setVisibility(GONE);
        }
        view = createRefreshableView(context, attrs);
        view.setId(view instanceof AbsListView ? android.R.id.list : NO_ID);
        view.setVisibility(VISIBLE);
        super.addView(labels[0], -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(labels[1], -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Children given in XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) view).addView(child, index, params);
    }

    public T getRefreshableView() {
        return view;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener2 = listener;
    }

    /**
     * Hides the label at once, even when no refresh is running; the real widget scrolls its header
     * back smoothly, and only if it was refreshing.
     */
    public void onRefreshComplete() {
        refreshing = false;
        label(0, -1);
    }

    /** onRefreshComplete under its obfuscated name. */
    public void j() {
        onRefreshComplete();
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            public void setPullLabel(CharSequence label) {
                set(0, label);
            }

            public void setReleaseLabel(CharSequence label) {
                set(1, label);
            }

            public void setRefreshingLabel(CharSequence label) {
                set(2, label);
            }

            public void setLoadingDrawable(Drawable drawable) {
                for (int i = 0; i < 2; i++) {
                    if (i == 0 ? includeStart : includeEnd) {
                        labels[i].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                }
            }

            private void set(int kind, CharSequence label) {
                if (includeStart) texts[0][kind] = label;
                if (includeEnd) texts[1][kind] = label;
            }
        };
    }

    /** Shows text kind (0 pull, 1 release, 2 refreshing) on the label of direction d; kind -1 hides both. */
    private void label(int d, int kind) {
        for (int i = 0; i < 2; i++) {
            boolean on = kind >= 0 && i == (d > 0 ? 0 : 1);
            labels[i].setVisibility(on ? VISIBLE : GONE);
            if (on) labels[i].setText(texts[i][kind]);
        }
    }

    /** Sees every touch first (the child cannot opt out); once a pull starts, the child gets a cancel and the rest is the pull's. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        boolean pulling = dir != 0;
        if (pull(e) || pulling) {
            if (!pulling) {
                MotionEvent cancel = MotionEvent.obtain(e);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.dispatchTouchEvent(e) || e.getActionMasked() == MotionEvent.ACTION_DOWN && mode != Mode.DISABLED;
    }

    private boolean pull(MotionEvent e) {
        // While refreshing, touches go on to the child here; by default the real widget swallows
        // them until onRefreshComplete.
        if (mode == Mode.DISABLED || refreshing) return false;
        float y = e.getY();
        // The trigger here is a fixed 60dp of finger travel; the real widget compares the drag,
        // divided by a friction factor, with the header size.
        float far = 60 * getResources().getDisplayMetrics().density;
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startY = y;
            dir = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (dir == 0 && y - startY > slop && mode != Mode.PULL_FROM_END && !view.canScrollVertically(-1)) {
                dir = 1;
            } else if (dir == 0 && startY - y > slop && mode != Mode.PULL_FROM_START && !view.canScrollVertically(1)) {
                dir = -1;
            }
            if (dir != 0) label(dir, (y - startY) * dir > far ? 1 : 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int d = dir;
            dir = 0;
            if (d != 0 && action == MotionEvent.ACTION_UP && (y - startY) * d > far) {
                refreshing = true;
                label(d, 2);
                if (listener != null) {
                    listener.onRefresh(this);
                } else if (listener2 != null) {
                    if (d > 0) listener2.onPullDownToRefresh(this);
                    else listener2.onPullUpToRefresh(this);
                }
            } else if (d != 0) {
                label(0, -1);
            }
            return d != 0;
        }
        return dir != 0;
    }
}
