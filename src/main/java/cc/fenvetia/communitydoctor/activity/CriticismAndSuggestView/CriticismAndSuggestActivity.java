/*
 * Shows the feedback form from activity_criticism_and_suggest, looks up its text box and send
 * button, and attaches an EmptyClickListener to the button.
 */
package cc.fenvetia.communitydoctor.activity.CriticismAndSuggestView;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.fenvetia.communitydoctor.R;

/**
 * 意见反馈页面
 */
public class CriticismAndSuggestActivity extends Activity{
	private EditText criticismEditText;
	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_criticism_and_suggest);
		// Both ids are spelled "criticcism" and must match the layout file exactly.
		criticismEditText = (EditText)findViewById(R.id.criticcism_edittext);
		sendButton = (Button)findViewById(R.id.criticcism_sendbutton);
		sendButton.setOnClickListener(new EmptyClickListener());
	}
	//发送点击事件
	class EmptyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
		}
		
	}
}
