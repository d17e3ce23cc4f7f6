/*
 * Shows one flash-sale promotion as a product grid and lets the user share it for credits.
 * onCreate first reads promotionId from the intent, then builds the views and sends the product
 * request, with this activity as the callback. onResult parses each reply into the promotion
 * field. The grid click handler, the share button and shareDialogOnClick all read that field
 * later. A share reaches shareForCredits by one of two paths: a finished external share with a
 * per-platform channel, or a friend picked in MyFriendsListActivity with the in_app channel. Both
 * paths report to creditCallback.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment.adapter.FlashSaleAdapter;
import cc.fenvetia.communitydoctor.activity.LoginView.LoginActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.HealthMoneyActivity;
import cc.fenvetia.communitydoctor.activity.ShareInAppView.MyFriendsListActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DetailsActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.SoldOut;
import cc.fenvetia.communitydoctor.activity.ShopView.ShoppingCarActivity;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.api.DoctorApi.ResultCallback;
import cc.fenvetia.communitydoctor.callback.ShareCallback;
import cc.fenvetia.communitydoctor.constants.AppConstants;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.entity.PanicbuyEntity;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.SharedPromotionIn;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.SharingInterface;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.hyphenate.easeui.widget.EaseAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 说明：限时抢购商品列表
 */
