package cc.fenvetia.communitydoctor.CustomUi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.fenvetia.communitydoctor.R;

/**
 * description: 自定义LoadingDialog
 */
public class LoadingDialog {
    private Dialog dialog;
    private Context context;
    /**
     * Each instance serves one show and dismiss. dismiss() and release() drop the dialog, so the
     * next load needs a new instance. It shows only on an Activity (ChatHelper loads with the
     * application's context, without a dialog).
     */
    public LoadingDialog(Context context) {
        this.context=context;
        // 获取Dialog布局
        View dialogView = LayoutInflater.from(context).inflate(R.layout.loading, null);
        // 创建自定义样式的Dialog
        if (null == dialog) {
            dialog = new Dialog(context, R.style.Dialog);
            // The back key cancels it, but a touch outside does not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            /** 将布局设置给Dialog */
            dialog.setContentView(dialogView, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
    public void show() {
        // Not shown when already up or when the activity is finishing.
        if (!dialog.isShowing()&& context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }
    public void dismiss() {
        // Does nothing and keeps its references when the activity is destroyed or the dialog is
        // not showing.
        if ( context instanceof Activity && !((Activity) context).isDestroyed() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            context = null;
        }
    }
    public boolean isShowing() {
        return dialog.isShowing();
    }
    /**
     * Drops the references without dismissing the dialog.
     */
    public void release() {
        if (dialog != null || context !=null) {
            dialog = null;
            context =null;
        }
    }
}
