package cc.fenvetia.communitydoctor.activity.ShopView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager with swiping off until setScanScroll(true) is called. setCurrentItem still changes
 * pages from code.
 */
public class IndexViewPager extends ViewPager {
    private boolean scanScroll = false;

    public IndexViewPager(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    public IndexViewPager(Context context){
        super(context);
    }

    public void setScanScroll(boolean scanScroll){
        this.scanScroll = scanScroll;
    }

    @Override
    public void scrollTo(int i,int x){
        super.scrollTo(i,x);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here and in onInterceptTouchEvent stops swipe paging while child views
        // still get their touches.
        if (scanScroll) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public void setCurrentItem(int arg0,boolean arg1) {
        super.setCurrentItem(arg0,arg1);
    }

    @Override
    public void setCurrentItem(int arg0) {
        super.setCurrentItem(arg0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        if(scanScroll){
            return super.onInterceptTouchEvent(arg0);
        }else{
            return false;
        }
    }
}
