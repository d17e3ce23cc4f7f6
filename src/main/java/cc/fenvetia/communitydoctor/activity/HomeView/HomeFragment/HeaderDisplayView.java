/*
 * Builds a header by inflating linearlayout_headerdisplayview into this LinearLayout and wiring
 * its left and right RelativeLayout buttons to two inner listeners. Each listener turns a click
 * into a HeaderButton value and passes it to the single OnHeaderButtonClickListener set through
 * setOnHeaderButtonClickListener. Clicks that arrive while no listener is set are dropped.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.fenvetia.communitydoctor.R;

import cn.bingoogolapple.bgabanner.BGABanner;

public class HeaderDisplayView extends LinearLayout {

	public HeaderDisplayView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated views to this layout, so the findViewById
		// calls below can find the banner and both buttons.
		inflater.inflate(R.layout.linearlayout_headerdisplayview, this);
		
		BGABanner defaultBanner = (BGABanner) findViewById(R.id.banner_main_default);
		leftButton = (RelativeLayout) findViewById(R.id.home_list_left_button);
		rightButton = (RelativeLayout) findViewById(R.id.home_list_right_button);
		
		leftButton.setOnClickListener(new LeftButtonClickListener());
		rightButton.setOnClickListener(new RightButtonClickListener());
		
	}
	
	public enum HeaderButton{
		HEADER_LEFT_BUTTON, HEADER_RIGHT_BUTTON
	}
	
	
	class RightButtonClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			if (headerButtonClickListener != null) {
				headerButtonClickListener.onHeaderButtonClick(HeaderButton.HEADER_RIGHT_BUTTON);
			}
		}
		
	}
	
	class LeftButtonClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			if (headerButtonClickListener != null) {
				headerButtonClickListener.onHeaderButtonClick(HeaderButton.HEADER_LEFT_BUTTON);
			}
		}
		
	}
	
	private RelativeLayout leftButton;
	private RelativeLayout rightButton;
	
	/**
	 * Holds one listener at a time: a later set replaces it, and setting null stops clicks from
	 * being forwarded.
	 */
	private OnHeaderButtonClickListener headerButtonClickListener;
	
	public void setOnHeaderButtonClickListener(OnHeaderButtonClickListener listener){
		this.headerButtonClickListener = listener;
	}
	
	public interface OnHeaderButtonClickListener{
		public void onHeaderButtonClick(HeaderButton headerButton);
	}
	
}
