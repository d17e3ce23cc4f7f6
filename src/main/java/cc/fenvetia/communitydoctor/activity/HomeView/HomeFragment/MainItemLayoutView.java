/*
 * A RelativeLayout that adds one black LinearLayout child two fifths of the screen wide and, once
 * its own height is known, makes that child three fifths of that height. The two-argument
 * constructor, which inflation from XML uses, stores the context and calls initLayout. initLayout
 * reads the screen width, registers a pre-draw listener and then adds the child.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MainItemLayoutView extends RelativeLayout {

    private Context context;
    private int screenWidth;
    /**
     * Set on the first pre-draw so the child's height is fixed only once, even if this layout is
     * measured again later.
     */
    private boolean heightMeasured;
    private int measuredHeight;

    public MainItemLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MainItemLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();

    }

    private void initLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // Records the measured height only on the first pre-draw pass and gives the child three
        // fifths of it (it has none until then). It returns true so drawing goes ahead.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!heightMeasured) {
                    measuredHeight = getMeasuredHeight();
                    Log.e("height", measuredHeight + "px");
                    heightMeasured = true;
                    // Division runs before multiplication and rounds down, so a measured height of
                    // 503 gives 503 / 5 * 3 = 300 pixels. Children from XML are added after the
                    // constructor, so index 0 is the LinearLayout added in initLayout.
                    getChildAt(0).getLayoutParams().height = measuredHeight / 5 * 3;
                    getChildAt(0).requestLayout();
                }
                return true;
            }
        });

        LinearLayout linearLayout = new LinearLayout(context);
        // The width uses the same rounding: a 1080-pixel screen gives 1080 / 5 * 2 = 432 pixels.
        LayoutParams layoutParams = new LayoutParams(screenWidth / 5 * 2, measuredHeight / 5 * 3);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setBackgroundResource(android.R.color.black);
        addView(linearLayout);

    }
}
