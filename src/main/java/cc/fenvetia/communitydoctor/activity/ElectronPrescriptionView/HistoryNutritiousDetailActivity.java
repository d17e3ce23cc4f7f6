/*
 * Shows a sent nutrition recommendation loaded from the server and lets a doctor re-send it, or
 * lets a patient open or buy its recommended products. onCreate builds the views and then requests
 * the prescription using the ids from the intent. prescriptionCallback stores the result in
 * prescription and calls showPrescription, and onRetry repeats the same request. The re-send
 * action is hidden when is_doctor is 0, and the buy button, tag and bottom bar are hidden when it
 * is 1. Re-sending posts the displayed diagnosis and advice, sends the patient a chat message
 * carrying the ids from the reply, and closes the screen with result code 201.
 */
package cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.MyListView;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.adapter.PrescriptionCartAdapter;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DetailsActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi.ResultCallback;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.Diagnosis;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.DiagnosisSections;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.Prescription;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.PrescriptionEntity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

/**
 * 查看营养建议
 */
public class HistoryNutritiousDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView serialNumberView;
    private TextView nameView;
    private TextView sexView;
    private TextView ageView;
    private TextView diagnosisView;
    private TextView suggestionView;
    private MyListView productList;
    private TextView suggestionTimeView;
    private SimpleDraweeView doctorSignature;
    /**
     * Stays null until prescriptionCallback gets a reply with error 0; the click handlers that
     * read it depend on that.
     */
    private Prescription prescription;
    private String prescriptionId;
    /**
     * prescriptionHistoryId is passed to the request exactly as received, even if null. An empty
     * prescriptionId skips the request and leaves the screen unfilled.
     */
    private String prescriptionHistoryId;
    private TextView totalPriceView;
    // 下单栏，添加推荐商品栏的显示和隐藏
    private RelativeLayout addRecommendLayout;
    private LinearLayout bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_nutritious_detail);
        initTitleBar();
        initViews();
        // initErrorView runs before the request so that prescriptionCallback can show or hide
        // errorView.
        initErrorView();

        prescriptionId = getIntent().getStringExtra("prescription_id");
        prescriptionHistoryId = getIntent().getStringExtra("prescription_history_id");
        if (!TextUtils.isEmpty(prescriptionId)) {
            DoctorMappApi.getInstance().indicatePrescription(HistoryNutritiousDetailActivity.this,
                    userHolder.user.private_token, prescriptionId, prescriptionHistoryId, prescriptionCallback);
        }

    }

    /**
     * Repeats the onCreate request with the same ids and callback; errorView is hidden again only
     * when the reply has error 0.
     */
    @Override
    public void onRetry() {
        super.onRetry();
        if (!TextUtils.isEmpty(prescriptionId)) {
            DoctorMappApi.getInstance().indicatePrescription(HistoryNutritiousDetailActivity.this,
                    userHolder.user.private_token, prescriptionId, prescriptionHistoryId,
                    prescriptionCallback);
        }
    }

    private void showPrescription() {
        if (prescription != null) {
            serialNumberView.setText(prescription.serial_number);
            nameView.setText(prescription.patient.name);
            // Any sex value other than "male" is shown as 女.
            sexView.setText(prescription.patient.sex.equals("male") ? "男" : "女");
            ageView.setText(prescription.patient.age);
            diagnosisView.setText(prescription.diagnosis.name);
            final SpannableStringBuilder suggestionText = new SpannableStringBuilder();
            if (prescription.diagnosis_sections != null) {
                // Each section adds to one styled string: plain_text sections as they are, term
                // sections as a clickable word padded with spaces, and other types are dropped.
                // For example, plain "A", term "B", plain "C" give "A B C" with only B clickable.
                for (final DiagnosisSections section : prescription.diagnosis_sections) {
                    if (section.type.equals("plain_text")) {
                        suggestionText.append(section.text);
                    } else if (section.type.equals("term")) {
                        SpannableString suggestionTerm = new SpannableString(section.text);
                        // The span opens DetailsActivity for the section's product_id;
                        // SPAN_EXCLUSIVE_EXCLUSIVE limits it to the term's own characters.
                        suggestionTerm.setSpan(new ClickableSpan() {
                                                   @Override
                                                   public void onClick(View widget) {
                                                       Intent intent = new Intent(HistoryNutritiousDetailActivity.this, DetailsActivity.class);
                                                       intent.putExtra("product_id", section.product_id);
                                                       startActivity(intent);
                                                   }
                                               }
                                , 0, section.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        suggestionText.append(" ");
                        suggestionText.append(suggestionTerm);
                        suggestionText.append(" ");
                    }
                }
                suggestionView.setText(suggestionText);
                // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                suggestionView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                suggestionView.setText("暂无建议");
            }
            // This runs after initViews, so an empty or missing cart hides the add-products row
            // and the bottom bar even for a patient; nothing here shows them again.
            if (prescription.prescription_cart == null ||
                    prescription.prescription_cart.list.size() == 0) {
                addRecommendLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
            }
            // The adapter is set whenever a cart object exists, even if its list is empty.
            if (prescription.prescription_cart != null) {
                productList.setAdapter(new PrescriptionCartAdapter(HistoryNutritiousDetailActivity.this,
                        prescription.prescription_cart.list, true));
            }
            // Reformats the server time by dropping the 'T' separator and the seconds.
            if (!TextUtils.isEmpty(prescription.sent_at))
                suggestionTimeView.setText(CommonUtils.convertDateFormat(prescription.sent_at,
                        "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm"));
            doctorSignature.setImageURI(prescription.doctor.signature);
            if (prescription.prescription_cart != null && prescription.prescription_cart.payment != null) {
               // Only the payment's products value is shown, prefixed with the yuan sign.
               totalPriceView.setText("￥"+prescription.prescription_cart.payment.products);
            }
        }
    }

    private void initViews() {
        serialNumberView = findView(R.id.tv_nutritious_num);
        nameView = findView(R.id.tv_realname);
        sexView = findView(R.id.tv_nutritious_sex);
        ageView = findView(R.id.tv_nutritious_birthday);
        diagnosisView = findView(R.id.tv_nutritious_diagnose);
        suggestionView = findView(R.id.tv_doctor_suggestion);
        productList = findView(R.id.recommend_product);
        productList.setOnItemClickListener(this);
        suggestionTimeView = findView(R.id.tv_suggestion_time);
        doctorSignature = findView(R.id.iv_doctor_name);
        addRecommendLayout = (RelativeLayout) findViewById(R.id.rl_add_recommend_goods);
        Button onekeyBuy = findView(R.id.btn_onekeybuy);
        onekeyBuy.setOnClickListener(this);
        bottomBar = findView(R.id.bottom_bar);
        TextView tag = findView(R.id.tag);
        totalPriceView = findView(R.id.tv_cart_Allprice);
        // When is_doctor is 1, the buy button, tag and bottom bar are hidden; any other value
        // shows them.
        if (userHolder.user.is_doctor == 1) {
            onekeyBuy.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            tag.setVisibility(View.GONE);
        } else {
            tag.setVisibility(View.VISIBLE);
            onekeyBuy.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    ResultCallback prescriptionCallback = new ResultCallback() {
        @Override
        public void onResult(String response, Boolean success) {
            if (success) {
                // Error 0 shows the data. Error 100 opens HomeActivity with "conflict" set while
                // this screen stays open. Any other code, or a failed request, shows errorView.
                PrescriptionEntity prescriptionEntity = PrescriptionEntity.toObject(
                        response);
                if (prescriptionEntity.error == 0) {
                    errorView.setVisibility(View.GONE);
                    prescription = prescriptionEntity.prescription;
                    showPrescription();
                } else if (prescriptionEntity.error == 100) {
                    Intent intent = new Intent(HistoryNutritiousDetailActivity.this, HomeActivity.class);
                    intent.putExtra("conflict", true);
                    startActivity(intent);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
            } else {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    };

    private void initTitleBar() {
        if (titleBar != null) {
            TextView title = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            title.setText("营养建议");
            TextView ivRight = (TextView) titleBar.findViewById(R.id.iv_rightitle);
            // Only is_doctor 0 hides the re-send action, so a value other than 0 or 1 shows both
            // it and the buy controls.
            if (userHolder.user.is_doctor == 0) {
                ivRight.setVisibility(View.GONE);
            } else {
                ivRight.setText("再次发送");
                ivRight.setBackgroundDrawable(null);
                ivRight.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rightitle:
                sendToPatient();
                break;
            case R.id.btn_onekeybuy:
                // Nothing to buy before a prescription has been loaded.
                if (prescription == null) return;
                Intent gotoShop = new Intent(HistoryNutritiousDetailActivity.this, NutritiousOrderActivity.class);
                // Integer.parseInt needs prescription_id to be a decimal integer string and throws
                // NumberFormatException otherwise; the next screen receives it as an int extra.
                gotoShop.putExtra("prescription_id", Integer.parseInt(prescription.prescription_id));
                startActivity(gotoShop);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows exist only after showPrescription sets the adapter, so this runs with prescription
        // already loaded.
        Intent intent = new Intent(HistoryNutritiousDetailActivity.this, DetailsActivity.class);
        // position indexes prescription_cart.list, the same list the adapter was built from.
        intent.putExtra("product_id", prescription.prescription_cart.list.get(position).product.product_id);
        intent.putExtra("product_spec_id", prescription.prescription_cart.list.get(position).pack.product_pack_id);
        intent.putExtra("fromNutritiousDetails", true);
        startActivity(intent);
    }

    /**
     * 第二次发送电子处方
     */
    private void sendToPatient() {
        Diagnosis diagnosis = new Diagnosis();
        // The diagnosis and advice are read back from the views. The advice is therefore the
        // flattened suggestion text, with the spaces around terms and without spans, or "暂无建议"
        // when there were no sections.
        if (!TextUtils.isEmpty(diagnosisView.getText().toString())) {
            diagnosis.name = diagnosisView.getText().toString();
        } else {
            // Empty fields are sent as a single space.
            diagnosis.name = " ";
        }
        if (!TextUtils.isEmpty(suggestionView.getText().toString())) {
            diagnosis.advise = suggestionView.getText().toString();
        } else {
            diagnosis.advise = " ";
        }
        // Without a loaded prescription nothing is sent and the screen stays open.
        if (prescription != null) {
            DoctorMappApi.getInstance().sendPrescriptionNow(HistoryNutritiousDetailActivity.this,
                    userHolder.user.private_token, diagnosis, prescription.prescription_id, prescription.patient.app_id,
                    new ResultCallback() {
                        @Override
                        public void onResult(String response, Boolean success) {
                            if (success) {
                                // The reply is parsed as a PrescriptionEntity; only error 0
                                // triggers the chat message.
                                PrescriptionEntity prescriptionEntity = PrescriptionEntity.toObject(response);
                                if (prescriptionEntity.error == 0) {
                                    // The chat message goes to the patient's app_id and carries
                                    // the prescription_id and prescription_history_id taken from
                                    // the reply.
                                    EMMessage message = EMMessage.createTxtSendMessage("我发送了一份营养建议给您，去参考一下吧", prescription.patient.app_id);
                                    message.setAttribute("is_electronic_prescribing",true);
                                    message.setAttribute("prescription_id",prescriptionEntity.prescription.prescription_id);
                                    message.setAttribute("prescription_history_id",prescriptionEntity.prescription.prescription_history_id);
                                    EMClient.getInstance().chatManager().sendMessage(message);
                                }
                            }
                            // Result 201 is set and the screen closes once the callback runs,
                            // whether or not the send succeeded.
                            setResult(201);
                            finish();
                        }
                    });
        }
    }
}
