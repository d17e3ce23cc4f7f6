/*
 * Shows the checkout confirmation screen and drives it from a server checkout through to payment.
 * onCreate reads the intent extras and picks either a single-product checkout or a cart checkout.
 * Both replies land in orderCallback, which fills the address, price lines, health-coin row, item
 * list and total, and stores mOrderEntity. Toggling tb_deduct and pressing the pay button both
 * send that order's id, so they rely on a checkout having succeeded first. Paying with Alipay runs
 * from createOrder to paymentCallback, then Pingpp.createPayment, then onActivityResult and
 * handlePayResult, and a success is confirmed through confirmOrder before the next screen opens.
 * The address editor's reply also comes back through onActivityResult.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.PayActivity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cc.fenvetia.communitydoctor.CustomUi.MyListView;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.EditAddressActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.MessageDialog;
import cc.fenvetia.communitydoctor.activity.ShopView.adapter.OrderItemAdapter;
import cc.fenvetia.communitydoctor.activity.toast.ToastHelper;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.entity.DeliveryEntity;
import cc.fenvetia.communitydoctor.entity.MyOrderEntity;
import cc.fenvetia.communitydoctor.entity.MyOrderEntity.Order.ShopList;

import com.pingplusplus.android.Pingpp;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单的页面
 * 
 */
public class ConfirmAnOrder extends BaseActivity implements OnClickListener {

	
	private TextView mPhone, mLocation, mFavorable, mAllPrice, mFreight,
			mIndent, mTime, mTotalAmounts,mHealth,mCounteract,tv_healthBalance; //健康币

	private LinearLayout logisticsNumberLayout, loadingLayout, addressLayout,
			notAddressLayout;

	private MyListView mShopListView;
	private RadioGroup mRgSelect;
	private TextView mName, mButton;
	/**
	 * Mirrors whether the Alipay radio is checked; rb_alipa's click listener flips it and the pay
	 * button reads it, so it must stay in step with mRgSelect.
	 */
	private boolean isAliPa = false;
	private LinearLayout mNoNet,ll_details;
	
	private ToggleButton tb_deduct;
	private RelativeLayout mHealthLayout;

	/**
	 * Result of the checkout request, set by orderCallback; its order.order_id is sent by the
	 * deduction refresh and by createOrder, so both rely on a checkout having succeeded first.
	 */
	private MyOrderEntity mOrderEntity;
	private List<ShopList> list = new ArrayList<ShopList>();
	private int productSpecId;

	
	private int quantity;

	/**
	 * 1 means checkout of a single product spec and quantity; any other value checks out the cart.
	 */
	private int comeFrom;

	/**
	 * Set by paymentCallback; its order.info.order_no is read after payment by handlePayResult and
	 * paymentResultCallback.
	 */
	private MyOrderEntity mPaymentEntity;

	private MyOrderEntity mDeductionEntity;

	private MyOrderEntity mPaymentResultEntity;

	/**
	 * 1 while deduction is requested, 0 when cancelled; deductCallback reads it to choose its
	 * toast and, on failure, which way to revert the toggle.
	 */
	private int deductionState;

