/*
 * Turns an order response from JSON into a serializable object graph. toObject reads the top-level
 * debug and error values with org.json, then fills a list of orders, a single order, or both,
 * depending on which keys are present. Each order's plain string fields are copied directly. Its
 * nested parts (info, shipping address, line items, payment and recommendations) are each passed
 * to Gson and bound by field name to the matching nested class, which only carries data.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds both shapes of order response: orders is filled from the orders array and order from a
 * single order object, and one response may fill either, both or neither.
 */
public class MyOrderEntity implements Serializable {

	private static final long serialVersionUID = -2297009422830904308L;
	/**
	 * Optional diagnostic text; stays null when the response has no debug key.
	 */
	public String debug;
	/**
	 * Stays at the int default of 0 when the text cannot be parsed as JSON.
	 */
	public int error;
	/**
	 * Created in toObject only after error is read, so it stays null when the text is not valid
	 * JSON or lacks an error key; otherwise it is non-null, and empty when there is no orders key.
	 */
	public List<Order> orders;//订单列表
	/**
	 * Null unless the response has an order key.
	 */
	public Order order;//单个订单
	/**
	 * One order; each member stays null, 0 or false when its key is absent from the JSON.
	 */
	public static class Order implements Serializable{
		/**
		 * Order header with number, order time, courier details and status strings; total_quantity
		 * is a String, so it is kept as text rather than as a number.
		 */
		public class Info implements Serializable{
			private static final long serialVersionUID = -4538115919455553278L;
			public String order_no;
			public String ordered_at;
			public String express_no;
			public String express_company_name;
			public boolean paid;
			public String state;
			public String progress;
			public String operation;
			public String total_quantity;
			public String getOrder_no() {
				return order_no;
			}
			public void setOrder_no(String order_no) {
				this.order_no = order_no;
			}
			public String getOrdered_at() {
				return ordered_at;
			}
			public void setOrdered_at(String ordered_at) {
				this.ordered_at = ordered_at;
			}
			public String getExpress_no() {
				return express_no;
			}
			public void setExpress_no(String express_no) {
				this.express_no = express_no;
			}
			public String getExpress_company_name() {
				return express_company_name;
			}
			public void setExpress_company_name(String express_company_name) {
				this.express_company_name = express_company_name;
			}
			public boolean isPaid() {
				return paid;
			}
			public void setPaid(boolean paid) {
				this.paid = paid;
			}
			public String getState() {
				return state;
			}
			public void setState(String state) {
				this.state = state;
			}
			public String getProgress() {
				return progress;
			}
			public void setProgress(String progress) {
				this.progress = progress;
			}
			public String getOperation() {
				return operation;
			}
			public void setOperation(String operation) {
				this.operation = operation;
			}
			public String getTotal_quantity() {
				return total_quantity;
			}
			public void setTotal_quantity(String total_quantity) {
				this.total_quantity = total_quantity;
			}
		}

		/**
		 * Recipient name and phone plus an address split into province, city, district and street,
		 * bound by Gson from the shipping_address object.
		 */
		public static class Shipping_address implements Serializable{
			private static final long serialVersionUID = -3814069371025678686L;
			public String name;
			public String phone;
			public String province;
			public String city;
			public String district;
			public String street;
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
			public String getPhone() {
				return phone;
			}
			public void setPhone(String phone) {
				this.phone = phone;
			}
			public String getProvince() {
				return province;
			}
			public void setProvince(String province) {
				this.province = province;
			}
			public String getCity() {
				return city;
			}
			public void setCity(String city) {
				this.city = city;
			}
			public String getDistrict() {
				return district;
			}
			public void setDistrict(String district) {
				this.district = district;
			}
			public String getStreet() {
				return street;
			}
			public void setStreet(String street) {
				this.street = street;
			}
		}
		/**
		 * One line item, bound from one element of the list array; selected_spec describes the
		 * chosen variant and its price.
		 */
		public static class ShopList implements Serializable{
			private static final long serialVersionUID = 2382083405391710774L;
			public String pic;
			public String caption;
			public Selected_spec selected_spec;
			public int product_id;
			public int quantity;
			public boolean available;

