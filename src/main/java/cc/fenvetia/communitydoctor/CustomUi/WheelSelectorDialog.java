/*
 * Lets the user pick one string from a list on a WheelView and reports the pick when the confirm
 * button is tapped. onCreate builds the view, and initViews loads the items and starts at index 0.
 * The confirm handler reads the wheel's current index and item, closes the dialog, and then calls
 * the optional listener.
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;

import java.util.List;

/**
 * 通用选择对话框
 */

public class WheelSelectorDialog extends Dialog {
    private Context context;
    private WheelView wheelView;
    private Button confirmButton;
    private TextView titleView;
    private List<String> items;
    private OnItemSelectedListener listener;
    private String title;


    public WheelSelectorDialog(Context context,String title, List<String> items) {
        super(context);
        this.context=context;
        this.items=items;
        this.title=title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as window features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_selector);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    void initViews() {
        wheelView= (WheelView) findViewById(R.id.custom_selector_dialog_wheelview);
        confirmButton= (Button) findViewById(R.id.custom_selector_dialog_button);
        titleView= (TextView) findViewById(R.id.custom_selector_dialog_title);
        wheelView.setItems(items);
        // Starts at the first item, so confirming without scrolling reports index 0 and the first
        // item.
        wheelView.setSeletion(0);
        wheelView.setOnWheelViewListener(new WheelChangeListener());
        titleView.setText(title);
        confirmButton.setOnClickListener(new ConfirmClickListener());
    }

    public interface OnItemSelectedListener {
        /**
         * @param index 项目从上往下，从0开始计数
         * @param item  项目的内容
         */
        void onItemSelected(int index, String item);
    }

    class WheelChangeListener extends WheelView.OnWheelViewListener {
        @Override
        public void onSelected(int selectedIndex, String item) {
            super.onSelected(selectedIndex, item);
        }
    }

    class ConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dismissing first means the listener runs with the dialog already closed.
            WheelSelectorDialog.this.dismiss();
            if (listener != null) {
                listener.onItemSelected(wheelView.getSeletedIndex(),wheelView.getSeletedItem());
            }
        }
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