public class PanicbuyingActivity extends BaseActivity implements ResultCallback, SharingInterface.DialogOnClickListener {
    private GridView gridView;        //抢购商品界面
    private TextView rightButton;     //分享按钮
    private LinearLayout noNetLayout; //无网络时显布局
    /**
     * Stays null until the first successful reply and is replaced on every later one, including
     * replies whose error is nonzero.
     */
    private PanicbuyEntity promotion;
    private GoTopScrollView scrollView;
    private ImageView returnTopImage;//回到顶部的
    private TextView periodTextView;
    /**
     * Sent with every product request and share report; it is -1 when neither the extra nor a URI
     * supplies it.
     */
    private int promotionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panicbuying);
        ShareSDK.initSDK(PanicbuyingActivity.this);
        
        // Defaults to -1 when the launching intent carries no promotion_id extra.
        promotionId = getIntent().getIntExtra("promotion_id", -1);
		//判断是否通过天窗跳转
		Intent i = getIntent();
		String scheme = i.getScheme();
		Uri uri = i.getData();
		System.out.println("scheme:"+scheme);
		// A data URI means the activity was opened from a link, and its promotion_id query
		// parameter then replaces the extra's value. parseInt needs that parameter to be a decimal
		// integer string.
		if(uri!=null){
			String host = uri.getHost();
			String dataString = i.getDataString();
			promotionId = Integer.parseInt(uri.getQueryParameter("promotion_id"));
			System.out.println("host:"+host);
			System.out.println("dataString:"+dataString);
			System.out.println("promotion_id"+promotionId);
			//如果未登录需要进行登陆
			if(userHolder == null){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				// finish() only marks the activity to close, so onCreate still goes on to build
				// the views and send the product request below.
				finish();
			}
		}

        // initViews must run before initGridClick, because the grid listener is attached to the
        // gridView that initViews looks up.
        initViews();
        initTitleBar();
        initGridClick();
    }

    /**
     * The right-hand slot becomes a share button, the other slot becomes a shopping-cart shortcut,
     * and tapping the back area finishes the activity.
     */
    private void initTitleBar() {
        TextView tvTitle = (TextView) titleBar.findViewById(R.id.tv_midtitle);
        if (titleBar != null) {
            tvTitle.setText("限时抢购");
            TextView iv = (TextView) findViewById(R.id.iv_rightitle);
            rightButton = (TextView) findViewById(R.id.iv_first_right);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setBackgroundResource(R.drawable.share);
            iv.setBackgroundResource(R.drawable.descriptioncar);

            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent shoppingCarintent = new Intent(PanicbuyingActivity.this, ShoppingCarActivity.class);
                    startActivity(shoppingCarintent);
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap builds a new share dialog, and this activity receives that dialog's
                    // click through shareDialogOnClick.
                    SharingInterface share = new SharingInterface(PanicbuyingActivity.this, R.style.sharetyle);
                    share.setDialogOnClickListener(PanicbuyingActivity.this);
                    share.setShareCompleteCallBack(new ShareCallback() {

						@Override
						public void onError(int arg0, Throwable arg1) {
							
						}
						
						@Override
						public void onComplete(Platform platform, int action) {
							SharedPromotionIn data = new SharedPromotionIn();
							data.promotion_id = String.valueOf(promotionId);
							
							if(platform.getName().equals(Wechat.NAME)){
								data.channel = "wechat_session";
							} else if(platform.getName().equals(WechatMoments.NAME)){
								data.channel = "wechat_timeline";
							} else if(platform.getName().equals(QQ.NAME)){
								data.channel = "qq_friend";
							} else if(platform.getName().equals(QZone.NAME)){
								data.channel = "qzone";
							}
							
							DoctorMappApi.getInstance().shareForCredits(PanicbuyingActivity.this, userHolder.user.private_token, null, data, creditCallback);
						}
							
						@Override
						public void onCancel(Platform arg0, int arg1) {
							
						}
					});
                    share.show();
                    // promotion is assigned only in onResult, so it holds whatever the most
                    // recent response parsed to.
                    share.setPromotionDetails(promotion);
                }
            });
            RelativeLayout rl = (RelativeLayout) titleBar.findViewById(R.id.rl_back);
            rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    /**
     * Looks up the grid, period label, no-network layout and scroll view, wires the reload button,
     * and then sends the first product request.
     */
    private void initViews() {
        gridView = (GridView) findViewById(R.id.gv_shoppinglist);
		periodTextView = (TextView) findView(R.id.tv_periodtime);
		//无网络下的布局
		Button btn = (Button) findView(R.id.btn_renet);
		returnTopImage = (ImageView) findViewById(R.id.iv_return_top);
		scrollView = (GoTopScrollView) findViewById(R.id.scroll_view);
		// The scroll view is given the return-to-top image and the screen height from
		// AppConstants.
		scrollView.setImgeViewOnClickGoToFirst(returnTopImage);
		scrollView.setScreenHeight(AppConstants.screenHeight);
		noNetLayout = (LinearLayout) findView(R.id.nonet);
		//重新加载
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reload repeats the same request with the same promotionId, and its reply also
				// lands in onResult.
				DoctorMappApi.getInstance().getPromotionProducts(PanicbuyingActivity.this, promotionId, PanicbuyingActivity.this);
			}
		});
        // This activity is passed as the ResultCallback, so the reply is handled by onResult.
        DoctorMappApi.getInstance().getPromotionProducts(this, promotionId, this);
    }

    private void initGridClick() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes promotion.promotionProducts, the same list the adapter was built
                // from, so grid positions match list entries. Items not online open SoldOut
                // instead of the details page.
                if (promotion.promotionProducts.get(position).online) {
                    Intent detailsIntent = new Intent(PanicbuyingActivity.this, DetailsActivity.class);
                    detailsIntent.putExtra("product_id", promotion.promotionProducts.get(position).product_id);
                    detailsIntent.putExtra("product_spec_id", promotion.promotionProducts.get(position).product_spec_id);
                    startActivity(detailsIntent);
                } else {
                    Intent intent = new Intent(PanicbuyingActivity.this, SoldOut.class);
                    startActivity(intent);
                }

            }
        });

    }

    @SuppressWarnings("deprecation")
	@Override
    public void onResult(String response, Boolean success) {
    	if (success) {
    		promotion = PanicbuyEntity.toObject(response);
    		if (promotion.error == 0) {
    			// Hides the no-network layout again after a successful reload.
    			noNetLayout.setVisibility(View.GONE);
    			// Both ends of the period arrive as timestamps with milliseconds and a zone
    			// offset. They are shown as year, month and day with Chinese unit characters.
    			String start = CommonUtils.convertDateFormat(promotion.period.start, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy年MM月dd日");
    			String end = CommonUtils.convertDateFormat(promotion.period.end, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy年MM月dd日");
				periodTextView.setText("活动时间：" + start + " - " + end);
    			// A new adapter is built over promotion.promotionProducts on each success, which
    			// keeps the grid in step with the list the click handler indexes.
    			FlashSaleAdapter flashSaleAdapter = new FlashSaleAdapter(PanicbuyingActivity.this, promotion.promotionProducts);
    			gridView.setAdapter(flashSaleAdapter);
			} else if (promotion.error == 100){
				Intent intent = new Intent(this, HomeActivity.class);
				intent.putExtra("conflict", true);
				startActivity(intent);
			} else if (promotion.error == 5){
				EaseAlertDialog alertDialog = new EaseAlertDialog(PanicbuyingActivity.this, "提示", promotion.debug, null,
                        new EaseAlertDialog.AlertDialogUser() {
                            @Override
                            public void onResult(boolean confirmed, Bundle bundle) {
                                // The activity is finished whether or not the dialog was
                                // confirmed.
                                finish();
                            }
                        }, false);
				// Touches outside do not cancel the dialog, so the user has to answer it.
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			}
        } else {
        	noNetLayout.setVisibility(View.VISIBLE);
		}
    }

    @Override
    public void shareDialogOnClick() {
        if (promotion == null) return;
        Intent intent = new Intent(this, MyFriendsListActivity.class);
        intent.putExtra("promotion_name", promotion.caption);
        intent.putExtra("promotion_id", String.valueOf(promotionId));
        startActivityForResult(intent, 0);
    }
    
	/**
	 * Shared by both share paths. Only a successful reply with error 0 is acted on; other replies
	 * are ignored, and a JSON parse error just prints its stack trace.
	 */
	ResultCallback creditCallback = new ResultCallback() {
		
		@Override
		public void onResult(String json, Boolean success) {
			if (success) {
				try {
					JSONObject jObj = new JSONObject(json);
					if (jObj.getInt("error") == 0) {
						final String credits = jObj.getString("credits");
						// The comparison is on text, so a credits value of "0" gives only a
						// throttled toast, while any other string is shown in the success dialog.
						if (!credits.equals("0")) {
							Dialog dialog = new EaseAlertDialog(PanicbuyingActivity.this, "分享成功",
									credits, null, new EaseAlertDialog.AlertDialogUser() {

										@Override
										public void onResult(boolean confirmed,
												Bundle bundle) {
											// Only the confirm button leads to
											// HealthMoneyActivity; the other choice just closes
											// the dialog.
											if (confirmed) {
												Intent intent = new Intent(PanicbuyingActivity.this, HealthMoneyActivity.class);
												startActivity(intent);
											}
										}
									}, true, R.layout.dialog_share_success);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							
							// The confirm button is relabelled after show().
							Button ok = ((EaseAlertDialog) dialog).getOk();
							ok.setText("去看看");
						} else {
							CommonUtils.showToastThrottled(getApplicationContext(), "分享成功");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode == 0) {
    		if(resultCode == Activity.RESULT_OK) {
    			SharedPromotionIn sharedPromotionIn = new SharedPromotionIn();
    			sharedPromotionIn.promotion_id = String.valueOf(promotionId);
    			sharedPromotionIn.channel = "in_app";
    			
    			DoctorMappApi.getInstance().shareForCredits(this, userHolder.user.private_token, null, sharedPromotionIn, creditCallback);
    		}
    	}
    	
    }
    

}