			/**
			 * Chosen variant with its spec id, label, price as text, credits and an optional
			 * promotion that carries its own price.
			 */
			public static class Selected_spec implements Serializable{
				private static final long serialVersionUID = -4976145694399074504L;
				public int product_spec_id;
				public String spec;
				public String price;
				public int credits;
				public Promotion promotion;
				public class Promotion implements Serializable{
					private static final long serialVersionUID = -7363293287141603455L;
					public String price;
				}
			}
			public String getPic() {
				return pic;
			}
			public void setPic(String pic) {
				this.pic = pic;
			}
			public String getCaption() {
				return caption;
			}
			public void setCaption(String caption) {
				this.caption = caption;
			}
			public Selected_spec getSelected_spec() {
				return selected_spec;
			}
			public void setSelected_spec(Selected_spec selected_spec) {
				this.selected_spec = selected_spec;
			}
			public int getProduct_id() {
				return product_id;
			}
			public void setProduct_id(int product_id) {
				this.product_id = product_id;
			}
			public int getQuantity() {
				return quantity;
			}
			public void setQuantity(int quantity) {
				this.quantity = quantity;
			}
		}
		/**
		 * Amount breakdown for the order, all kept as text; deduction holds the credits applied,
		 * their price value and whether it is active.
		 */
		public static class Payment implements Serializable{
			private static final long serialVersionUID = -3088148322645265392L;
			public String products;
			public String delivery;
			public String preference;
			public String total_amounts;
			public Deduction deduction;
			public class Deduction implements Serializable{
				private static final long serialVersionUID = -271233652944322423L;
				public boolean active;
				public int credits;
				public String price;
			}
		}
		/**
		 * Products suggested with the order, bound from elements of the recommendations array;
		 * promotion carries an optional special price.
		 */
		public static class Recommendations implements Serializable{
			private static final long serialVersionUID = -8151198360732805724L;
			public int product_id;
			public String pic;
			public String price;
			public String caption;
			public int product_spec_id;
			public Promotion promotion;
			public class Promotion implements Serializable{
				private static final long serialVersionUID = -105317569505546817L;
				public String price;
			}
		}


