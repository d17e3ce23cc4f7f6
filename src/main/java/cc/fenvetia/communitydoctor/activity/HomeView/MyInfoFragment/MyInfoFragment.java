/*
 * Shows the signed-in user's profile tab: avatar, nickname, health-bean credit and total cache
 * size, and opens other screens when its rows are tapped. onCreateView inflates the layout and
 * reads the user from SharedPrefs. onResume and onHiddenChanged refresh the credit through
 * DoctorApi and recompute the cache size on a ThreadPoolUtil worker, which posts the text back on
 * the UI thread. The size pass also sets the directory fields that the clear-cache dialog later
 * deletes, so clearing depends on a size pass having run first.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.MyInfoFragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.PromptDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.HealthMoneyActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.MyIdCardActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.MyOrderActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.MyInfoActivity;
import cc.fenvetia.communitydoctor.activity.SuggestionsView.AboutUsActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.callback.SimpleCallback;
import cc.fenvetia.communitydoctor.constants.AppConstants;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.util.FileSizeUtil;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.util.CacheAndVersionHelper;
import cc.fenvetia.communitydoctor.util.ThreadPoolUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoFragment extends Fragment implements View.OnClickListener{

    private TextView usernameText;
    private SimpleDraweeView headImage;
    private UserEntity userEntity;
    private PromptDialog dialog;

    /**
     * These directory fields are assigned on the worker thread inside calculateCacheSize; cacheDir
     * being non-null is what lets the clear-cache action delete files.
     */
    protected File sharedCacheDir;
    protected File tempCacheDir;
    private File cacheDir;

    private TextView cacheSizeText; //缓存
    private TextView moneyText; //健康豆

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_info, container, false);
        userEntity = SharedPrefs.getUser(this.getActivity().getApplicationContext());
        initViews();
        return rootView;
    }
    //初始化控件和设置事件
    private void initViews(){
        headImage = (SimpleDraweeView) rootView.findViewById(R.id.sdv_head);
        usernameText = (TextView) rootView.findViewById(R.id.tv_username);
        moneyText = (TextView) rootView.findViewById(R.id.tv_money);
        LinearLayout myIdCardLayout = (LinearLayout) rootView.findViewById(R.id.ll_myid_card);
        LinearLayout myCenterLayout = (LinearLayout) rootView.findViewById(R.id.ll_mycenter);
        LinearLayout aboutLayout = (LinearLayout) rootView.findViewById(R.id.ll_about_we);
        aboutLayout.setOnClickListener(this);
        myCenterLayout.setOnClickListener(this);
        LinearLayout cleanCacheLayout = (LinearLayout) rootView.findViewById(R.id.ll_clean_cache);
        LinearLayout myDoughLayout = (LinearLayout) rootView.findViewById(R.id.ll_health_dough);
        myDoughLayout.setOnClickListener(this);
        cleanCacheLayout.setOnClickListener(this);
        myIdCardLayout.setOnClickListener(this);
        cacheSizeText = (TextView) rootView.findViewById(R.id.tv_cache_number);
        LinearLayout myOrderLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_order);
        myOrderLayout.setOnClickListener(this);
    }
    //点击跳转
    @Override
    public void onClick(View v) {
        // Taps on views whose id has no case fall through the switch and do nothing.
        switch (v.getId()){
            case R.id.ll_mycenter:
                startActivity(new Intent(getActivity(), MyInfoActivity.class));
                break;
            case R.id.ll_health_dough: //健康豆
                Intent healthDoughIntent = new Intent(getActivity(), HealthMoneyActivity.class);
                getActivity().startActivity(healthDoughIntent);
                break;
            case R.id.ll_myid_card: //我的身份证
                startActivity(new Intent(getActivity(), MyIdCardActivity.class));
                break;
            case R.id.ll_my_order: //我的订单
                Intent myOrderIntent = new Intent(getActivity(), MyOrderActivity.class);
                getActivity().startActivity(myOrderIntent);
                break;
            case R.id.ll_clean_cache: //清理缓存
                // A new dialog is built on each tap; the field keeps only the latest one so
                // onDestroy can dismiss it.
                dialog = new PromptDialog(getActivity(), "提示", "是否清理缓存", 1);
                dialog.setListener(new SimpleCallback() {
                    @Override
                    public void execute() {
                        // The label is reset to zero at once, before any files are removed, and is
                        // not recomputed afterwards.
                        cacheSizeText.setText("0B");
                        // cacheDir is still null if no size pass has finished yet, in which case
                        // only the label changes and nothing is cleared or deleted.
                        if (cacheDir!=null){
                            Fresco.getImagePipeline().clearCaches();//清除缓存
                            // The three directory deletions run on a pool worker rather than in
                            // the dialog callback.
                            ThreadPoolUtil.execute(new Runnable() {
                                @Override
                                public void run() {

                                    CacheAndVersionHelper.getInstance(getActivity()).deleteDirectory(AppConstants.appDirectoryPath);
                                    CacheAndVersionHelper.getInstance(getActivity()).deleteDirectory(AppConstants.qrcDirectoryPath);
                                    CacheAndVersionHelper.getInstance(getActivity()).deleteDirectory(cacheDir.getPath());
                                }
                            });

                        }
                    }

                });
                // The dialog is shown only if it is not already showing.
                if (!dialog.isShowing()){
                    dialog.show();
                }
                break;
            case R.id.ll_about_we: //关于我们
                Intent aboutIntent = new Intent(getActivity(), AboutUsActivity.class);
                getActivity().startActivity(aboutIntent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is read from SharedPrefs again so that values saved there after onCreateView
        // are shown; userEntity.user must be non-null here and in refreshCredit.
        userEntity = SharedPrefs.getUser(this.getActivity().getApplicationContext());
        headImage.setImageURI(Uri.parse(userEntity.user.avatar_url));
        usernameText.setText(userEntity.user.nickname);
        refreshCredit();
        calculateCacheSize();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing or hiding the fragment changes its hidden state without going through onResume,
        // so both refreshes are repeated here whenever it becomes visible again.
        if (!hidden){ // 让fragment可见时重新加载
            calculateCacheSize();
            refreshCredit();
        }
    }

    //计算缓存大小
    private void calculateCacheSize() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Sizes of the directories that exist are added together and missing ones count as
                // 0; for example a 2 MB image cache plus a 1 MB cd_cache gives 3 MB. An exception
                // stops the sum and keeps whatever total was reached so far.
                long size = 0;
                cacheDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/cd_cache");
                File imageCacheDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/cd_image_cache");
                sharedCacheDir = new File(AppConstants.appDirectoryPath);
                tempCacheDir = new File(AppConstants.qrcDirectoryPath);
                try {
                    if (imageCacheDir !=null && imageCacheDir.exists()){
                        size = FileSizeUtil.getFolderSize(imageCacheDir); //图片缓存
                    }
                    if (cacheDir!=null && cacheDir.exists()){
                        size += FileSizeUtil.getFolderSize(cacheDir); //项目缓存
                    }
                    if (sharedCacheDir!=null && sharedCacheDir.exists()){
                        size += FileSizeUtil.getFolderSize(sharedCacheDir);
                    }
                    if (tempCacheDir!=null && tempCacheDir.exists()){
                        size += FileSizeUtil.getFolderSize(tempCacheDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The total is copied into a final local so the UI-thread Runnable can capture it.
                final long finalSize = size;
                // The fragment may have left its activity while the sizes were summed.
                Activity activity = getActivity();
                if (activity == null) return;
                // The label is a view, so its text is set through runOnUiThread instead of on the
                // worker.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cacheSizeText.setText(FileSizeUtil.formatSize(finalSize));//设置缓存大小的文本
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The latest clear-cache dialog is dismissed if one was created, and the helper singleton
        // is cleared when the fragment is destroyed.
        if (dialog!=null) dialog.dismissIfShowing();
        CacheAndVersionHelper.getInstance(getActivity()).clearInstance();
    }


    /*
    * 获取账户信息
    * */
    public void refreshCredit(){
        // The response is parsed as JSON with an "error" code and a "credit" count: error 0 with
        // credit 12 shows "12枚", while any other error or a failed request shows only the unit. A
        // JSONException leaves the previous text in place.
        DoctorApi.getInstance().getCredit(getActivity(), userEntity.user.private_token, new DoctorApi.ResultCallback() {
            @Override
            public void onResult(String result, Boolean success) {
                if (success) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int error = json.getInt("error");
                        if (error == 0) {
                            int credit = json.getInt("credit");
                            moneyText.setText(credit + "枚");//设置健康豆
                        } else {
                            moneyText.setText("枚");//设置健康豆
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    moneyText.setText("枚");//设置健康豆
                }
            }
        });
    }
}
