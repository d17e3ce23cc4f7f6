/*
 * Wraps an AlertDialog that is shown as soon as it is constructed and filled with the alertdialog
 * layout. Setters then change the title, message, content area and three buttons' text, visibility
 * and click handlers. Callers configure it after construction and close it through dismiss(),
 * since none of the setters close it.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.DialogView;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;

public class MessageDialog {
	Context context;

	TextView titleView;
	TextView messageView;
	Button okButton;
	Button cancelButton;
	AlertDialog dialog;
	/**
	 * Looked up in the constructor after show, so these ids must exist in the alertdialog layout.
	 */
	private final LinearLayout contentLayout;
	private final Button stateButton;

	public void setTitle(int resId)
	{
		titleView.setText(resId);
	}
	
	public void setTitle(String title)
	{
		titleView.setText(title);
	}

	public void setContentVisibility(int visibility)
	{
		contentLayout.setVisibility(visibility);
	}
	
	public void setOkVisibility(int visibility)
	{
		okButton.setVisibility(visibility);
	}
	
	public void setStateVisibility(int visibility)
	{
		stateButton.setVisibility(visibility);
	}
	
	public void setCancelVisibility(int visibility)
	{
		cancelButton.setVisibility(visibility);
	}
	
	public void setMessage(int resId)
	{
		messageView.setText(resId);
	}

	public void setMessage(String message)
	{
		messageView.setText(message);
	}
	
	/**
	 * show() runs before setContentView because AlertDialog installs its own content when first
	 * shown, which would replace a layout set earlier; the view lookups must follow for the same
	 * reason.
	 */
	public MessageDialog(Context context) {
		this.context = context;

		dialog = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).create();
		// Only outside touches are blocked here; the dialog's cancelable setting is left as is.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alertdialog);
		titleView = (TextView) window.findViewById(R.id.tv_dialogtitle);
		messageView = (TextView) window.findViewById(R.id.tv_firsttitle);
		contentLayout = (LinearLayout) window.findViewById(R.id.lin_dialogcontent);
		cancelButton = (Button) window.findViewById(R.id.share_cancel);
		okButton = (Button) window.findViewById(R.id.share_ok);
		stateButton = (Button) window.findViewById(R.id.bu_state);

	}

	/**
	 * Each setter replaces any earlier listener, and clicking does not close the dialog, so a
	 * handler meant to close it must call dismiss().
	 */
	public void setStateButton(String text, View.OnClickListener listener)
	{
		stateButton.setText(text);
		stateButton.setOnClickListener(listener);
	}
	public void setCancelButton(int resId, View.OnClickListener listener)
	{
		cancelButton.setText(resId);
		cancelButton.setOnClickListener(listener);
	}
	
	public void setOkButton(String text, View.OnClickListener listener)
	{		
		okButton.setText(text);
		okButton.setOnClickListener(listener);
	}

	public void setOkButton(int resId, View.OnClickListener listener)
	{
		okButton.setText(resId);
		okButton.setOnClickListener(listener);
	}

	public void setCancelButton(String text, View.OnClickListener listener)
	{
		cancelButton.setText(text);
		cancelButton.setOnClickListener(listener);
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
}
