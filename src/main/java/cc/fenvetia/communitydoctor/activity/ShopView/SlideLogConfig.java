/*
 * Holds a flag, read once at class load, telling whether verbose logging is enabled for the
 * "slide" tag.
 */
package cc.fenvetia.communitydoctor.activity.ShopView;

import android.util.Log;

public class SlideLogConfig {

    public static final boolean SLIDE_LOG_ENABLED = Log.isLoggable("slide", Log.VERBOSE);
}
