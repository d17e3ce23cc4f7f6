/*
 * Shows the user's shopping cart from the server and lets them pick items for checkout, change
 * quantities or specs, and delete lines. Every request goes through DoctorMappApi and ends in one
 * of three callbacks. cartUpdateCallback builds a new CartAdapter from the returned list,
 * cartRefreshCallback refills the existing cartItems and notifies the existing adapter, and
 * placeOrderCallback handles checkout. The editMode flag switches the check boxes between two
 * jobs. Outside edit mode they change the server-side picked state; inside it they only mark
 * entries in the adapter's checkedStates map, keyed by product spec id, for deletion.
 * cartRefreshCallback reads cartItems and cartAdapter, so it depends on an earlier full load
 * through cartUpdateCallback.
 */
package cc.fenvetia.communitydoctor.activity.ShopView;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.MyListView;
import cc.fenvetia.communitydoctor.CustomUi.ProductSpecDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment.ScreenSize;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.MessageDialog;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.SoldOut;
import cc.fenvetia.communitydoctor.activity.ShopView.PayActivity.ConfirmAnOrder;
import cc.fenvetia.communitydoctor.activity.ShopView.adapter.CartAdapter;
import cc.fenvetia.communitydoctor.activity.ShopView.adapter.QuantityListener;
import cc.fenvetia.communitydoctor.api.DoctorApi.ResultCallback;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.entity.CartEntity;
import cc.fenvetia.communitydoctor.entity.MyOrderEntity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

/**
 * 购物车列表界面
 */
