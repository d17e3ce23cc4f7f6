/*
 * Shows an update prompt for an AppVersionInfoEntity.AppVersion. The version's title and
 * description fill the layout, and OK starts UpdateService with the download link under the "url"
 * extra. When the version is forced, the cancel button is hidden and touches outside do not close
 * the dialog. Both the back key and OK then also finish the host, so the context passed in must be
 * an Activity. Views are bound in onCreate, so they exist only once the dialog is first shown.
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.AppVersionInfoEntity;
import cc.fenvetia.communitydoctor.services.UpdateService;

public class CheckUpdateDialog extends AlertDialog{

    private Context context;

    private AppVersionInfoEntity.AppVersion version;

    public CheckUpdateDialog(Context context,AppVersionInfoEntity.AppVersion version){
        super(context);
        this.context = context;
        this.version = version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checkupdate);
        bindViews();
    }

    private void bindViews(){
        TextView titleTv = (TextView)findViewById(R.id.check_title);
        titleTv.setText(version.title);

        TextView messageTv = (TextView)findViewById(R.id.check_message);

        // The description may carry the two characters backslash and n; these become real line
        // breaks, so "Fix A\nFix B" shows on two lines.
        String des = version.description.replace("\\n","\n");
        messageTv.setText(des);

        Button ok = (Button)findViewById(R.id.check_ok);
        Button cancel = (Button)findViewById(R.id.check_cancel);

        if (version.forced){
            cancel.setVisibility(View.GONE);
            setCanceledOnTouchOutside(false);
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean flag = false;
                    // Acting only on the first event of a press means a held back key finishes the
                    // Activity once. Returning true consumes the key, so the dialog's own back
                    // handling does not also run.
                    if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        flag = true;
                        dismiss();
                        ((Activity)context).finish();
                    }
                    return flag;
                }
            });
        }else {
            cancel.setVisibility(View.VISIBLE);
            setCanceledOnTouchOutside(true);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(context, UpdateService.class);
                intent.putExtra("url",version.download_link);
                context.startService(intent);
                // For a forced update the service is started first and the host Activity is
                // finished afterwards.
                if (version.forced) {
                    dismiss();
                    ((Activity)context).finish();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckUpdateDialog.this.dismiss();
            }
        });
    }

    /**
     * Drops the dialog's reference to the context; the OK and back-key handlers read this field,
     * so call it only once those handlers can no longer fire.
     */
    public void clearContext(){
        if (context!=null){
            context = null;
        }
    }
}
