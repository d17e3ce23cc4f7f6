/*
 * Reads a flash-sale response. toObject copies error, caption, share link and debug text directly
 * with org.json, binds the period and each promotion product through one shared Gson instance, and
 * returns the entity even when parsing stops part way.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**抢购对象*/
public class PanicbuyEntity extends BaseEntity {

	private static final long serialVersionUID = -2817639130660247610L;

	public String caption;//标题
	public Period period;//period里套start和end//有效时间
	public String share_url;//分享url
	/**
	 * Filled from the promotion_product key, not from a key of the same name; stays null when that
	 * key is absent.
	 */
	public List<Product> promotionProducts;//promotion_product//产品
	public String debug;//调试
	public int error;//错误码

	public static class Period implements Serializable{
		private static final long serialVersionUID = -3658948383811934015L;
		public String start;
		public String end;
	}

	public static class Product implements Serializable{
		private static final long serialVersionUID = -2793138388835931849L;
		public int product_id;
		public int product_spec_id;
		public String product_image_url;
		public String product_name;
		public String original_price;
		public String promotion_price;
		public String product_spec;
		public int stocks;
		public boolean online;
	}

	/**
	 * error is read first and is required, so a missing error key leaves every other field unset;
	 * debug is read last and is lost if any earlier step throws.
	 */
	public static PanicbuyEntity toObject(String json){
		PanicbuyEntity panicbuyEntity = new PanicbuyEntity();
		try {
			JSONObject object = new JSONObject(json);
			Gson gson = new Gson();
			panicbuyEntity.error = object.getInt("error");
			if(object.has("caption")){
				panicbuyEntity.caption = object.getString("caption");
			}
			if(object.has("period")){
				// The nested period object is handed to Gson as a string and bound to start and
				// end.
				panicbuyEntity.period = gson.fromJson(object.getString("period"), Period.class);
			}
			if(object.has("share_url")){
				panicbuyEntity.share_url = object.getString("share_url");
			}
			if(object.has("promotion_product")){
				panicbuyEntity.promotionProducts = new ArrayList<Product>();
				JSONArray productsArray = object.getJSONArray("promotion_product");
				for(int b=0; b<productsArray.length(); b++){
					Product product = gson.fromJson(productsArray.getString(b), Product.class);
					panicbuyEntity.promotionProducts.add(product);
				}
			}
			if(object.has("debug")){
				panicbuyEntity.debug = object.getString("debug");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return panicbuyEntity;
	}
}
