/*
 * Lets the user pay for an order, given its number and displayed total from the launching intent.
 * The user picks Alipay, and the buy button calls payOrder; a charge in the response is handed to
 * Pingpp. Pingpp's result arrives in onActivityResult and goes to handlePaymentResult. On success
 * the order is fetched again with confirmOrder, and checkCallback opens FailingOrder with the
 * order number and amount from the server. A failed or cancelled payment opens PaymentOrder
 * instead. Leaving by the back key or the title-bar back button first asks for confirmation.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.PayActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.MessageDialog;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.entity.MyOrderEntity;

import com.pingplusplus.android.Pingpp;

public class OrderPaymentActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * The only payment option wired to a click handler; it is what sets payMethod.
	 */
	private RadioButton alipayRadio;
	private TextView priceText, buyButton;

	private MyOrderEntity order;
	/**
	 * payMethod starts as "" to mean nothing is chosen, which the buy button checks before sending
	 * a request. allPrice is only shown and passed on to PaymentOrder; it is never sent to the
	 * server.
	 */
	private String allPrice, orderNo, payMethod = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_payment);
		Intent intent = getIntent();
		orderNo = intent.getStringExtra("order_no");
		allPrice = intent.getStringExtra("mAllPrice");
		setupTitleBar();
		bindViews();
	}

	private void bindViews() {
		alipayRadio = (RadioButton) findViewById(R.id.rb_alipa);
		buyButton = (TextView) findViewById(R.id.tv_buy_button);
		priceText = (TextView) findViewById(R.id.tv_prive);
		priceText.setText("￥" + allPrice);
		buyButton.setOnClickListener(this);
		alipayRadio.setOnClickListener(this);
	}

	private void setupTitleBar() {
		TextView titleText = (TextView) findViewById(R.id.tv_midtitle);
		titleText.setText("订单支付");

		RelativeLayout backButton = (RelativeLayout) findViewById(R.id.rl_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAbandonDialog();
			}
		});

		TextView righttext = (TextView) findViewById(R.id.iv_rightitle);
		righttext.setVisibility(View.GONE);
	}

	/**
	 * Confirming finishes this screen without any server call, while choosing to continue only
	 * closes the dialog.
	 */
	protected void showAbandonDialog() {
		final MessageDialog dialog = new MessageDialog(OrderPaymentActivity.this);
		dialog.setTitle("确定放弃付款");
		dialog.setMessage("下单后24小时未支付成功，订单将被取消，请尽快完成支付");
		dialog.setOkButton("确定放弃", new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dialog.dismiss();
			}
		});
		dialog.setCancelButton("继续支付", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The first back press opens the abandon dialog instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showAbandonDialog();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_alipa:
			// This string is sent as the payment channel in payOrder.
			payMethod = "alipay";
			break;
		case R.id.tv_buy_button:
			if (payMethod.equals("")) {
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_LONG).show();
			} else {
				DoctorMappApi.getInstance().payOrder(this, userHolder.user.private_token, orderNo, payMethod,payCallback);
			}
			break;
		}
	}

	/**
	 * Handles the payOrder response. Error 0 passes the charge to Pingpp, 100 sends the user home
	 * with a conflict flag, and 10 and 5 show a one-button dialog that closes this screen. Other
	 * codes and failed requests do nothing, so the user can tap buy again.
	 */
	DoctorApi.ResultCallback payCallback=new DoctorApi.ResultCallback() {
		@Override
		public void onResult(String result, Boolean isSuccess) {
			if (isSuccess) {
				order = MyOrderEntity.toObject(result);
				if (order.error == 0) {
					Pingpp.createPayment(OrderPaymentActivity.this, order.order.charge);
				} else if (order.error==100){//用户在其他户登陆
					Intent intent = new Intent(OrderPaymentActivity.this, HomeActivity.class);
					intent.putExtra("conflict", true);
					startActivity(intent);
				} else if (order.error==10){//该订单已过期或已支付
					final MessageDialog dialog = new MessageDialog(OrderPaymentActivity.this);
					dialog.setTitle("该订单已过期或已支付");
					// Turns the dialog into a single-button notice: the content, OK and cancel
					// parts are hidden and only the state button is shown.
					dialog.setContentVisibility(View.GONE);
					dialog.setMessage("");
					dialog.setOkVisibility(View.GONE);
					dialog.setCancelVisibility(View.GONE);
					dialog.setStateVisibility(View.VISIBLE);
					dialog.setStateButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							dialog.dismiss();
						}
					});
				}else if (order.error==5){//该订单不存在
					final MessageDialog dialog = new MessageDialog(OrderPaymentActivity.this);
					dialog.setTitle("该订单不存在");
					dialog.setContentVisibility(View.GONE);
					dialog.setMessage("");
					dialog.setOkVisibility(View.GONE);
					dialog.setCancelVisibility(View.GONE);
					dialog.setStateVisibility(View.VISIBLE);
					dialog.setStateButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							dialog.dismiss();
						}
					});
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		buyButton.setOnClickListener(this);
		// Only Pingpp's request code with RESULT_OK is handled; any other result leaves the user
		// on this screen.
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
				handlePaymentResult(result, errorMsg, extraMsg);
			}
		}
	}

	/**
	 * Handles the confirmOrder response after a successful payment. Error 0 forwards the order
	 * number and total to FailingOrder using server values, not the intent's allPrice. Error 100
	 * sends the user home, and any other code opens RequesTimedOut.
	 */
	DoctorApi.ResultCallback checkCallback=new DoctorApi.ResultCallback() {
		@Override
		public void onResult(String result, Boolean isSuccess) {
			if (isSuccess) {
				order = MyOrderEntity.toObject(result);
				if (order.error == 0) {
					Intent intent=new Intent(OrderPaymentActivity.this, FailingOrder.class);
					intent.putExtra("order_no",order.order.info.order_no);
					intent.putExtra("price",order.order.payment.total_amounts);
					// CLEAR_TOP together with finish keeps this payment screen off the back stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if (order.error==100){//用户在其他户登陆
					Intent intent = new Intent(OrderPaymentActivity.this, HomeActivity.class);
					intent.putExtra("conflict", true);
					startActivity(intent);
				} else {
					Intent intent = new Intent(OrderPaymentActivity.this, RequesTimedOut.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		}
	};

	/**
	 * 处理 Pingpp 返回的支付结果，成功时再向后台确认订单
	 * @param result
	 * @param errorMsg
	 * @param extraMsg
	 */
	public void handlePaymentResult(String result, String errorMsg, String extraMsg) {
		String msg = result;
		if (errorMsg != null && errorMsg.length() != 0) {
			msg += "\n" + errorMsg;
		}
		if (extraMsg != null && extraMsg.length() != 0) {
			msg += "\n" + extraMsg;
		}
		// Only "success" leads to a server call; checkCallback then chooses the next screen from
		// the fresh order data.
		if (result.equals("success")) {
			DoctorMappApi.getInstance().confirmOrder(this, userHolder.user.private_token, orderNo, checkCallback);
		} else if (result.equals("fail")) {//支付失败
			// Failed and cancelled payments are handled the same way: PaymentOrder receives only
			// the displayed total, not the order number.
			Intent intent=new Intent(OrderPaymentActivity.this, PaymentOrder.class);
			intent.putExtra("mAllPrice", allPrice);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if (result.equals("cancel")) {//支付取消
			Intent intent=new Intent(OrderPaymentActivity.this, PaymentOrder.class);
			intent.putExtra("mAllPrice", allPrice);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {//发生错误
			Intent intent = new Intent(OrderPaymentActivity.this, RequesTimedOut.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
}
