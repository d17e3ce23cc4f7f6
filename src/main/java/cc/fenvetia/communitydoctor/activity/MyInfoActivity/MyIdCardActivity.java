/*
 * Shows a QR code generated from the user's app_id. generateQrCode shows a loading dialog, then
 * builds and saves the code on a ThreadPoolUtil worker. It then returns to the UI thread, either
 * to load the saved file "code" from AppConstants.qrcDirectoryPath into the image view or to show
 * a file_failed toast.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.CustomUi.LoadingDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.constants.AppConstants;
import cc.fenvetia.communitydoctor.util.QrCodeUtil;
import cc.fenvetia.communitydoctor.util.ThreadPoolUtil;

import java.io.File;

/**
 * 我的身份二维码页面
 */

public class MyIdCardActivity extends BaseActivity {
    private ImageView qrCodeView;//二维码图片

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_id_card);

        initTitleBar();
        // Without userHolder no code is generated, and the image view stays empty.
        if (userHolder != null) {
            generateQrCode();
        }
    }

    private void generateQrCode() {
        qrCodeView = findView(R.id.iv_qrccode);
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // Generating and writing the image runs off the main thread, and views are touched only
        // inside runOnUiThread.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Width and height are both screenWidth/2, so a screen 1080 pixels wide gives a
                // 540 by 540 code.
                boolean success = QrCodeUtil.saveQrCode(userHolder.user.app_id,
                        AppConstants.screenWidth/2, AppConstants.screenWidth/2, null);
                // The image shown is whatever file sits at this path. saveQrCode's return value
                // only decides between showing that file and showing the toast.
                final Uri uri = Uri.fromFile(new File(AppConstants.qrcDirectoryPath + "code"));
                loadingDialog.dismiss();
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (uri != null) {
                                qrCodeView.setImageURI(uri);
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyIdCardActivity.this, R.string.file_failed, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    private void initTitleBar() {
        if (titleBar != null) {
            ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText("");
            ((TextView) titleBar.findViewById(R.id.iv_rightitle)).setVisibility(View.GONE);
        }
    }

}
