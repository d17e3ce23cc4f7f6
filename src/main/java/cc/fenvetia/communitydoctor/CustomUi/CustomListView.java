/*
 * A swipe-menu list that asks for more data when scrolling stops with the end of the list in view.
 * It watches its own scroll events. onScroll records how far the visible range reaches, and
 * onScrollStateChanged compares that with the adapter count. When both match, it adds a "loading"
 * footer and calls the PullDownRefListener two seconds later. After that, loadingEnabled stays
 * false until setPullDownCompleteFlag(true) removes the footer. setPullDownFinish records whether
 * more data exists and adds a "all shown" footer.
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

@SuppressLint("NewApi")
public class CustomListView extends SwipeMenuListView implements AbsListView.OnScrollListener{
    private RelativeLayout completeFooter;
    private RelativeLayout loadingFooter;
    private PullDownRefListener pullDownListener;
    /**
     * One past the last visible position, counting header and footer rows.
     */
    private int visibleEnd;
    /**
     * Kept so onScrollStateChanged can read the item count. It is set only through setAdapter.
     */
    private ListAdapter adapter;
    /**
     * Guards against starting a second load while one is pending.
     */
    private boolean loadingEnabled;
    /**
     * Once false, reaching the end no longer triggers a load.
     */
    private boolean hasMore;
    private TextView headTitleView;

    public interface PullDownRefListener {
        public void onLoadMore();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCompleteFooter(context);
        initLoadingFooter(context);
        setOnScrollListener(this);
        loadingEnabled = true;
        hasMore = true;
    }

    void initLoadingFooter(Context context) {
        loadingFooter = new RelativeLayout(context);
        // The footer is 40 dp tall and as wide as the list. AbsListView params are used because it
        // becomes a list row.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,
                dpToPx(context, 40));
        loadingFooter.setLayoutParams(layoutParams);

        LinearLayout linearLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        linearLayout.setLayoutParams(relativeParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The spinner is 20 by 20 dp. The text fills the rest of the horizontal row.
        LinearLayout.LayoutParams layoutParamsLinear = new LinearLayout.LayoutParams(dpToPx(context, 20),
                dpToPx(context, 20));

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(layoutParamsLinear);
        linearLayout.addView(progressBar);

        LinearLayout.LayoutParams loadingTextLinear = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        loadingTextLinear.gravity = Gravity.CENTER;
        TextView textView = new TextView(context);
        textView.setText("正在加载。。");
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(10);
        textView.setLayoutParams(loadingTextLinear);
        linearLayout.addView(textView);

        loadingFooter.addView(linearLayout);
    }

    public void setHeadTitle(String title) {
        // The title row is made and added as the list's header on the first call.
        if (this.headTitleView == null) {
            this.headTitleView = new TextView(getContext());
            addHeaderView(this.headTitleView);
        }
        this.headTitleView.setText(title);
    }

    void initCompleteFooter(Context context) {
        // A 40 dp row with a centred label, added as a footer by setPullDownFinish.
        completeFooter = new RelativeLayout(context);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,
                dpToPx(context, 40));
        completeFooter.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        TextView textView = new TextView(context);
        textView.setTextSize(10);
        textView.setText("已显示全部内容");
        textView.setLayoutParams(relativeParams);
        completeFooter.addView(textView);
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Only reacts once scrolling has fully stopped, not on every frame.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (adapter.getCount() == 0) {
                return;
            }
            // The trigger fires when the visible range reaches exactly one row past the adapter's
            // items. For example, with 20 items it fires when visibleEnd is 21, which means the
            // extra header row is also on screen.
            if (adapter.getCount() == visibleEnd - 1 && loadingEnabled) {
                if (hasMore) {
                    // Set before posting, so further idle events do nothing until
                    // setPullDownCompleteFlag(true).
                    loadingEnabled = false;
                    addFooterView(loadingFooter);
                    // The Handler is created on the thread running this callback, so onLoadMore
                    // runs on that thread after a 2000 ms delay.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pullDownListener != null) {
                                pullDownListener.onLoadMore();
                            }
                        }
                    }, 2000);
                }
            }
        }

    }

    public void setPullDownRefListener(PullDownRefListener pullDownListener) {
        this.pullDownListener = pullDownListener;

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept up to date on every scroll and read when the state becomes idle.
        visibleEnd = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    public void setPullDownFinish(boolean hasMore) {
        this.hasMore = hasMore;
        // The footer is added on every call, whatever hasMore is.
        addFooterView(completeFooter);

    }

    public void setPullDownCompleteFlag(boolean flag) {
        loadingEnabled = flag;
        // Re-enables end-of-list loading and removes the spinner row.
        removeFooterView(loadingFooter);
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds to the nearest pixel. For example, 20 dp
        // at density 1.33 gives 26.6 + 0.5 = 27.1, so 27.
        return (int) ((dp * density) + 0.5f);
    }
}
