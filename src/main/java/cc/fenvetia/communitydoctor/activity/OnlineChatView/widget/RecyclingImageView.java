package cc.fenvetia.communitydoctor.activity.OnlineChatView.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cc.fenvetia.communitydoctor.activity.OnlineChatView.util.RecyclableDrawable;

/**
 * An {@link android.widget.ImageView} that contains a bitmap that can be
 * recycled.
 *
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @see android.widget.ImageView#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		// This has been detached from Window, so clear the drawable
		setImageDrawable(null);

		// Clearing the drawable first marks the current one as no longer displayed before the view
		// leaves the window.
		super.onDetachedFromWindow();
	}

	/**
	 * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Keep hold of previous Drawable
		final Drawable previousDrawable = getDrawable();

		// Call super to set new Drawable
		super.setImageDrawable(drawable);

		// Notify new Drawable that it is being displayed
		setDrawableAttached(drawable, true);

		// Notify old Drawable so it is no longer being displayed
		setDrawableAttached(previousDrawable, false);
	}

	/**
	 * Recurses into LayerDrawable layers, so nested layers are reached. Null and other drawable
	 * types are ignored.
	 */
	private static void setDrawableAttached(Drawable drawable, boolean attached) {
		if (drawable instanceof RecyclableDrawable) {
			((RecyclableDrawable) drawable).setDisplayed(attached);
		}
		else if (drawable instanceof LayerDrawable) {
			// Set attached state for all layers
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			for (int i = 0, count = layerDrawable.getNumberOfLayers(); i < count; i++) {
				setDrawableAttached(layerDrawable.getDrawable(i), attached);
			}
		}
	}
}
