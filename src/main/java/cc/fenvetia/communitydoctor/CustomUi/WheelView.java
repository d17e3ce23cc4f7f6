/*
 * A scrolling list of text rows held at three rows tall, where the middle row marks the selection.
 * setItems adds a blank row on each side of the items, so scrolling to index * itemHeight places
 * item index in the middle. onScrollChanged keeps selectedIndex in step with the scroll position
 * and recolours the rows. When the finger lifts, onTouchEvent snaps to that row and reports it to
 * the listener. setSeletion moves and recolours but never calls the listener.
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示三行，中间一行为选中项；松手时对齐到最近的一项并通知监听器
 */
public class WheelView extends ScrollView {
    private LinearLayout container;
    private List<String> items = new ArrayList<>();
    private int itemHeight;
    private int selectedIndex;
    private OnWheelViewListener listener;

    /**
     * A class rather than an interface, so callers override only onSelected; the default does
     * nothing.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // 40dp in pixels. For example, density 3 gives 120px per row, and every snapped scroll
        // offset is a multiple of it.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setItems(List<String> items) {
        this.items = items;
        container.removeAllViews();
        // 首尾各留一空行，使第一项和最后一项也能停在中间
        container.addView(createRow(""));
        for (String item : items) {
            container.addView(createRow(item));
        }
        container.addView(createRow(""));
        refreshColors();
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(16);
        row.setGravity(Gravity.CENTER);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        return row;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly three rows whatever the parent asks. This is what makes the
        // middle row the selection slot.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * 3, MeasureSpec.EXACTLY));
    }

    public void setSeletion(final int index) {
        selectedIndex = index;
        refreshColors();
        post(new Runnable() {
            @Override
            public void run() {
                // Posted because ScrollView.scrollTo clamps to the content's scroll range, which
                // is zero until the rows are laid out. Run later, the offset sticks.
                scrollTo(0, index * itemHeight);
            }
        });
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Nearest item to the scroll offset, clamped to the item range. With 120px rows, t = 250
        // gives round(2.08) = 2. With no items, the clamp yields 0.
        int index = Math.max(0, Math.min(items.size() - 1, Math.round((float) t / itemHeight)));
        if (index != selectedIndex) {
            selectedIndex = index;
            refreshColors();
        }
    }

    /** 不做惯性滚动，松手即停 */
    @Override
    public void fling(int velocityY) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super runs first, so the drag has already moved the scroll and onScrollChanged has
        // updated selectedIndex before the snap.
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP && !items.isEmpty()) {
            // The target is within half a row of the current offset, so rounding keeps the same
            // index during the animation and the reported item matches where the wheel stops.
            smoothScrollTo(0, selectedIndex * itemHeight);
            if (listener != null) {
                listener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
        return handled;
    }

    private void refreshColors() {
        // Children include the two blank rows, so item selectedIndex is child selectedIndex + 1.
        // That child is red, and every other row, blanks included, is grey.
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    i == selectedIndex + 1 ? R.color.color_red : R.color.grey_color2));
        }
    }
}
