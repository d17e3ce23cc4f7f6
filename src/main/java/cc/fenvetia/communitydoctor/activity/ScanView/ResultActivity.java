/*
 * Looks up a child by the "child_code" extra, lets the user correct name, birthday and sex, and
 * hands the record on to ScanViewActivity. onCreate sends findPatient with this activity as
 * callback, and onResult parses the reply into child and fills the form only when its error is 0.
 * The birthday and sex fields take no keyboard input and are set through picker objects whose
 * callbacks write into them. The next button copies the form back into child before sending it on.
 */
package cc.fenvetia.communitydoctor.activity.ScanView;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.entity.ChildEntity;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.util.SharedPrefs;

import cn.qqtheme.framework.a.c;

public class ResultActivity extends BaseActivity implements View.OnClickListener,DoctorApi.ResultCallback{

    private EditText birthdayEdit;
    private EditText sexEdit;
    private EditText nameEdit;
    /**
     * Null until onResult runs, which assigns it on success and on failure alike.
     */
    private ChildEntity child;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        getActionBar().setTitle("请确认");
        initViews();
        String childCode= getIntent().getStringExtra("child_code");
        // The token is read from the stored user, as on the other screens (nothing stores a "token" preference).
        String token = SharedPrefs.getUser(getApplicationContext()).user.private_token;
        DoctorApi.getInstance().findPatient(this,token,childCode,this);

    }



    @Override
    public void onResult(String result, Boolean success) {
        if (success){
            child = ChildEntity.toObject(result);
            if (child.error == 0){
                fillForm();
            }
        }else {
            child = ChildEntity.toObject("");
        }
    }

    private void fillForm(){
        nameEdit.setText(child.chlid.name);
        // Birthday is shown through dashDateToDotDate, and btn_next converts the edited text back
        // with dotDateToDashDate before sending it.
        birthdayEdit.setText(CommonUtils.dashDateToDotDate(child.chlid.birthday));
        sexEdit.setText(child.chlid.sex);
    }

    private void initViews() {
        Button nextBtn = (Button) findViewById(R.id.btn_next);
        nameEdit = (EditText) findViewById(R.id.edname);
        birthdayEdit = (EditText) findViewById(R.id.edage);
        sexEdit = (EditText) findViewById(R.id.edsex);
        sexEdit.setOnClickListener(this);
        birthdayEdit.setOnClickListener(this);
        // TYPE_NULL stops the soft keyboard, so these two fields change only through the picker
        // callbacks in onClick.
        birthdayEdit.setInputType(InputType.TYPE_NULL);
        sexEdit.setInputType(InputType.TYPE_NULL);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edsex:
                c genderPicker = new c(this);
                genderPicker.d();
                genderPicker.a(new cn.qqtheme.framework.a.b.a() {

                    @Override
                    public void a(String s) {
                        // Writes the picked string straight into the sex field.
                        sexEdit.setText(s);
                    }
                });
                genderPicker.h();
                break;

            case R.id.edage:
                cn.qqtheme.framework.a.a agePicker = new cn.qqtheme.framework.a.a(this);
                agePicker.a(1900, 2016);
                agePicker.a(2015, 10, 10);

                agePicker.a(new cn.qqtheme.framework.a.a.c() {
                    @Override
                    public void a(String year, String month, String day) {
                        // Joins the three picked parts with dots, so 2015, 10 and 10 give
                        // 2015.10.10, the form btn_next passes to dotDateToDashDate.
                        birthdayEdit.setText(year+"."+month+"."+day);
                    }
                });
                agePicker.h();
                break;

            case R.id.btn_next:
                // Nothing to pass on before the lookup has answered.
                if (child == null) return;
                Intent intent = new Intent(this,ScanViewActivity.class);
                intent.putExtra("isScanChild",false);
                // Edited values replace the fetched ones only when the reply carried a child.
                // Otherwise the record is passed on as it was parsed.
                if (null != child.chlid){
                    child.chlid.name = nameEdit.getText().toString();
                    child.chlid.birthday = CommonUtils.dotDateToDashDate(birthdayEdit.getText().toString());
                    child.chlid.sex = sexEdit.getText().toString();
                }
                intent.putExtra("child",child);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
