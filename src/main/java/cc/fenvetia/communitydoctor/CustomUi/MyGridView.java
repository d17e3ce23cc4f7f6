/*
 * A GridView that measures itself to the full height of its contents, so it does not scroll by
 * itself.
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView{

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	/**
	 * 设置不滚动
	 */
	@Override  
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  
    {  
        // Integer.MAX_VALUE >> 2 is the largest size that fits the 30-bit size field of a
        // MeasureSpec. With AT_MOST, the grid measures all its rows and takes their total height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, expandSpec);  
    }  
}