	private int zerolist = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_an_order);
		Intent intent = getIntent();
		// A missing extra keeps the field's current value, which is 0 at this point, so an intent
		// without "comfrom" takes the cart path.
		productSpecId = intent.getIntExtra("product_spec_id", productSpecId);
		quantity = intent.getIntExtra("quantity", quantity);
		comeFrom = intent.getIntExtra("comfrom", comeFrom);
		initView();
		
		// The checkout request is sent before deductToggle attaches its listener, and both paths
		// report to orderCallback.
		if (comeFrom == 1) {
			submitDirectOrder();
		} else {
			loadOrderDetail();
		}
		
		deductToggle();
		setTitle();
	}

	/**
	 * Checks out the user's cart with the session token; the reply goes to orderCallback like the
	 * single-product path.
	 */
	private void loadOrderDetail() {
		DoctorMappApi.getInstance().checkoutCart(this,
				userHolder.user.private_token, orderCallback);
	}

	/** 直接订单 **/
	private void submitDirectOrder() {
		// With no userHolder no request is made, so the page stays as initView left it.
		if(userHolder != null){
			DoctorMappApi.getInstance().checkoutProduct(this,
					userHolder.user.private_token, productSpecId, quantity,
					orderCallback);
		}
	}
	

	/** 标题栏设置 **/
	private void setTitle() {
		TextView title = (TextView) titleBar
				.findViewById(R.id.tv_midtitle);
		TextView iv_rightitlebar = (TextView) titleBar
				.findViewById(R.id.iv_rightitle);

		title.setText(R.string.confirm_order);
		iv_rightitlebar.setVisibility(View.GONE);
		// The title-bar back area opens the same leave dialog as the hardware back key in
		// onKeyDown.
		RelativeLayout backLayout = (RelativeLayout) titleBar.findViewById(R.id.rl_back);
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCancelDialog();
			}
		});
	}

	/** 是否抵用健康币 **/
	private void deductToggle() {
		tb_deduct.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each change sends the new state with the current order id, and deductCallback
				// receives the new total; this needs mOrderEntity from a finished checkout.
				if (isChecked) {
					deductionState = 1;
					DoctorMappApi.getInstance().refreshCheckout(
							ConfirmAnOrder.this, userHolder.user.private_token,
							deductionState, mOrderEntity.order.order_id,
							deductCallback);
				} else {
					deductionState = 0;
					DoctorMappApi.getInstance().refreshCheckout(
							ConfirmAnOrder.this, userHolder.user.private_token,
							deductionState, mOrderEntity.order.order_id,
							deductCallback);
				}

			}

		});
	}

	DoctorApi.ResultCallback deductCallback = new DoctorApi.ResultCallback() {

		@Override
		public void onResult(String result, Boolean isNet) {
			if (isNet) {
				mDeductionEntity = MyOrderEntity.toObject(result);
				// On success the total is written as plain text, without the two font sizes
				// orderCallback applies. setChecked to the state the toggle already holds fires no
				// listener, so no extra refresh is sent.
				if (mDeductionEntity.error == 0) {
					
					if(deductionState == 1){
						ToastHelper.showToast(ConfirmAnOrder.this, "抵用健康币");
						tb_deduct.setChecked(true);
						mTotalAmounts.setText(mDeductionEntity.order.payment.total_amounts);
					} 
					else if(deductionState == 0) {
						ToastHelper.showToast(ConfirmAnOrder.this, "取消使用健康币");
						tb_deduct.setChecked(false);
						mTotalAmounts.setText(mDeductionEntity.order.payment.total_amounts);
					}
				}else if(mDeductionEntity.error == 100){
					Intent intent = new Intent(ConfirmAnOrder.this,HomeActivity.class);
					intent.putExtra("conflict", true);
					startActivity(intent);
				} else {
					// The toggle is reverted with its listener off, so the revert sends no new
					// refresh; deductToggle puts the listener back.
					tb_deduct.setOnCheckedChangeListener(null);
					if(deductionState == 1){
						ToastHelper.showToast(ConfirmAnOrder.this, "抵用失败");
						tb_deduct.setChecked(false);	
					} 
					else if(deductionState == 0) {
						ToastHelper.showToast(ConfirmAnOrder.this, "取消失败");
						tb_deduct.setChecked(true);
					}
					deductToggle();
				}

			} else {
				// A failed request hides the page and shows the retry layout.
				loadingLayout.setVisibility(View.GONE);
				mNoNet.setVisibility(View.VISIBLE);
			}

		}
	};

	/** 订单详情的回调函数 **/
	DoctorApi.ResultCallback orderCallback = new DoctorApi.ResultCallback() {
		@Override
		public void onResult(String result, Boolean isNet) {
			// Parses the checkout reply for either checkout path and fills each part of the page;
			// error 0 is the only code that shows the order.
			if (isNet) {
				mOrderEntity = MyOrderEntity.toObject(result);
				if (mOrderEntity.error == 0) {
					mNoNet.setVisibility(View.GONE);
					// A failed request hid the page; a retry that succeeds shows it again.
					loadingLayout.setVisibility(View.VISIBLE);
					if (mOrderEntity.order.shipping_address != null) {
						notAddressLayout.setVisibility(View.GONE);
						addressLayout.setVisibility(View.VISIBLE);

						mName.setText(mOrderEntity.order.shipping_address.name);
						mPhone.setText(mOrderEntity.order.shipping_address.phone);
						
						// Address text is built by plain concatenation with no separators. When
						// city is "市辖区" or "县", the city is left out: province "P", city "县",
						// district "D" and street "S" give "PDS". This branch calls city.equals,
						// so city must be non-null whenever district is set.
						if(mOrderEntity.order.shipping_address.district != null){
							if(mOrderEntity.order.shipping_address.city.equals("市辖区")){
								mLocation.setText(mOrderEntity.order.shipping_address.province
										+ mOrderEntity.order.shipping_address.district
										+ mOrderEntity.order.shipping_address.street);
							} else if(mOrderEntity.order.shipping_address.city.equals("县")) {
								mLocation.setText(mOrderEntity.order.shipping_address.province
										+ mOrderEntity.order.shipping_address.district
										+ mOrderEntity.order.shipping_address.street);
							} else {
								mLocation.setText(mOrderEntity.order.shipping_address.province
										+ mOrderEntity.order.shipping_address.city
										+ mOrderEntity.order.shipping_address.district
										+ mOrderEntity.order.shipping_address.street);
							}
									
						} else if(mOrderEntity.order.shipping_address.city != null){
							if(mOrderEntity.order.shipping_address.city.equals("市辖区")){
								mLocation.setText(mOrderEntity.order.shipping_address.province
										+ mOrderEntity.order.shipping_address.street);
							} else if(mOrderEntity.order.shipping_address.city.equals("县")) {
								mLocation.setText(mOrderEntity.order.shipping_address.province
										+ mOrderEntity.order.shipping_address.street);
							} else {
								mLocation.setText(mOrderEntity.order.shipping_address.province
										+ mOrderEntity.order.shipping_address.city
										+ mOrderEntity.order.shipping_address.street);
							}
											
						} else {
							// With neither district nor city, only province and street are joined.
							mLocation.setText(mOrderEntity.order.shipping_address.province
									+ mOrderEntity.order.shipping_address.street);
						}
						
					} else {
						notAddressLayout.setVisibility(View.VISIBLE);
						addressLayout.setVisibility(View.GONE);
					}
					/** 商品总价格 **/
					if (mOrderEntity.order.payment.products != null) {
						mAllPrice.setText("￥"
								+ mOrderEntity.order.payment.products);
					}
					
					/** 运费和包邮 **/
					if (mOrderEntity.order.payment.delivery == null) {
						mFreight.setText("免运费");
					} else {
						mFreight.setText("￥"
								+ mOrderEntity.order.payment.delivery);
					}
					mFavorable.setText("-￥"
							+ mOrderEntity.order.payment.preference);
					
					if(mOrderEntity.order.payment.deduction != null){
						mHealth.setText("-￥"
								+ mOrderEntity.order.payment.deduction.price);
					} else {
						mHealth.setText("-￥0");
					}
					
					/** 健康币状态 **/
					if (mOrderEntity.order.payment.deduction != null) {
						tv_healthBalance
						.setText("可用"+ mOrderEntity.order.payment.deduction.credits 
								+ "健康币抵扣￥"
								+ mOrderEntity.order.payment.deduction.price);
					}
					// The deduction row shows only when a deduction exists with more than 0
					// credits; with no deduction, the balance line keeps whatever text it already
					// had.
					if (mOrderEntity.order.payment.deduction != null && (mOrderEntity.order.payment.deduction.credits) > 0) {
						mHealthLayout.setVisibility(View.VISIBLE);
					} else {
						mHealthLayout.setVisibility(View.GONE);
					}
					mShopListView.setAdapter(new OrderItemAdapter(
							ConfirmAnOrder.this, mOrderEntity.order.list));
					
					// The last two characters of the total get 12sp and the rest 19sp, so "128.50"
					// shows "128." large and "50" small. This needs total_amounts to have at least
					// two characters.
					SpannableString msp = new SpannableString(mOrderEntity.order.payment.total_amounts);
					
					int length = msp.length();
					msp.setSpan(new AbsoluteSizeSpan(19, true), 0, length-2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(new AbsoluteSizeSpan(12, true), length-2, length,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mTotalAmounts.setText(msp);

				} else if (mOrderEntity.error == 3) {
					Toast.makeText(ConfirmAnOrder.this, "缺少参数", Toast.LENGTH_LONG)
							.show();
				} else if (mOrderEntity.error == 8) {
					Toast.makeText(ConfirmAnOrder.this, "价格不能超过700元",
							Toast.LENGTH_LONG).show();
				} else if (mOrderEntity.error == 100) {
					Intent intent = new Intent(ConfirmAnOrder.this,HomeActivity.class);
					intent.putExtra("conflict", true);
					startActivity(intent);
				} else if(mOrderEntity.error == 5) {
					Toast.makeText(ConfirmAnOrder.this, "您的订单列表为空",
							Toast.LENGTH_LONG).show();
				} else {
					// Any other code shows the retry layout.
					mNoNet.setVisibility(View.VISIBLE);
				}

			} else {
				loadingLayout.setVisibility(View.GONE);
				mNoNet.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 初始化视图
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// Only finds views, hides the parts unused while confirming, and wires listeners; no order
		// data is shown until orderCallback runs.
		loadingLayout = (LinearLayout) findViewById(R.id.ll_to_load);
		/** 物流单号 */
		logisticsNumberLayout = (LinearLayout) findViewById(R.id.logistics_single_number);
		TextView tv_state = (TextView) findViewById(R.id.tv_state);
		tv_state.setVisibility(View.GONE);
		mHealthLayout = (RelativeLayout)findViewById(R.id.rl_health);
		logisticsNumberLayout.setVisibility(View.GONE);
		mNoNet = (LinearLayout) findViewById(R.id.nonet);
		
		tb_deduct = (ToggleButton)findViewById(R.id.tb_deduct);
		mPhone = (TextView) findViewById(R.id.tv_phone_number);
		mLocation = (TextView) findViewById(R.id.tv_location);
		mFavorable = (TextView) findViewById(R.id.tv_favorable);
		mAllPrice = (TextView) findViewById(R.id.tv_all_price);
		mFreight = (TextView) findViewById(R.id.tv_freight);
		ll_details = (LinearLayout)findViewById(R.id.ll_details);
		mTotalAmounts = (TextView) findViewById(R.id.tv_total_amounts);
		ll_details.setVisibility(View.GONE);
		mIndent = (TextView) findViewById(R.id.tv_indent);
		mTime = (TextView) findViewById(R.id.tv_time);
		mShopListView = (MyListView) findViewById(R.id.lv_list_shop);
		mHealth = (TextView) findViewById(R.id.tv_health);
		mHealth.setVisibility(View.GONE);
		mCounteract = (TextView)findViewById(R.id.tv_counteract);
		mCounteract.setVisibility(View.GONE);
		tv_healthBalance = (TextView)findViewById(R.id.textView8);
		tv_healthBalance.setVisibility(View.VISIBLE);
		tb_deduct.setVisibility(View.VISIBLE);
		mRgSelect = (RadioGroup) findViewById(R.id.rg_select);
		mButton = (TextView) findViewById(R.id.tv_button);

		RadioButton rb_alipa = (RadioButton)findViewById(R.id.rb_alipa);
        // The icon is sized to 114 by 114 pixels and placed above the button text;
        // getDrawable(int) is the deprecated form, hence the annotation.
        Drawable alipayIcon =getResources().getDrawable(R.drawable.alipay_rbtn);
        alipayIcon.setBounds(0, 0, 114, 114);
		rb_alipa.setCompoundDrawables(null, alipayIcon, null, null);//只放上面
		// A radio button cannot be unchecked by tapping it, so this listener does that. The first
		// tap checks Alipay, the next clears the group, and isAliPa flips each time to match.
		rb_alipa.setOnClickListener(new OnClickListener() {
	           
	           @Override
	           public void onClick(View v) {
	              if(!isAliPa){
	            	 mRgSelect.check(R.id.rb_alipa);
	              } else {
	            	  mRgSelect.clearCheck();
	              }
	              isAliPa=!isAliPa;
	           }
	    });
		mName = (TextView) findViewById(R.id.tv_name);
		addressLayout = (LinearLayout) findViewById(R.id.ll_address);
		notAddressLayout = (LinearLayout) findViewById(R.id.ll_not_address);
		addressLayout.setOnClickListener(this);
		notAddressLayout.setOnClickListener(this);
		mButton.setOnClickListener(this);
		Button renet = (Button)findViewById(R.id.btn_renet);
		renet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry re-sends the checkout this screen was opened for.
				if (comeFrom == 1) submitDirectOrder(); else loadOrderDetail();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		// Both address rows open the address editor with request code 1; onActivityResult reads
		// its reply.
		case R.id.ll_address:
			Intent intentAddress = new Intent(this, EditAddressActivity.class);
			intentAddress.putExtra("fromConfirmOrder", true);
			startActivityForResult(intentAddress, 1);
			break;
		case R.id.ll_not_address:
			Intent intentNotAddress = new Intent(this,EditAddressActivity.class);
			intentNotAddress.putExtra("fromConfirmOrder", true);
			startActivityForResult(intentNotAddress, 1);
			break;
		case R.id.tv_button:	
			// Payment is blocked only when name, phone and location are all empty; one filled
			// field lets it through.
			if (mName.getText().toString().equals("")&&
					mPhone.getText().toString().equals("")&&
					mLocation.getText().toString().equals("")) {
				ToastHelper.showToast(this, "您还未添加收货地址");
				break;
			} 
			// Alipay is the only channel sent; if it is not chosen, a toast asks for a payment
			// method. The reply goes to paymentCallback.
			if(isAliPa){
				DoctorMappApi.getInstance().createOrder(this,
						userHolder.user.private_token, "alipay",
						mOrderEntity.order.order_id, paymentCallback);
			} else {
				ToastHelper.showToast(this, "请选择支付方式");
			}
			break;
		}
	}

	/** 
	 * 温馨提示的Dialog 
	 * */
	protected void showCancelDialog() {
		// "不要了" finishes the activity; "我再想想" only dismisses the dialog.
		final MessageDialog dialog = new MessageDialog(this);
		dialog.setTitle("真的不要了吗？");
		dialog.setContentVisibility(View.GONE);
		dialog.setMessage("");
		dialog.setOkButton("不要了", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfirmAnOrder.this.finish();
				dialog.dismiss();
			}
		});
		dialog.setCancelButton("我再想想", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			
			}
		});
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

            // Only the first back press is consumed, to show the leave dialog; key repeats and
            // other keys go to the default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            	 showCancelDialog();
                    return true;

            } else {

                    return super.onKeyDown(keyCode, event);

            }

    }
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The address editor's reply carries JSON in "address_json", which is parsed and formatted
		// with the same rules as orderCallback; an empty string leaves the shown address
		// unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String address = data.getStringExtra("address_json");
			if (!TextUtils.isEmpty(address)) {
				notAddressLayout.setVisibility(View.GONE);
				addressLayout.setVisibility(View.VISIBLE);

				DeliveryEntity deliveryEntity = DeliveryEntity.toObject(address);
				mName.setText(deliveryEntity.delivery.name);
				mPhone.setText(deliveryEntity.delivery.phone);
				
				if(deliveryEntity.delivery.district != null){
					if(deliveryEntity.delivery.city.equals("市辖区")){
						mLocation.setText(deliveryEntity.delivery.province
								+ deliveryEntity.delivery.district
								+ deliveryEntity.delivery.street);
					} else if(deliveryEntity.delivery.city.equals("县")) {
						mLocation.setText(deliveryEntity.delivery.province
								+ deliveryEntity.delivery.district
								+ deliveryEntity.delivery.street);
					} else {
						mLocation.setText(deliveryEntity.delivery.province
								+ deliveryEntity.delivery.city
								+ deliveryEntity.delivery.district
								+ deliveryEntity.delivery.street);
					}
							
				} else if(deliveryEntity.delivery.city != null){
					if(deliveryEntity.delivery.city.equals("市辖区")){
						mLocation.setText(deliveryEntity.delivery.province
								+ deliveryEntity.delivery.street);
					} else if(deliveryEntity.delivery.city.equals("县")) {
						mLocation.setText(deliveryEntity.delivery.province
								+ deliveryEntity.delivery.street);
					} else {
						mLocation.setText(deliveryEntity.delivery.province
								+ deliveryEntity.delivery.city
								+ deliveryEntity.delivery.street);
					}
									
				} else {
					mLocation.setText(deliveryEntity.delivery.province
							+ deliveryEntity.delivery.street);
				}
						
			}
		} 
		// The pay button listener is set again after every result, whatever the request code.
		mButton.setOnClickListener(this);
		// Ping++ returns the payment outcome here after Pingpp.createPayment; only RESULT_OK
		// results are handled.
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值
				 * "success" - 支付成功
				 * "fail"    - 支付失败
				 * "cancel"  - 取消支付
				 */
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
				handlePayResult(result, errorMsg, extraMsg);
			}
		}
	}

	/**
	 * Routes on result. "success" confirms the order with the server through
	 * paymentResultCallback, "fail" and "cancel" open PaymentOrder with the shown total, and any
	 * other value opens RequesTimedOut. result must be non-null, since each branch calls
	 * result.equals.
	 */
	public void handlePayResult(String result, String errorMsg, String extraMsg) {
		String msg = "";
		if (result == null || result.length() == 0) {
		} else if (errorMsg == null || errorMsg.length() == 0) {
			msg += result;
		} else {
			msg += result + "\n" + errorMsg;
		}
		
		if (extraMsg == null || extraMsg.length() == 0) {
		} else {
			msg += "\n" + extraMsg;
		}
		// Needs mPaymentEntity from paymentCallback for the order number.
		if(result.equals("success")){
			DoctorMappApi.getInstance().confirmOrder(ConfirmAnOrder.this, userHolder.user.private_token, mPaymentEntity.order.info.order_no,paymentResultCallback);
		} 
		else if(result.equals("fail")){
			Intent fail = new Intent(ConfirmAnOrder.this,PaymentOrder.class);
			fail.putExtra("mAllPrice", mTotalAmounts.getText().toString());
			// The flags clear the task and the activity finishes, so no checkout screen is left
			// behind the next one.
			fail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(fail);
			finish();
		} 
		else if(result.equals("cancel")){
			Intent cancel = new Intent(ConfirmAnOrder.this,PaymentOrder.class);
			cancel.putExtra("mAllPrice", mTotalAmounts.getText().toString());
			cancel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(cancel);
			finish();
		} else {
			Intent invalid = new Intent(ConfirmAnOrder.this,RequesTimedOut.class);
			invalid.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(invalid);
			finish();
		}
	}
	
	/**
	 * Reply to createOrder. Error 0 hands the charge to Ping++, whose outcome comes back through
	 * onActivityResult. Error 5 shows a dialog that finishes this screen with RESULT_OK. Other
	 * codes and failed requests change nothing on screen.
	 */
	DoctorApi.ResultCallback paymentCallback = new DoctorApi.ResultCallback() {

		@Override
		public void onResult(String result, Boolean isNet) {
			if (isNet) {
				mPaymentEntity = MyOrderEntity.toObject(result);
				if (mPaymentEntity.error == 0 ) {
					Pingpp.createPayment(ConfirmAnOrder.this,mPaymentEntity.order.charge);
				}else if (mPaymentEntity.error == 5) {
					final MessageDialog dialog = new MessageDialog(ConfirmAnOrder.this);
					dialog.setTitle("提示");
					
					dialog.setMessage("该订单中有商品已失效，请重新提交订单！");
					dialog.setOkVisibility(View.GONE);
					dialog.setCancelVisibility(View.GONE);
					dialog.setStateVisibility(View.VISIBLE);
					// Only the single state button is shown, so the dialog's one way out ends this
					// screen.
					dialog.setStateButton("确定", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ConfirmAnOrder.this.setResult(RESULT_OK);
							ConfirmAnOrder.this.finish();
							dialog.dismiss();
						}
					});
					
				} else if(mPaymentEntity.error == 100){
					Intent intent = new Intent(ConfirmAnOrder.this,HomeActivity.class);
					intent.putExtra("conflict", true);
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Reply to confirmOrder after a successful payment. Error 0 opens FailingOrder with the order
	 * number and shown total, 100 goes home, and other codes open RequesTimedOut. A failed request
	 * does nothing.
	 */
	DoctorApi.ResultCallback paymentResultCallback = new DoctorApi.ResultCallback() {

		@Override
		public void onResult(String result, Boolean isNet) {
			if (isNet) {
				mPaymentResultEntity = MyOrderEntity.toObject(result);
				if (mPaymentResultEntity.error == 0) {
					Intent intent = new Intent(ConfirmAnOrder.this,FailingOrder.class);
					intent.putExtra("order_no",mPaymentEntity.order.info.order_no);
					intent.putExtra("price", mTotalAmounts.getText().toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();	
				} else {	
					if(mPaymentResultEntity.error == 100){
						Intent intent = new Intent(ConfirmAnOrder.this,HomeActivity.class);
						intent.putExtra("conflict", true);
						startActivity(intent);
					} else {
						Intent intent = new Intent(ConfirmAnOrder.this,RequesTimedOut.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}	
				}
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// Only these four fields are cleared; mDeductionEntity and mPaymentEntity keep their
		// values.
		super.onDestroy();
		//释放内存    
        if (paymentCallback != null)
        	paymentCallback = null;
        if (mPaymentResultEntity != null)
        	mPaymentResultEntity = null;
        if (orderCallback != null)
        	orderCallback = null;
        if (mOrderEntity != null)
        	mOrderEntity = null;
    }
	
}
