/*
 * Parses a shop home response holding three separate arrays, premiums, promotions and products,
 * into lists of small data classes, binding each element with Gson. The lists exist before parsing
 * starts and are filled in the order premiums, promotions, products, so a failure in one array
 * leaves the later ones empty.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingEntity extends BaseEntity {
	public static final long serialVersionUID = 1669663752165130116L;
	public List<Premiums> premiumslist;
	public List<Products> productsList;
	public List<Promotions> promotionsList;
	public int error;
	public String debug;
	/**
	 * A product id and picture, bound from one element of the premiums array.
	 */
	public class Premiums implements Serializable{
		private static final long serialVersionUID = -7158472404065498191L;
		public int product_id;
		public String pic;
	}
	/**
	 * A promotion with id, picture, caption and a period of start and end text.
	 */
	public class Promotions implements Serializable{
		private static final long serialVersionUID = -2326995884173545977L;
		public int promotion_id;
		public String pic;
		public String caption;
		public Period period;
		public class Period implements Serializable{
			private static final long serialVersionUID = -2197340474290812088L;
			public String start;
			public String end;
		}
	}
	/**
	 * A product summary with price as text, credits, spec id and an optional promotion price.
	 */
	public class Products implements Serializable{
		private static final long serialVersionUID = 7166846056786617305L;
		public int product_id;
		public String caption;
		public String pic;
		public String price;
		public int credits;
		public int product_spec_id;
		public Promotion promotion;
		public class Promotion implements Serializable{
			private static final long serialVersionUID = 555095657461925900L;
			public String price;
		}
	}

	public static ShoppingEntity toObject(String json) {
		Premiums premium;
		Products products;
		Promotions promotions;
		ShoppingEntity entity = new ShoppingEntity();
		// All three lists are created up front, so none is ever null, even when the JSON cannot be
		// parsed.
		entity.premiumslist = new ArrayList<Premiums>();
		entity.productsList = new ArrayList<Products>();
		entity.promotionsList = new ArrayList<Promotions>();
		try {
			JSONObject object = new JSONObject(json);
			// Unlike the other toObject methods here, error is optional: without it the value
			// stays 0 and the arrays are still read.
			if(object.has("error")){
				entity.error = object.getInt("error");
			}
			if(object.has("premiums")){
				JSONArray array = object.getJSONArray("premiums");
				for(int i= 0;i<array.length();i++){
					Gson gson = new Gson();
					premium = gson.fromJson(array.getString(i), Premiums.class);
					entity.premiumslist.add(premium);
				}
			}
			if(object.has("promotions")){
				JSONArray array = object.getJSONArray("promotions");
				for(int i= 0;i<array.length();i++){
					Gson gson = new Gson();
					promotions = gson.fromJson(array.getString(i), Promotions.class);
					entity.promotionsList.add(promotions);
				}
			}

			if(object.has("products")){
				JSONArray array = object.getJSONArray("products");
				for(int i= 0;i<array.length();i++){
					Gson gson = new Gson();
					products = gson.fromJson(array.getString(i), Products.class);
					entity.productsList.add(products);
				}
			}

			if(object.has("debug")){
				entity.debug = object.getString("debug");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}
}
