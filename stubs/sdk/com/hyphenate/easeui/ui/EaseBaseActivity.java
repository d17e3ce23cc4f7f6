// Stand-in for EaseUI's EaseBaseActivity: the base of EaseUI's screens (a support FragmentActivity).
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Empty here; EaseUI's version adds hideSoftKeyboard and back helpers.
 */
public class EaseBaseActivity extends FragmentActivity {
}
