/*
 * An EditText that shows a clear icon at its right edge while it holds text and has focus, and
 * empties itself when that icon is tapped. The widget listens to its own text changes and focus
 * changes, and both paths call setClearIconVisible to add or remove the right compound drawable.
 * onTouchEvent tests whether a release falls over that icon. A static helper also builds a short
 * horizontal shake animation.
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import cc.fenvetia.communitydoctor.R;

public class ClearWriteEditText extends EditText
        implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Shown as the right compound drawable. onTouchEvent also uses its intrinsic width to size the
     * tap area.
     */
    private Drawable clearDrawable;

    public ClearWriteEditText(Context context) {
        this(context, null);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs) {

        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The icon is loaded before the listeners are attached, so setClearIconVisible never sees
        // a null drawable.
        clearDrawable = getResources().getDrawable(R.drawable.search_clear_pressed_write);

        // setCompoundDrawables draws a drawable at its current bounds, so the bounds must be set
        // here, or the icon would have zero size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());

        // The field starts with no clear icon until text arrives or focus returns with text.
        setClearIconVisible(false);

        setOnFocusChangeListener(this);

        addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, with or without focus, so typing or a setText call with non-empty
        // text shows the icon.
        setClearIconVisible(s.length() > 0);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;

        // Indices 0, 1 and 3 are the left, top and bottom drawables. They are passed back
        // unchanged, so only the right slot (index 2) is replaced.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slot 2 is only non-null while the clear icon is shown, so taps are ignored while it is
        // hidden.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit area is the strip the icon occupies inside the right padding. For
                // example, with width 600, right padding 20 and an icon 40 wide, a release with x
                // strictly between 540 and 580 clears the text.
                boolean touchable = event.getX() > (getWidth()
                        - getPaddingRight() - clearDrawable
                        .getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));

                if (touchable) {
                    // Clearing fires onTextChanged with an empty string, which hides the icon
                    // again.
                    this.setText("");
                }
            }
        }

        // The event always reaches EditText as well, so cursor placement and focus still work
        // after a clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On gaining focus the icon depends on the current text. On losing focus it is always
        // hidden.
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 设置晃动动画
     */
    public void setShakeAnimation() {
        // Shakes the field through three cycles of the animation below.
        this.startAnimation(shakeAnimation(3));
    }


    /**
     * 晃动动画
     *
     * @param counts 晃动次数
     * @return 晃动动画
     */
    public static Animation shakeAnimation(int counts) {
        // Moves the view from 0 to 10 pixels on the x axis. The CycleInterpolator swings it back
        // and forth counts times within the 500 ms duration.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    public Drawable getClearDrawable() {
        return clearDrawable;
    }

    /**
     * Only the field changes. The shown icon updates on the next setClearIconVisible call, which
     * draws the drawable at whatever bounds it already has.
     */
    public void setClearDrawable(Drawable clearDrawable) {
        this.clearDrawable = clearDrawable;
    }
}
