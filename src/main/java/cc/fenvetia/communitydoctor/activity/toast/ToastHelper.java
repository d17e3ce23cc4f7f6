/*
 * Shares one static Toast: the first call creates it with the caller's context, and later calls
 * replace its text and show it again.
 */
package cc.fenvetia.communitydoctor.activity.toast;

import android.content.Context;
import android.widget.Toast;

/***
 * 全局显示Toast的方法实现
 */
public class ToastHelper {
	private static Toast toast;
	public static void showToast(Context mContext,String msg){
		if(toast==null){
			toast=Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		}else{
			toast.setText(msg);
		}
		toast.show();
	}
}
