/*
 * Shows one shop order, fetched by the order number in the launching intent, and offers actions
 * that depend on the order's state: pay, check logistics, cancel or delete. onCreate binds the
 * views and calls loadOrder. orderCallback parses the server reply into orderEntity, which every
 * later handler reads (item clicks, the bottom button, cancel or delete, and the payment result),
 * so those handlers depend on a load having succeeded. The top-right title text also carries
 * state: the label orderCallback gives it decides whether the confirm dialog cancels or deletes,
 * and what cancelCallback does next. A Ping++ payment result arrives through onActivityResult;
 * onPayResult then either confirms the order with the server through paidCallback or opens a
 * failure or timeout screen.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.PayActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.CustomUi.MyListView;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.LogisticsMessage;
import cc.fenvetia.communitydoctor.activity.ShopView.DetailsActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.MessageDialog;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.SoldOut;
import cc.fenvetia.communitydoctor.activity.ShopView.adapter.OrderItemAdapter;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.entity.DetailsEntity;
import cc.fenvetia.communitydoctor.entity.MyOrderEntity;

import com.pingplusplus.android.Pingpp;

public class ParticularsActivity extends BaseActivity implements View.OnClickListener {

	/* 标题栏右上角 */
	private TextView rightTitleText;

	/* 加载订单 */
	private LinearLayout loadingLayout;
	/* 无网络 */
	private LinearLayout noNetLayout;
	/**
	 * Container for the whole detail view; initViews makes it visible and nothing here hides it
	 * again.
	 */
	private LinearLayout detailsLayout;

	/* 单号 */
	private String orderNo;

	/* 待支付 */
	private LinearLayout orderLayout;
	/**
	 * Receives a Chinese state label chosen by orderCallback from orderEntity.order.info.state.
	 */
	private TextView stateText;
	private TextView orderNoText;
	private TextView timeText;
	/* 显示总的订单：紧支付时用到的总金额 */
	private TextView totalAmountText;
	/* 支付时的box */
	private LinearLayout payBox;
	/* 付款 */
	private TextView buttonText;

	/* 物流单号 */
	private LinearLayout logisticsLayout;
	/* 快递公司名称 */
	private TextView companyNameText;
	/* 物流单号 */
	private TextView logisticsNumberText;
	/* 地址 */
	private LinearLayout addressLayout;
	private TextView nameText;
	private TextView phoneText;
	private TextView locationText;
	/*
	 * 没有地址时显示的画面
	 */
	private LinearLayout notAddressLayout;
	/* 商品列表 */
	private MyListView productList;

	/* 价钱 */
	private RelativeLayout priceLayout;
	/* 总价 */
	private TextView allPriceText;
	/* 运费 */
	private TextView freightText;
	/* 优惠券 */
	private TextView favorableText;
	/**
	 * Shows the deduction price as "-￥" plus the price, or "-￥0" when the order has no deduction
	 * object.
	 */
	private TextView counteractText;

	/**
	 * 进订单所用到的实体，里面包含了商品列表，地址信息，支付信息
	 */
	private MyOrderEntity orderEntity;
	/**
	 * 用于进商品详情
	 */
	private DetailsEntity productDetails;
	/**
	 * 取消订单，删除订单返回结果实体
	 */
	private MyOrderEntity cancelOrderResult;
	/**
	 * 支付时获得的charge数据
	 */
	private MyOrderEntity chargeOrder;
	/*
	 * 付款转待发货实体
	 */
	private MyOrderEntity paidOrder;
	/** 商品id */
	private int productId;
	/** 商品分类id */
	private int productSpecId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_an_order);
		initTitleBar();
		initViews();
		// Must run after initViews, because initViews reads orderNo from the intent and binds the
		// views that orderCallback fills.
		loadOrder();

	}

	/**
	 * This needs orderNo and userHolder.user to be set. It runs on create, on every resume, on a
	 * tap of the no-network view, and after a successful cancel.
	 */
	public void loadOrder() {
		// The reply goes to orderCallback, which replaces orderEntity and redraws every section of
		// the screen.
		DoctorMappApi.getInstance().getOrderDetail(this,
				userHolder.user.private_token, orderNo, orderCallback);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// orderLayout is later bound to this same view id, so both fields refer to one layout, and
		// a visibility change through either field affects the same view.
		loadingLayout = (LinearLayout) findViewById(R.id.ll_to_load);
		/*
		 * 订单编号
		 */
		orderNo = getIntent().getStringExtra("order_no");

		/**
		 * 状态
		 */
		stateText = (TextView) findViewById(R.id.tv_state);
		/**
		 * 无网络显示
		 */
		noNetLayout = (LinearLayout) findViewById(R.id.nonet);
		/**
		 * 详情显示总布局
		 */
		detailsLayout = (LinearLayout) findViewById(R.id.ll_details);
		/**
		 * 加载详情表
		 */
		orderLayout = (LinearLayout) findViewById(R.id.ll_to_load);
		// Shown from the start; orderCallback toggles orderLayout and noNetLayout rather than this
		// container.
		detailsLayout.setVisibility(View.VISIBLE);
		/**
		 * 单号
		 */
		orderNoText = (TextView) findViewById(R.id.tv_indent);
		/**
		 * 时间
		 */
		timeText = (TextView) findViewById(R.id.tv_time);
		/**
		 * 支付box（即付款时要显示的金额）
		 */
		payBox = (LinearLayout) findViewById(R.id.ll_pay_the_box);
		// Hidden from the start; orderCallback still writes the styled total into totalAmountText
		// whatever this box's visibility.
		payBox.setVisibility(View.GONE);
		/**
		 * 付款,查物流按钮
		 */
		buttonText = (TextView) findViewById(R.id.tv_button);
		/**
		 * 付款选择或支付box中的金额
		 */
		totalAmountText = (TextView) findViewById(R.id.tv_total_amounts);

		/**
		 * 物流单号 显示和隐藏
		 */
		logisticsLayout = (LinearLayout) findViewById(R.id.logistics_single_number);
		// Stays hidden until orderCallback finds a non-empty express number in a shipped or
		// verified order.
		logisticsLayout.setVisibility(View.GONE);
		/**
		 * 快递公司名称
		 */
		companyNameText = (TextView) findViewById(R.id.tv_company_name);
		/**
		 * 物流单号
		 */
		logisticsNumberText = (TextView) findViewById(R.id.tv_logistics_number);

		/**
		 * 地址部分 显示和隐藏
		 */
		addressLayout = (LinearLayout) findViewById(R.id.ll_address);
		// The address block is always shown; the no-address hint below is hidden and nothing here
		// reveals it.
		addressLayout.setVisibility(View.VISIBLE);
		/**
		 * 名字
		 */
		nameText = (TextView) findViewById(R.id.tv_name);
		/**
		 * 手机号
		 */
		phoneText = (TextView) findViewById(R.id.tv_phone_number);
		/**
		 * 详细地址 （省市县街道等）
		 */
		locationText = (TextView) findViewById(R.id.tv_location);

		/**
		 * 未添加地址提示
		 */
		notAddressLayout = (LinearLayout) findViewById(R.id.ll_not_address);
		notAddressLayout.setVisibility(View.GONE);

		/**
		 * 价钱层
		 */
		priceLayout = (RelativeLayout) findViewById(R.id.relativeLayout3);
		/**
		 * 全部商品价格
		 */
		allPriceText = (TextView) findViewById(R.id.tv_all_price);
		/**
		 * 运费
		 */
		freightText = (TextView) findViewById(R.id.tv_freight);
		/**
		 * 优惠券
		 */
		favorableText = (TextView) findViewById(R.id.tv_favorable);
		/**
		 * 抵扣价格
		 */
		counteractText = (TextView) findViewById(R.id.tv_counteract);

		// This activity handles the button itself. onClick detaches the listener on each tap, and
		// onResume and onActivityResult reattach it.
		buttonText.setOnClickListener(this);

		favorableText = (TextView) findViewById(R.id.tv_favorable);

		/**
		 * 列表总布局
		 */
		productList = (MyListView) findViewById(R.id.lv_list_shop);

		/**
		 * 优惠卷
		 */

		favorableText.setTextColor(getResources().getColor(R.color.color_red));

		/**
		 * 商品列表的 条目点击事件，
		 */
		productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes orderEntity.order.list, the same list handed to
				// OrderItemAdapter, so a tap relies on an order already being loaded.
				productId = orderEntity.order.list.get(position)
						.getProduct_id();
				// Both ids are kept in fields because productCallback, which runs later, puts them
				// into the DetailsActivity intent.
				productSpecId = orderEntity.order.list.get(position)
						.selected_spec.product_spec_id;

				// The product is fetched first so that productCallback can check whether it is
				// still online before opening its detail page.
				DoctorApi.getInstance().showProductDetail(
						ParticularsActivity.this,
						orderEntity.order.list.get(position).getProduct_id(),
						productSpecId, productCallback);

			}
		});

		/**
		 * 没有网络！
		 */
		noNetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the no-network view retries the same order request.
				loadOrder();
			}
		});
	}

	/**
	 * 标题栏
	 */
	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_midtitle)).setText("详情");
		/**
		 * 返回
		 */
		((RelativeLayout) findViewById(R.id.rl_back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		/**
		 * 右上角
		 */
		rightTitleText = (TextView) findViewById(R.id.iv_rightitle);
		// The label set later by orderCallback, cancel order or delete order, doubles as the
		// action this view triggers.
		rightTitleText.setBackgroundResource(R.color.title_bg);
		rightTitleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current label is passed as the verb for the confirm dialog's title and
				// message.
				showConfirmDialog(rightTitleText.getText().toString());// 删除或取消
			}
		});

	}

	/**
	 * 删除或取消订单dialog
	 *
	 * @param tag
	 */
	protected void showConfirmDialog(String tag) {
		// For the tag "删除订单" the title becomes "确定删除订单" and the message "您确认要删除订单?".
		final MessageDialog dialog = new MessageDialog(this);
		dialog.setTitle("确定" + tag);
		dialog.setMessage("您确认要" + tag + "?");
		dialog.setOkButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label is read again at confirm time. The branches run only when the text
				// from R.string.cancel_order or R.string.delete_order equals these literals; any
				// other label sends no request.
				if (rightTitleText.getText().toString().equals("取消订单")) {
					/**
					 * 取消订单
					 */
					DoctorMappApi.getInstance().cancelOrder(
							ParticularsActivity.this,
							userHolder.user.private_token,
							orderEntity.order.info.order_no, cancelCallback);

				} else if (rightTitleText.getText().toString()
						.equals("删除订单")) {
					/**
					 * 删除订单
					 */
					DoctorMappApi.getInstance().deleteOrder(
							ParticularsActivity.this,
							userHolder.user.private_token,
							orderEntity.order.info.order_no, cancelCallback);
				}
				// Dismissed right after the request is sent; the outcome is handled later in
				// cancelCallback.
				dialog.dismiss();
			}
		});

		// The cancel button only closes the dialog, with no request.
		dialog.setCancelButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The label decides the target screen. Only a pending order gets "去付款"; any other label,
		// including the layout's default text, opens logistics.
		case R.id.tv_button:
			// 防止多次点击
			buttonText.setOnClickListener(null);
			// The listener was just removed, so until onResume or onActivityResult runs again,
			// further taps do nothing.
			if (buttonText.getText().toString().equals("去付款")) {
				// 去付款
				Intent intent = new Intent(this, OrderPaymentActivity.class);

				// The payment screen receives the order number and the total amount string as
				// given by the server.
				intent.putExtra("order_no", orderEntity.order.info.order_no);
				intent.putExtra("mAllPrice",
						orderEntity.order.payment.total_amounts);
				startActivity(intent);

			} else {
				// 去物流
				Intent intent = new Intent(this, LogisticsMessage.class);

				// The logistics screen needs only the order number.
				intent.putExtra("order_no", orderEntity.order.info.order_no);
				startActivity(intent);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 加载订单详情的回调
	 */
	DoctorApi.ResultCallback orderCallback = new DoctorApi.ResultCallback() {
		@Override
		public void onResult(String result, Boolean success) {
			if (success) {

				// Parsed on every successful reply, replacing whatever order was loaded before.
				orderEntity = MyOrderEntity.toObject(result);

				// Visibility is reset before the state branches. The right title stays hidden
				// unless the state is cancelled, pending or verified.
				noNetLayout.setVisibility(View.GONE);
				orderLayout.setVisibility(View.VISIBLE);
				rightTitleText.setVisibility(View.GONE);
				if (orderEntity.error == 0) {
					// This is the same view as orderLayout, so it is shown for error 0.
					loadingLayout.setVisibility(View.VISIBLE);
					orderNoText.setText(orderEntity.order.info.order_no);

					// 待支付
					buttonText.setVisibility(View.VISIBLE);
					// Converts a timestamp with milliseconds and a numeric zone offset into
					// year/month/day/hour:minute form.
					String fromPattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
					String toPattern = "yyyy/MM/dd/HH:mm";
					String orderedAt = CommonUtils.convertDateFormat(
							orderEntity.order.info.ordered_at, fromPattern, toPattern);
					timeText.setText(orderedAt);

					// 显示总金额
					SpannableString amounts = new SpannableString(
							orderEntity.order.payment.total_amounts);
					// The last two characters are drawn at 12dp and the rest at 19dp. For "128.50"
					// (length 6), "128." is large and "50" small. The string needs at least two
					// characters, because length - 2 becomes the span start.
					int length = amounts.length();
					amounts.setSpan(new AbsoluteSizeSpan(19, true), 0, length - 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					amounts.setSpan(new AbsoluteSizeSpan(12, true), length - 2, length,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					totalAmountText.setText(amounts);

					// The state is matched against "cancelled", "pending", "paid" and "verified";
					// every other value falls through to the in-transit branch.
					if (orderEntity.order.info.state.equals("cancelled")) {
						// 已取消
						stateText.setText("已取消");
						// 隐藏付款
						buttonText.setVisibility(View.GONE);
						// 删除订单
						rightTitleText.setVisibility(View.VISIBLE);
						// A cancelled order can only be deleted, so the right title offers
						// deletion and the pay button is hidden.
						rightTitleText.setText(R.string.delete_order);
						logisticsLayout.setVisibility(View.GONE);
					} else if (orderEntity.order.info.state.equals("pending")) {
						// 待付款
						stateText.setText("待付款");
						// onClick matches this exact text to open the payment screen instead of
						// logistics.
						buttonText.setText("去付款");
						buttonText.setBackgroundColor(getResources().getColor(
								R.color.color_red));
						// 取消订单
						rightTitleText.setVisibility(View.VISIBLE);
						// A pending order offers cancellation. cancelCallback reloads the order
						// after it succeeds, so the screen then shows the cancelled state.
						rightTitleText.setText(R.string.cancel_order);
						logisticsLayout.setVisibility(View.GONE);

					} else if (orderEntity.order.info.state.equals("paid")) {
						// 待发货
						stateText.setText("待发货");
						// A paid order has no bottom action and no right-title action.
						buttonText.setVisibility(View.GONE);
						logisticsLayout.setVisibility(View.GONE);

					} else if (orderEntity.order.info.state.equals("verified")) {
						// 已收货
						stateText.setText("已签收");
						// A verified order shows "查物流", so a tap opens LogisticsMessage.
						buttonText.setBackgroundColor(getResources().getColor(
								R.color.blueblack));
						buttonText.setText("查物流");
						logisticsLayout.setVisibility(View.VISIBLE);
						// 删除订单
						rightTitleText.setVisibility(View.VISIBLE);
						rightTitleText.setText(R.string.delete_order);

						// An empty express number hides the logistics row that was just shown. A
						// null express number would throw here.
						if (orderEntity.order.info.express_no.equals("")) {
							logisticsLayout.setVisibility(View.GONE);
						} else {
							logisticsLayout.setVisibility(View.VISIBLE);
							companyNameText
									.setText(orderEntity.order.info.express_company_name);
							logisticsNumberText
									.setText(orderEntity.order.info.express_no);
						}

					} else {
						// 待收货
						stateText.setText("待收货");
						// This branch covers any other state. The right title stays hidden from
						// the reset above, so such an order can be neither cancelled nor deleted
						// here.
						buttonText.setText("查物流");
						buttonText.setBackgroundResource(R.color.blueblack);

						if (orderEntity.order.info.express_no.equals("")) {
							logisticsLayout.setVisibility(View.GONE);
						} else {
							logisticsLayout.setVisibility(View.VISIBLE);
							companyNameText
									.setText(orderEntity.order.info.express_company_name);
							logisticsNumberText
									.setText(orderEntity.order.info.express_no);

						}
					}

					// The address fields are printed as received.
					nameText.setText(orderEntity.order.shipping_address.name);
					phoneText.setText(orderEntity.order.shipping_address.phone);
					// The city part is left out when it is "市辖区" or "县". For example, with a null
					// district and the city "县", the text is just province plus street.
					if (orderEntity.order.shipping_address.district == null) {
						if (orderEntity.order.shipping_address.city != null) {
							if (orderEntity.order.shipping_address.city
									.equals("市辖区")) {
								locationText
										.setText(orderEntity.order.shipping_address.province
												+ orderEntity.order.shipping_address.street);
							} else if (orderEntity.order.shipping_address.city
									.equals("县")) {
								locationText
										.setText(orderEntity.order.shipping_address.province
												+ orderEntity.order.shipping_address.street);
							} else {
								locationText
										.setText(orderEntity.order.shipping_address.province
												+ orderEntity.order.shipping_address.city
												+ orderEntity.order.shipping_address.street);
							}
						} else {
							locationText
									.setText(orderEntity.order.shipping_address.province
											+ orderEntity.order.shipping_address.street);

						}
					} else {
						// Here city is dereferenced without a null check, so a null city with a
						// non-null district throws.
						if (orderEntity.order.shipping_address.city
								.equals("市辖区")) {
							locationText
									.setText(orderEntity.order.shipping_address.province
											+ orderEntity.order.shipping_address.district
											+ orderEntity.order.shipping_address.street);
						} else if (orderEntity.order.shipping_address.city
								.equals("县")) {
							locationText
									.setText(orderEntity.order.shipping_address.province
											+ orderEntity.order.shipping_address.district
											+ orderEntity.order.shipping_address.street);
						} else {
							locationText
									.setText(orderEntity.order.shipping_address.province
											+ orderEntity.order.shipping_address.city
											+ orderEntity.order.shipping_address.district
											+ orderEntity.order.shipping_address.street);
						}
					}
					allPriceText.setText("￥"
							+ orderEntity.order.payment.products);
					// A null delivery fee is shown as "免运费" instead of a price.
					if (orderEntity.order.payment.delivery != null) {
						freightText.setText("￥"
								+ orderEntity.order.payment.delivery);

					} else {
						freightText.setText("免运费");
					}
					favorableText.setText("-￥"
							+ orderEntity.order.payment.preference);
					// deduction is an object whose price is shown; a missing deduction shows as
					// zero.
					if (orderEntity.order.payment.deduction != null) {
						counteractText.setText("-￥"
								+ orderEntity.order.payment.deduction.price);
					} else {
						counteractText.setText("-￥0");
					}
					// A new adapter is set on every reload, with the list from the latest reply.
					productList.setAdapter(new OrderItemAdapter(
							ParticularsActivity.this, orderEntity.order.list));

				} else if (orderEntity.error == 100) {
					// Error 100 opens HomeActivity with the conflict flag set; this activity is
					// not finished.
					Intent intent = new Intent(ParticularsActivity.this,
							HomeActivity.class);
					intent.putExtra("conflict", true);
					startActivity(intent);
				} else if (orderEntity.error == 5) {
					// Error 5 only shows a toast and leaves the views as the reset above set them.
					Toast.makeText(ParticularsActivity.this, "您的订单列表为空",
							Toast.LENGTH_LONG).show();
				} else {
					// Any other error code shows the no-network view in place of the order.
					noNetLayout.setVisibility(View.VISIBLE);
					orderLayout.setVisibility(View.GONE);
				}
			} else {
				// A failed request hides the loading layout and offers the retry view.
				loadingLayout.setVisibility(View.GONE);
				noNetLayout.setVisibility(View.VISIBLE);
				orderLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Opens DetailsActivity only for a product that is online. An offline product, or error 5,
	 * opens SoldOut. Error 100 opens HomeActivity with the conflict flag. A failed request does
	 * nothing.
	 */
	DoctorApi.ResultCallback productCallback = new DoctorApi.ResultCallback() {
		@Override
		public void onResult(String result, Boolean success) {
			if (success) {
				productDetails = DetailsEntity.toObject(result);
				if (productDetails.error == 0) {
					if (productDetails.product.online) {
						Intent intent = new Intent(ParticularsActivity.this,
								DetailsActivity.class);
						// Uses the ids saved by the item click, not ones from the product reply.
						intent.putExtra("product_id", productId);
						intent.putExtra("product_spec_id", productSpecId);
						startActivity(intent);
					} else {
						Intent intent = new Intent(ParticularsActivity.this,
								SoldOut.class);
						startActivity(intent);
					}
				} else if (productDetails.error == 5) {
					Intent intent = new Intent(ParticularsActivity.this,
							SoldOut.class);
					startActivity(intent);
				} else if (productDetails.error == 100) {
					Intent intent = new Intent(ParticularsActivity.this,
							HomeActivity.class);
					intent.putExtra("conflict", true);
					startActivity(intent);
				}
			}
		}
	};
	/**
	 * 取消订单和删除时的回调
	 */
	DoctorApi.ResultCallback cancelCallback = new DoctorApi.ResultCallback() {
		// On success, the right-title label decides what happens next: after a cancel the order is
		// reloaded to show its new state, and after a delete the activity closes, since the order
		// no longer exists.
		@Override
		public void onResult(String result, Boolean success) {
			if (success) {
				cancelOrderResult = MyOrderEntity.toObject(result);
				if (cancelOrderResult.error == 0) {
					if (rightTitleText.getText().toString().equals("取消订单")) {
						/**
						 * 取消订单
						 */
						loadOrder();

					} else if (rightTitleText.getText().toString()
							.equals("删除订单")) {
						/**
						 * 删除订单
						 */
						finish();
					}
				} else if (cancelOrderResult.error == 5) {
					// Error 5: only the state button is made visible, and tapping it closes both
					// the dialog and this activity.
					final MessageDialog dialog = new MessageDialog(
							ParticularsActivity.this);
					dialog.setTitle("订单不存在，无法删除!");
					dialog.setContentVisibility(View.GONE);
					dialog.setMessage("");
					dialog.setOkVisibility(View.GONE);
					dialog.setCancelVisibility(View.GONE);
					dialog.setStateVisibility(View.VISIBLE);
					dialog.setStateButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
							dialog.dismiss();
						}
					});

				} else if (cancelOrderResult.error == 10) {
					// 不是已完成状态无法删除
					final MessageDialog dialog = new MessageDialog(
							ParticularsActivity.this);
					dialog.setTitle("该订单不是已完成状态");
					dialog.setContentVisibility(View.GONE);
					dialog.setMessage("");
					dialog.setOkVisibility(View.GONE);
					dialog.setCancelVisibility(View.GONE);
					dialog.setStateVisibility(View.VISIBLE);
					dialog.setStateButton("确定", new View.OnClickListener() {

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

	/**
	 * 获取charge后发起Ping++支付
	 */
	DoctorApi.ResultCallback payCallback = new DoctorApi.ResultCallback() {
		// On error 0, Pingpp.createPayment is started with the charge from the reply. Its result
		// returns through onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
		@Override
		public void onResult(String result, Boolean success) {
			if (success) {
				chargeOrder = MyOrderEntity.toObject(result);
				if (chargeOrder.error == 0) {
					Pingpp.createPayment(ParticularsActivity.this,
							chargeOrder.order.charge);
				} else if (chargeOrder.error == 100) {
					Intent intent = new Intent(ParticularsActivity.this,
							HomeActivity.class);
					intent.putExtra("conflict", true);
					startActivity(intent);
				} else if (chargeOrder.error == 10) {
					// Error 10 shows a toast and closes this activity. Error 5 shows a toast and
					// stays open.
					Toast.makeText(ParticularsActivity.this, "该订单已过期或已支付",
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (chargeOrder.error == 5) {
					Toast.makeText(ParticularsActivity.this, "该订单不存在",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * The bottom button's listener is restored before any check, so it comes back even for
	 * unrelated or cancelled results.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付界面返回的状态码
		buttonText.setOnClickListener(this);
		// Only a payment result with RESULT_OK is handled. The data intent and its extras are read
		// without null checks.
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/**
				 * 处理返回值 "success" - 支付成功 "fail" - 支付失败 "cancel" -取消支付，其他按请求超时处理
				 */
				String errorMsg = data.getExtras().getString("error_msg");
				// 错误信息
				String extraMsg = data.getExtras().getString("extra_msg");
				// 额外信息
				onPayResult(result, errorMsg, extraMsg);
			}
		}
	}

	/**
	 * msg joins the result, the error message and the extra message on separate lines, skipping
	 * any that are null or empty. The result itself must be non-null because it is compared with
	 * equals.
	 */
	public void onPayResult(String result, String errorMsg, String extraMsg) {
		String msg = "";
		if (errorMsg == null || errorMsg.length() == 0) {
			msg = result;
		} else {
			msg = result + "\n" + errorMsg;
		}

		if (!(extraMsg == null || extraMsg.length() == 0)) {
			msg = msg + "\n" + extraMsg;
		}
		// "success" asks the server to confirm the order and waits for paidCallback. This activity
		// stays open until that reply arrives.
		if (result.equals("success")) {
			/**
			 * 支付成功请求服务器确认订单
			 */
			DoctorMappApi.getInstance().confirmOrder(this,
					userHolder.user.private_token, orderEntity.order.info.order_no,
					paidCallback);
			return;
		} else if (result.equals("fail")) {
			// 支付失败
			Intent intent = new Intent(ParticularsActivity.this,
					PaymentOrder.class);
			intent.putExtra("mAllPrice",
					orderEntity.order.payment.total_amounts);
			// With CLEAR_TOP, if PaymentOrder is already in the task, the activities above it are
			// removed instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		} else if (result.equals("cancel")) {
			// 取消支付
			Intent intent = new Intent(ParticularsActivity.this,
					PaymentOrder.class);
			intent.putExtra("mAllPrice",
					orderEntity.order.payment.total_amounts);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		} else {
			// Any other result string is treated as a timed-out request.
			Intent intent = new Intent(ParticularsActivity.this,
					RequesTimedOut.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Error 0 opens FailingOrder with the order number and total taken from the confirmation
	 * reply, not from orderEntity. Error 100 opens HomeActivity with the conflict flag. Any other
	 * code opens the timeout screen. A failed request does nothing.
	 */
	DoctorApi.ResultCallback paidCallback = new DoctorApi.ResultCallback() {
		@Override
		public void onResult(String result, Boolean success) {

			if (success) {
				// 支付成功转入待发货界面
				paidOrder = MyOrderEntity.toObject(result);
				if (paidOrder.error == 0) {
					Intent intent = new Intent(ParticularsActivity.this,
							FailingOrder.class);
					intent.putExtra("order_no", paidOrder.order.info.order_no);
					intent.putExtra("price",
							paidOrder.order.payment.total_amounts);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if (paidOrder.error == 100) {
					Intent intent = new Intent(ParticularsActivity.this,
							HomeActivity.class);
					intent.putExtra("conflict", true);
					startActivity(intent);
				} else {
					// 其他错误：转成请求超时
					Intent intent = new Intent(ParticularsActivity.this,
							RequesTimedOut.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so a fresh launch requests the order twice.
		// Each reply redraws every view.
		buttonText.setOnClickListener(this);
		loadOrder();
	}
}
