/*
 * Offers two choices as tappable texts. One asks for a new suggestion, which the caller handles
 * through SuggestionListener. The other opens the history screen for the appId given by setAppId.
 * The dialog itself handles both clicks and closes after either.
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.HistoryNutritiousSuggestionActivity;

/**
 * 营养建议对话框
 */

public class NutritiousSuggestionDialog extends AlertDialog implements View.OnClickListener{
    private Context context;
    /**
     * Sent as the "app_id" extra when the history screen opens; if setAppId was never called, the
     * extra is null.
     */
    private String appId;
    private SuggestionListener listener;
    public NutritiousSuggestionDialog(Context context) {
        super(context);
        this.context=context;
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    public interface SuggestionListener {
        void onNewSuggestion();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nutritious_suggestion);
        initViews();
    }

    private void initViews() {
        TextView new_suggestion= (TextView) findViewById(R.id.tv_new_suggestion);
        TextView check_history= (TextView) findViewById(R.id.tv_check_history);
        new_suggestion.setOnClickListener(this);
        check_history.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Any other view id matches neither case and does nothing.
        switch (v.getId()){
            case R.id.tv_new_suggestion:
                // Without a listener, the tap only closes the dialog.
                if(listener!=null){
                    listener.onNewSuggestion();
                }
                dismiss();
                break;
            case R.id.tv_check_history:
                // Started from the context passed to the constructor, after which the dialog
                // closes.
                Intent intent=new Intent(context,HistoryNutritiousSuggestionActivity.class);
                intent.putExtra("app_id",appId);
                context.startActivity(intent);
                dismiss();
                break;

        }
    }
}
