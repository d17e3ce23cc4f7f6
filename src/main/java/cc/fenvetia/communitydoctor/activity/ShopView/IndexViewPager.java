/*
 * A ViewPager whose swiping can be switched on and off: while scanScroll is false (the default),
 * touch events are neither handled nor intercepted, so pages change only through setCurrentItem
 * and touches reach the child views. The remaining overrides only delegate to ViewPager.
 */
package cc.fenvetia.communitydoctor.activity.ShopView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class IndexViewPager extends ViewPager {
    private boolean scanScroll = false;

    public IndexViewPager(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    public IndexViewPager(Context context){
        super(context);
    }

    /**
     * Can be toggled at any time; the change applies from the next touch event.
     */
    public void setScanScroll(boolean scanScroll){
        this.scanScroll = scanScroll;
    }

    @Override
    public void scrollTo(int x,int y){
        super.scrollTo(x,y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scanScroll) {
            return super.onTouchEvent(ev);
        } else {
            // Returning false means the pager does not consume the touch, so it does not drag
            // pages with the finger.
            return false;
        }
    }

    @Override
    public void setCurrentItem(int item,boolean smoothScroll) {
        super.setCurrentItem(item,smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(scanScroll){
            return super.onInterceptTouchEvent(ev);
        }else{
            // Not intercepting leaves every gesture, horizontal ones included, to the child views.
            return false;
        }
    }
}
