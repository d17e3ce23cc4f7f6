/*
 * A ListView that measures to the full height of all its rows instead of scrolling within a
 * bounded height.
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView{

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyListView(Context context) {
		super(context);
	}
	/**
     * 设置不滚动
     */
    @Override  
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  
    {  
        // The largest size a MeasureSpec can hold, combined with AT_MOST, lets the list report the
        // summed height of every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, expandSpec);  
    }  
    
   
}
