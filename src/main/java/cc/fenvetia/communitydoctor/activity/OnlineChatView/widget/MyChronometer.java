/*
 * A Chronometer whose constructors only delegate; its single change is in window visibility
 * handling. The base class therefore computes its running state, and keeps updating the shown
 * time, as if its window were always visible.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;

public class MyChronometer extends Chronometer {

  public MyChronometer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

  }

  public MyChronometer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MyChronometer(Context context) {
    super(context);
  }

  // Always reports the window as visible, whatever its real visibility
  @SuppressLint("NewApi")
  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(View.VISIBLE);
  }
}