		private static final long serialVersionUID = 1893790866607331197L;
		public String order_id;
		public Info info;
		public Shipping_address shipping_address;
		public List<ShopList> list;
		public Payment payment;
		public List<Recommendations> recommendations;
		/**
		 * Copied as plain text from the charge key, not bound through Gson.
		 */
		public String charge;
	}
	/**
	 * Never returns null: on a JSONException the stack trace is printed and the entity is returned
	 * with whatever was set before the failure. For example, {"error":0} gives error 0, an empty
	 * orders list and a null order, while text that is not JSON also leaves orders null.
	 */
	public static MyOrderEntity toObject(String json) {
		Order myOrder;
		MyOrderEntity entity = new MyOrderEntity();
		try {
			JSONObject object = new JSONObject(json);
			Gson gson;
			// debug is read before error, so it is kept even when the error key is missing and
			// getInt throws.
			if(object.has("debug")){
				entity.debug = object.getString("debug");
			}
			// error is required: getInt throws when the key is missing or not a number, which
			// skips every later step.
			entity.error = object.getInt("error");
			entity.orders = new ArrayList<Order>();
			if(object.has("orders")){
				JSONArray array = object.getJSONArray("orders");
				// Each array element gets a fresh Order, so no field carries over between orders;
				// an element that is not an object makes getJSONObject throw and stops the rest of
				// the parse.
				for(int i= 0;i<array.length();i++){
					myOrder = new Order();
					JSONObject orderObject = array.getJSONObject(i);
					if(orderObject.has("order_id")){
						myOrder.order_id = orderObject.getString("order_id");
					}

					if(orderObject.has("info")){
						gson = new Gson();
						// The nested value is handed to Gson as a string and bound by field name;
						// keys with no matching field are ignored.
						myOrder.info = gson.fromJson(orderObject.getString("info"), Order.Info.class);
					}
					if(orderObject.has("charge")){
						myOrder.charge = orderObject.getString("charge");
					}
					if(orderObject.has("shipping_address")){
						gson = new Gson();
						myOrder.shipping_address = gson.fromJson(orderObject.getString("shipping_address"), Order.Shipping_address.class);
					}
					if(orderObject.has("list")){
						JSONArray mList = orderObject.getJSONArray("list");
						// The list is created only when the key is present, so an order without a
						// list key has a null list, not an empty one.
						myOrder.list = new ArrayList<Order.ShopList>();
						for(int b=0; b<mList.length(); b++){
							gson = new Gson();
							// Elements are bound one at a time, so the list keeps the JSON order;
							// Gson reports malformed input with its own runtime exception, which
							// the catch below does not handle.
							Order.ShopList shopList = gson.fromJson(mList.getString(b), Order.ShopList.class);
							myOrder.list.add(shopList);
						}
					}
					if(orderObject.has("payment")){
						gson = new Gson();
						myOrder.payment = gson.fromJson(orderObject.getString("payment"), Order.Payment.class);
					}
					if(orderObject.has("recommendations")){
						JSONArray mRecommendations = orderObject.getJSONArray("recommendations");
						// Null when the order has no recommendations key, empty when the array is
						// empty.
						myOrder.recommendations = new ArrayList<Order.Recommendations>();
						for(int c=0; c<mRecommendations.length(); c++){
							gson = new Gson();
							Order.Recommendations recommendations = gson.fromJson(mRecommendations.getString(c), Order.Recommendations.class);
							myOrder.recommendations.add(recommendations);
						}
					}
					// The order is added only after all its parts are set; if a step throws, that
					// order and all later ones are dropped while earlier orders stay in the list.
					entity.orders.add(myOrder);
				}
			}

			// Repeats the per-order steps above on entity.order, so a change to how one order is
			// read must be made in both places.
			if(object.has("order")){
				entity.order = new Order();
				JSONObject orderObject = object.getJSONObject("order");
				if(orderObject.has("order_id")){
					entity.order.order_id = orderObject.getString("order_id");
				}

				if(orderObject.has("info")){
					gson = new Gson();
					entity.order.info = gson.fromJson(orderObject.getString("info"), Order.Info.class);
				}
				if(orderObject.has("charge")){
					entity.order.charge = orderObject.getString("charge");
				}
				if(orderObject.has("shipping_address")){
					gson = new Gson();
					entity.order.shipping_address = gson.fromJson(orderObject.getString("shipping_address"), Order.Shipping_address.class);
				}
				if(orderObject.has("list")){
					JSONArray mList = orderObject.getJSONArray("list");
					entity.order.list = new ArrayList<Order.ShopList>();
					for(int b=0; b<mList.length(); b++){
						gson = new Gson();
						Order.ShopList shopList = gson.fromJson(mList.getString(b), Order.ShopList.class);
						entity.order.list.add(shopList);
					}
				}
				if(orderObject.has("payment")){
					gson = new Gson();
					entity.order.payment = gson.fromJson(orderObject.getString("payment"), Order.Payment.class);
				}
				if(orderObject.has("recommendations")){
					JSONArray mRecommendations = orderObject.getJSONArray("recommendations");
					entity.order.recommendations = new ArrayList<Order.Recommendations>();
					for(int c=0; c<mRecommendations.length(); c++){
						gson = new Gson();
						Order.Recommendations recommendations = gson.fromJson(mRecommendations.getString(c), Order.Recommendations.class);
						entity.order.recommendations.add(recommendations);
					}
				}
			}
		} catch (JSONException e) {
			// Errors are only printed; callers receive the partly filled entity and must check its
			// fields for null themselves.
			e.printStackTrace();
		}
		return entity;
	}

}
