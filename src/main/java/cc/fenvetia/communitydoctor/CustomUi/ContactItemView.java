/*
 * A contact row that inflates a fixed layout into this LinearLayout, fills the avatar and name
 * from XML attributes, and exposes an unread-count badge that callers set, show and hide.
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;

public class ContactItemView extends LinearLayout {
	private ImageView avatar;
	private TextView unreadView;
	private TextView nameView;
	

	public TextView getNameView() {
        return nameView;
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public ContactItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public ContactItemView(Context context) {
		super(context);
		initView(context, null);
	}

	private void initView(Context context, AttributeSet attrs) {
	    // From the one-argument constructor attrs is null, so name comes back null and avatar
	    // stays null, leaving the layout's own image in place.
	    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ContactItemView);
	    String name = ta.getString(R.styleable.ContactItemView_contactItemName);
        Drawable avatar = ta.getDrawable(R.styleable.ContactItemView_contactItemImage);
        // The TypedArray is recycled as soon as both values are read, before any view work.
        ta.recycle();
		LayoutInflater.from(context).inflate(R.layout.em_widget_contact_item, this);
		
		this.avatar = (ImageView) findViewById(R.id.avatar);
		unreadView = (TextView) findViewById(R.id.unread_msg_number);
		nameView = (TextView) findViewById(R.id.name);
		
		// The layout's default image is only replaced when the XML gave an avatar.
		if(avatar != null)
		    this.avatar.setImageDrawable(avatar);
		nameView.setText(name);
	}
	
	public void setUnreadCount(int count) {
	    // Counts above 99 are capped in the text, so 150 shows "99+" and 42 shows "42". Other
	    // values, including zero or negative numbers, are shown as they are.
	    if(count > 99)
	        unreadView.setText("99+");
	    else
	        unreadView.setText(String.valueOf(count));
	}

	public void showUnread() {
		unreadView.setVisibility(View.VISIBLE);
	}
	
	public void hideUnread() {
		// INVISIBLE keeps the badge's space in the row, so the name does not shift when the badge
		// is hidden.
		unreadView.setVisibility(View.INVISIBLE);
	}
}