public class ShoppingCarActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, CartAdapter.OnCheckListener, CartAdapter.OnItemClickListener, QuantityListener {
	private ListView cartListView;
	private RelativeLayout bottomActionBar;
	private TextView editButton, buyOrDeleteView, totalCountView;
	public TextView totalPriceView;
	private LinearLayout totalLayout, noNetLayout, bottomBar;
	private RelativeLayout emptyLayout, hintLayout;
	private TextView goShopButton, deleteButton;
	private CheckBox selectAllBox;
	/**
	 * Current cart lines. A full load assigns the parsed list here, while in-place refreshes clear
	 * and refill this same object, and the adapter's positions index into it.
	 */
	private List<CartEntity.CartItem> cartItems;
	/**
	 * True while the screen is in delete mode. It is flipped only in onClick's title-button case,
	 * and every callback reads it to decide how check boxes, select-all and the bottom button
	 * behave.
	 */
	private boolean editMode;
	private float totalAmount = 0.00f;
	private CartAdapter cartAdapter;
	private PullToRefreshScrollView refreshView;
	/**
	 * Checkout caption with the item count. It is kept so that leaving edit mode can put it back
	 * on the bottom button after that button showed the delete text.
	 */
	private String settleLabel;
	/**
	 * The last response parsed by cartUpdateCallback. cartRefreshCallback parses into a local of
	 * the same name and leaves this field alone, so showDeleteDialog and onItemClick index into
	 * the list from the last full load.
	 */
	private CartEntity cartEntity;
	/**
	 * Spec ids marked for deletion. They are gathered when delete is pressed and read later by the
	 * confirm button's listener.
	 */
	private List<Integer> selectedIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are bound first so listeners have their targets. loadCart only sends the request,
		// and onResume, which Android runs after onCreate, sends it again.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_car);
		bindViews();
		loadCart();
		bindListeners();
		initTitleBar();
	}

	/**
	 * 获取购物车列表数据
	 */
	private void loadCart() {
		// With no userHolder no request is sent, so no callback runs and the views stay as
		// inflated.
		if (userHolder != null) {
			DoctorMappApi.getInstance().getCartProducts(this,
					userHolder.user.private_token, cartUpdateCallback);
		}
	}

	private void bindViews() {
		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		deleteButton = (TextView) findViewById(R.id.tv_finsh_delete);
		totalLayout = (LinearLayout) findViewById(R.id.cart_rl_allprie_total);
		bottomActionBar = (RelativeLayout) findViewById(R.id.bottom_bar1);
		totalPriceView = (TextView) findViewById(R.id.tv_cart_Allprice);
		totalCountView = (TextView) findViewById(R.id.tv_cart_total);
		buyOrDeleteView = (TextView) findViewById(R.id.tv_cart_buy_or_del);
		cartListView = (MyListView) findViewById(R.id.listview);
		cartListView.setSelector(R.drawable.list_selector);
		emptyLayout = (RelativeLayout) findViewById(R.id.tis);
		goShopButton = (TextView) findViewById(R.id.tv_go_shop);
		ImageView closeView = (ImageView) findViewById(R.id.iv_close);
		hintLayout = (RelativeLayout) findViewById(R.id.rl_hint);
		selectAllBox = (CheckBox) findViewById(R.id.check_box);
		selectAllBox.setOnClickListener(this);
		closeView.setOnClickListener(this);
		noNetLayout = (LinearLayout) findViewById(R.id.nonet);
		Button reloadButton = (Button) findViewById(R.id.btn_renet);
		// Retry button on the no-network panel. Outside edit mode it does a full reload that
		// replaces the adapter; in edit mode it refreshes in place, so the current adapter is
		// kept.
		reloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!editMode) {
					loadCart();
				} else {
					DoctorMappApi.getInstance().getCartProducts(ShoppingCarActivity.this,
							userHolder.user.private_token, cartRefreshCallback);
				}
			}
		});
		refreshView = (PullToRefreshScrollView) findViewById(R.id.pull_to_scrollvoew);
		ImageView returnTopView = (ImageView) findViewById(R.id.iv_return_top);
		refreshView.setImgeViewOnClickGoToFirst(returnTopView);
		// Index 1 of the returned size array is passed to the scroll view as the screen height.
		int screenHeight = ScreenSize.getScreenSize(getApplicationContext())[1];
		refreshView.setScreenHeight(screenHeight);
		refreshView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull always refreshes in place, whatever the mode. j() is then called at once,
				// without waiting for the response.
				DoctorMappApi.getInstance().getCartProducts(ShoppingCarActivity.this,
						userHolder.user.private_token, cartRefreshCallback);
				ShoppingCarActivity.this.refreshView.j();
			}
		});
		cartListView.setOnItemClickListener(this);
		// Returning true consumes the long press, so the normal item click does not also fire. In
		// edit mode a long press does nothing else.
		cartListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 非编辑模式点击 popup dialog
				if (!editMode) {
					showDeleteDialog(position);
				}
				return true;
			}
		});

	}

	/**
	 * Builds the confirm dialog for deleting one line. The position indexes cartEntity.list from
	 * the last full load, and cartUpdateCallback parses the delete response as a full cart and
	 * builds a new adapter from it.
	 */
	protected void showDeleteDialog(final int position) {
		final MessageDialog dialog = new MessageDialog(ShoppingCarActivity.this);
		dialog.setTitle("");
		dialog.setMessage(R.string.text_hint_message);
		dialog.setOkButton("", new View.OnClickListener() {
			public void onClick(View v) {
				// Only this row's cart item id is sent, so a single-line delete never touches the
				// local marks.
				int[] cart_item_ids = {cartEntity.list.get(position).cart_item_id};
				DoctorMappApi.getInstance().deleteCartProducts(ShoppingCarActivity.this,
						userHolder.user.private_token, cart_item_ids, cartUpdateCallback);
				dialog.dismiss();
			}
		});
		dialog.setCancelButton("", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The bottom button, the go-shopping link and deleteButton all go to onClick below.
	 */
	private void bindListeners() {
		buyOrDeleteView.setOnClickListener(this);
		goShopButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	/**
	 * Before any list has loaded there is no adapter, so this shows the empty panel instead of
	 * notifying.
	 */
	private void refreshList() {
		if (cartAdapter == null) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			cartAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the activity's views by id, including the title-bar edit button, which
		// initTitleBar registers here.
		switch (v.getId()) {
		case R.id.tv_go_shop:// 随便逛逛
			Intent intent = new Intent();
			intent.setClass(this, HomeActivity.class);
			startActivity(intent);
			break;
		// One button with two jobs: in edit mode it deletes marked lines, otherwise it starts
		// checkout.
		case R.id.tv_cart_buy_or_del:// 购买或删除
			if (editMode) {
				// 判断是否全选
				if (selectAllBox.isChecked()) {
					final MessageDialog dialog = new MessageDialog(ShoppingCarActivity.this);
					dialog.setTitle(R.string.text_hint);
					dialog.setMessage(R.string.text_hint_message);
					dialog.setOkButton(R.string.text_ensure, new OnClickListener() {
						@Override
						public void onClick(View v) {// 全部删除
							cartAdapter.checkedStates.clear();
							DoctorMappApi.getInstance().deleteAllCartProducts(
									ShoppingCarActivity.this, userHolder.user.private_token,
									cartUpdateCallback);
							dialog.dismiss();
						}
					});
					dialog.setCancelButton(R.string.text_cancel, new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} else {// 点击删除按钮时弹出dialog加载删除
					// Keep only spec ids whose mark is true. Entries set to false stay in the map
					// but are skipped.
					selectedIds = new ArrayList<Integer>();
					for (Entry<Integer, Boolean> entry : cartAdapter.checkedStates.entrySet()) {
						if (entry.getValue()) {
							selectedIds.add(entry.getKey());
						}
					}
					// With nothing marked, only a notice is shown and no request is sent.
					if (selectedIds.size() == 0) {
						new EaseAlertDialog(ShoppingCarActivity.this, "").show();
					} else {
						final MessageDialog dialog = new MessageDialog(ShoppingCarActivity.this);
						dialog.setTitle("");
						dialog.setMessage(R.string.text_hint_message);
						dialog.setOkButton("", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 将数据移除数据集合
								int[] cart_item_ids = new int[selectedIds.size()];
								for (int i = 0; i < selectedIds.size(); i++) {
									for (int j = 0; j < cartItems.size(); j++) {
										if(selectedIds.get(i) == cartItems
												.get(j).selected_spec.product_spec_id){
											cart_item_ids[i] = cartItems.get(j).cart_item_id;
										}
										cartAdapter.checkedStates.remove(selectedIds.get(i));
									}
								}

								// The result goes through cartRefreshCallback, so the adapter and
								// edit mode stay in place after deleting.
								DoctorMappApi.getInstance().deleteCartProducts(ShoppingCarActivity.this,
										userHolder.user.private_token, cart_item_ids, cartRefreshCallback);
								dialog.dismiss();
							}
						});
						dialog.setCancelButton("", new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}
			} else {
				// 判断是否选中
				if (hasPickedItems()) { // 提交请求
					// No ids are sent; the server-side picks decide what is ordered, and
					// placeOrderCallback opens the confirmation screen on success.
					DoctorMappApi.getInstance().checkoutCart(this, userHolder.user.private_token,
							placeOrderCallback);
				} else {
					new EaseAlertDialog(ShoppingCarActivity.this, "").show();
				}
			}
			break;
		case R.id.check_box:
			// Outside edit mode, select-all is one server call that sets every line's pick, and
			// the refreshed list updates the boxes. In edit mode it only rewrites the local mark
			// of every loaded line.
			if (!editMode) {
				DoctorMappApi.getInstance().pickAllProducts(this, userHolder.user.private_token,
						selectAllBox.isChecked(), cartRefreshCallback);
			} else {
				cartAdapter.checkedStates.clear();
				if (selectAllBox.isChecked()) {
					for (int i = 0; i < cartItems.size(); i++) {
						cartAdapter.checkedStates.put(cartItems.get(i).selected_spec.product_spec_id, true);
						// refreshList runs once per line here; each run just notifies the adapter
						// again.
						refreshList();
					}
				} else {
					for (int i = 0; i < cartItems.size(); i++) {
						cartAdapter.checkedStates.put(cartItems.get(i).selected_spec.product_spec_id, false);
						refreshList();
					}
				}

			}
			break;
		case R.id.iv_close:
			hintLayout.setVisibility(View.GONE);
			break;
		// The title button toggles edit mode. onResume also calls this case to leave edit mode.
		case R.id.iv_rightitle:// 编辑或完成按钮
			editMode = !editMode;
			if (editMode) {// 编辑状态
				// On entering, initCheckedStates resets the marks and the row click listener is
				// removed, so tapping a row does nothing until the mode is left.
				cartAdapter.initCheckedStates();
				cartAdapter.setEditMode(true);
				cartListView.setOnItemClickListener(null);
				editButton.setText(getResources().getString(R.string.menu_enter));
				selectAllBox.setChecked(false);
				buyOrDeleteView.setText(getResources().getString(R.string.menu_del));
				totalCountView.setVisibility(View.GONE);
				totalPriceView.setVisibility(View.GONE);
				buyOrDeleteView.setVisibility(View.VISIBLE);
				totalLayout.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
			} else {// 完成状态
				cartListView.setOnItemClickListener(this);
				cartAdapter.setEditMode(false);
				// On leaving, the select-all box goes back to the server picks via isAllPicked,
				// and the bottom button gets settleLabel back.
				if (cartAdapter.isAllPicked()) {
					selectAllBox.setChecked(true);
				} else {
					selectAllBox.setChecked(false);
				}
				editButton.setText(getResources().getString(R.string.menu_edit));
				deleteButton.setVisibility(View.GONE);
				totalLayout.setVisibility(View.VISIBLE);
				totalCountView.setVisibility(View.VISIBLE);
				totalPriceView.setVisibility(View.VISIBLE);
				buyOrDeleteView.setVisibility(View.VISIBLE);
				buyOrDeleteView.setBackgroundColor(getResources().getColor(R.color.color_red));
				buyOrDeleteView.setText(settleLabel);
			}
			break;
		}
	}

	/**
	 * Linear scan that stops at the first picked line; an empty list gives false. It reads
	 * cartItems, so it needs a loaded list.
	 */
	private boolean hasPickedItems() {
		boolean result = false;
		for (CartEntity.CartItem item : cartItems) {
			if (item.picked) {
				result = true;
				break;
			}
		}
		return result;
	}

	private void initTitleBar() {
		// 初始化标题
		if (titleBar != null) {
			TextView title = (TextView) titleBar.findViewById(R.id.tv_midtitle);
			title.setText(R.string.shoppingcar);
			editButton = (TextView) titleBar.findViewById(R.id.iv_rightitle);
			editButton.setText(R.string.menu_edit);
			editButton.setBackgroundColor(getResources().getColor(R.color.blueblack));
			editButton.setOnClickListener(this);
			RelativeLayout backButton = (RelativeLayout) titleBar.findViewById(R.id.rl_back);
			backButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 结束此界面
					finish();
				}
			});
		}
	}

	/**
	 * Both quantity handlers send the quantity given by the adapter for the line at that position,
	 * then refresh in place.
	 */
	@Override
	public void onIncrease(int position, int quantity) {
		DoctorMappApi.getInstance().updateCartProduct(this, userHolder.user.private_token,
				cartItems.get(position).cart_item_id, quantity, cartRefreshCallback);
	}

	@Override
	public void onDecrease(int position, int quantity) {
		DoctorMappApi.getInstance().updateCartProduct(this, userHolder.user.private_token,
				cartItems.get(position).cart_item_id, quantity, cartRefreshCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On every return to the screen, if edit mode is still on, the title click is replayed to
		// leave it, which restores row clicks and totals. The cart is then fully reloaded.
		if (editMode) onClick(editButton);// 退出编辑状态，恢复点击和价格
		editButton.setText(R.string.menu_edit);
		loadCart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cartUpdateCallback != null) {
			cartUpdateCallback = null;
		}
		if (cartEntity != null) {
			cartEntity = null;
		}
	}

	/**
	 * Full-load handler. On error 0 it builds a new CartAdapter over the returned list, which
	 * drops any earlier marks. Error 100 opens HomeActivity with a conflict extra. Other errors
	 * and failed requests show the no-network panel and hide the list and bars.
	 */
	ResultCallback cartUpdateCallback = new ResultCallback() {

		@Override
		public void onResult(final String result, Boolean isOk) {
			if (isOk) {
				// The edit button stays disabled until the response is known to be valid.
				editButton.setEnabled(false);
				emptyLayout.setVisibility(View.GONE);
				noNetLayout.setVisibility(View.GONE);
				bottomBar.setVisibility(View.VISIBLE);
				totalLayout.setVisibility(View.VISIBLE);
				cartListView.setVisibility(View.VISIBLE);
				cartEntity = CartEntity.toObject(result);
				if (cartEntity.error == 0) {
					editButton.setVisibility(View.VISIBLE);
					editButton.setEnabled(true);
					bottomActionBar.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.VISIBLE);
					// A null list is shown as an empty cart, with the list, the edit button and
					// both bottom bars hidden.
					if (cartEntity.list == null) {
						cartListView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						editButton.setVisibility(View.GONE);
						bottomActionBar.setVisibility(View.GONE);
						bottomBar.setVisibility(View.GONE);
					} else {
						cartItems = cartEntity.list;
						emptyLayout.setVisibility(View.GONE);
						bottomActionBar.setVisibility(View.VISIBLE);
						editButton.setVisibility(View.VISIBLE);
						cartAdapter = new CartAdapter(
								ShoppingCarActivity.this, cartItems, ShoppingCarActivity.this);
						cartAdapter.setCheckListener(ShoppingCarActivity.this);
						cartAdapter.setItemClickListener(ShoppingCarActivity.this);
						cartAdapter.setEditMode(editMode);
						// 调用initCheckedStates方法 保存checkBox的状态
						if (!editMode) {
							cartAdapter.initCheckedStates();
						}
						cartListView.setAdapter(cartAdapter);
						if (!editMode) {
							if (cartAdapter.isAllPicked()) {
								selectAllBox.setChecked(true);
							} else {
								selectAllBox.setChecked(false);
							}
						} else {
							selectAllBox.setChecked(false);
						}
						// All but the last two characters of the price text are set at 18dp, the
						// last two at 12dp. For example, "25.80" shows "25." large and "80" small.
						CharacterStyle largeSpan = new AbsoluteSizeSpan(18, true);
						CharacterStyle smallSpan = new AbsoluteSizeSpan(12, true);
						Spannable span = new SpannableString("" + cartEntity.payment.products);
						int length = span.length();
						span.setSpan(largeSpan, 0, length - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						span.setSpan(smallSpan, length - 2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						totalPriceView.setText(span);
						// The count in the caption is capped for display: a count of 120 gives
						// "(99+)", and 3 gives "(3)". The same text is stored in settleLabel for
						// leaving edit mode.
						if (cartEntity.payment.count > 99) {
							settleLabel = getResources().getString(R.string.menu_sett) + "(99+)";
							buyOrDeleteView.setText(getResources().getString(R.string.menu_sett)
									+ "(99+)");
						} else {
							settleLabel = getResources().getString(R.string.menu_sett) + "("
									+ cartEntity.payment.count + ")";
							buyOrDeleteView.setText(getResources().getString(R.string.menu_sett)
									+ "(" + cartEntity.payment.count + ")");
						}
					}

				} else if (cartEntity.error == 100) {
					Intent intent = new Intent(ShoppingCarActivity.this, HomeActivity.class);
					intent.putExtra("conflict", true);
					startActivity(intent);
				} else {
					editButton.setEnabled(true);
					emptyLayout.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.VISIBLE);
					totalLayout.setVisibility(View.GONE);
					bottomActionBar.setVisibility(View.GONE);
					cartListView.setVisibility(View.GONE);
				}
			} else {
				editButton.setEnabled(false);
				noNetLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				totalLayout.setVisibility(View.GONE);
				cartListView.setVisibility(View.GONE);
				bottomActionBar.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Checkout handler. Error 0 opens ConfirmAnOrder with no extras, and 8 and 5 show one-button
	 * notices. Error 100 goes to HomeActivity, and other results show the no-network panel.
	 */
	ResultCallback placeOrderCallback = new ResultCallback() {

		@Override
		public void onResult(String result, Boolean isOk) {
			if (isOk) {
				MyOrderEntity orderEntity = MyOrderEntity.toObject(result);
				if (orderEntity.error == 0) {
					Intent intent = new Intent(ShoppingCarActivity.this, ConfirmAnOrder.class);
					startActivity(intent);
				} else if (orderEntity.error == 8) {
					final MessageDialog dialog = new MessageDialog(ShoppingCarActivity.this);
					dialog.setTitle("");
					dialog.setMessage("单笔订单不能超过700元，金主再挑选一下呗！");
					// Ok and cancel are hidden so the single state button is the only way to close
					// the notice.
					dialog.setOkVisibility(View.GONE);
					dialog.setCancelVisibility(View.GONE);
					dialog.setStateVisibility(View.VISIBLE);
					dialog.setStateButton("", new View.OnClickListener() {

						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} else if (orderEntity.error == 5) {
					final MessageDialog dialog = new MessageDialog(ShoppingCarActivity.this);
					dialog.setTitle("");
					dialog.setMessage("购买数量超过限制，可能是库存不足。");
					dialog.setOkVisibility(View.GONE);
					dialog.setCancelVisibility(View.GONE);
					dialog.setStateVisibility(View.VISIBLE);
					dialog.setStateButton("", new OnClickListener() {

						@Override
						public void onClick(View v) {
							// After the quantity notice the cart is fully reloaded, so the shown
							// quantities and picks come from the server again.
							loadCart();
							dialog.dismiss();
						}
					});

				} else if (orderEntity.error == 100) {
					Intent intent = new Intent(ShoppingCarActivity.this, HomeActivity.class);
					intent.putExtra("conflict", true);
					startActivity(intent);
				} else {
					editButton.setEnabled(true);
					emptyLayout.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.VISIBLE);
					totalLayout.setVisibility(View.GONE);
					cartListView.setVisibility(View.GONE);
				}
			} else {
				editButton.setEnabled(false);
				noNetLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				totalLayout.setVisibility(View.GONE);
				cartListView.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * In-place handler used after edits. It keeps the existing adapter, swaps the list contents,
	 * then syncs the adapter's marks with the new lines. Select-all then follows the server picks
	 * outside edit mode, or the local marks inside it.
	 */
	ResultCallback cartRefreshCallback = new ResultCallback() {

		@Override
		public void onResult(String result, Boolean isOk) {
			if (isOk) {
				// The edit button stays disabled until the response is parsed and known to be
				// valid.
				editButton.setEnabled(false);
				emptyLayout.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
				totalLayout.setVisibility(View.VISIBLE);
				cartListView.setVisibility(View.VISIBLE);
				// This local shadows the cartEntity field, so the field keeps the list from the
				// last full load.
				CartEntity cartEntity = CartEntity.toObject(result);
				if (cartEntity.error == 0) {
					editButton.setEnabled(true);
					bottomBar.setVisibility(View.VISIBLE);
					// Unlike the full load, the empty case here leaves the edit button and bottom
					// bar as they are.
					if (cartEntity.list == null) {
						cartListView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					} else {
						// cartItems is refilled rather than replaced, so the line objects are new
						// but the list object stays the same.
						cartItems.clear();
						cartItems.addAll(cartEntity.list);
						emptyLayout.setVisibility(View.GONE);
						cartAdapter.notifyDataSetChanged();
						// The sync runs after notifying, so the select-all state below reads marks
						// that match the new lines.
						cartAdapter.syncCheckedStates();
						if (!editMode) {
							selectAllBox.setChecked(cartAdapter.isAllPicked());
						} else {
							selectAllBox.setChecked(cartAdapter.isAllSelected());
						}
						CharacterStyle largeSpan = new AbsoluteSizeSpan(18, true);
						CharacterStyle smallSpan = new AbsoluteSizeSpan(12, true);
						Spannable span = new SpannableString("" + cartEntity.payment.products);
						int length = span.length();
						span.setSpan(largeSpan, 0, length - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						span.setSpan(smallSpan, length - 2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						totalPriceView.setText(span);
						if (cartEntity.payment.count > 99) {
							settleLabel = getResources().getString(R.string.menu_sett) + "(99+)";

						} else {
							settleLabel = getResources().getString(R.string.menu_sett) + "("
									+ cartEntity.payment.count + ")";
						}
						// In edit mode the bottom button keeps its delete text; settleLabel is
						// applied when edit mode ends.
						if (!editMode) {
							buyOrDeleteView.setText(settleLabel);
						}
					}
				} else if (cartEntity.error == 100) {
					Intent intent = new Intent(ShoppingCarActivity.this, HomeActivity.class);
					intent.putExtra("conflict", true);
					startActivity(intent);
				} else {
					editButton.setEnabled(true);
					emptyLayout.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.VISIBLE);
					totalLayout.setVisibility(View.GONE);
					cartListView.setVisibility(View.GONE);
				}
			} else {
				editButton.setEnabled(false);
				noNetLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				totalLayout.setVisibility(View.GONE);
				cartListView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Row check box handler. Outside edit mode it changes the server pick for cart_item_id and
	 * refreshes. In edit mode it stores the mark under the row's product spec id and derives
	 * select-all from isAllSelected.
	 */
	@Override
	public void onCheckedChanged(int position, boolean isChecked, int cart_item_id) {
		if (!editMode) {
			DoctorMappApi.getInstance().pickProduct(this, userHolder.user.private_token,
					cart_item_id, isChecked, cartRefreshCallback);
		} else {
			if (cartAdapter.checkedStates
					.containsKey(cartItems.get(position).selected_spec.product_spec_id)) {
				cartAdapter.checkedStates.remove(cartItems.get(position).selected_spec.product_spec_id);
				cartAdapter.checkedStates.put(cartItems.get(position).selected_spec.product_spec_id,
						isChecked);
			} else {
				cartAdapter.checkedStates.put(cartItems.get(position).selected_spec.product_spec_id,
						isChecked);
			}
			if (cartAdapter.isAllSelected()) {
				selectAllBox.setChecked(true);
			} else {
				selectAllBox.setChecked(false);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Lines with online false open SoldOut; others open DetailsActivity. The online check
		// reads cartItems, while the ids in the extras come from cartEntity.list.
		if (!cartItems.get(position).online) {
			startActivity(new Intent(ShoppingCarActivity.this, SoldOut.class));
		} else {
			Intent intent = new Intent(ShoppingCarActivity.this, DetailsActivity.class);
			intent.putExtra("product_spec_id", cartEntity.list.get(position).selected_spec.product_spec_id);
			intent.putExtra("product_id", cartEntity.list.get(position).product_id);
			startActivity(intent);
		}
	}

	@Override
	public void onAlternativesClick(final int position) {
		// Opens the spec picker for a row, with its current spec preselected via defaultPackId,
		// and hides contentLayout.
		final ProductSpecDialog dialog = new ProductSpecDialog(ShoppingCarActivity.this,
				R.style.ActionSheetDialogStyle, cartItems.get(position).product);
		dialog.defaultPackId = cartItems.get(position).selected_spec.product_spec_id;
		dialog.show();
		dialog.refreshSelection();
		dialog.contentLayout.setVisibility(View.GONE);
		dialog.shopFinishView.setText("");
		dialog.shopFinishView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen pack id comes from the product's sales list at the dialog's
				// selectedIndex. A request is sent only when selectionState is "1" and the chosen
				// pack differs from the current spec.
				int product_pack_id = cartItems.get(position).product.sales.get(dialog.selectedIndex).product_pack_id;
				dialog.dismiss();
				if (dialog.selectionState.equals("1")
						&& product_pack_id != cartItems.get(position).selected_spec.product_spec_id) {
					// The old mark is dropped first because marks are keyed by spec id, and this
					// line's key changes once the new spec is saved.
					cartAdapter.checkedStates.remove(cartItems.get(position).selected_spec.product_spec_id);
					DoctorMappApi.getInstance().updateCartProductWithSpec(ShoppingCarActivity.this,
							userHolder.user.private_token, cartItems.get(position).cart_item_id,
							product_pack_id, cartItems.get(position).quantity, cartRefreshCallback);
				}
			}
		});

	}
}
