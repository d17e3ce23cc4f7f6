/*
 * Turns a JSON response into an error code, a PageSlice, one product and a list of products.
 * org.json checks for and reads each top-level key and one shared Gson maps each nested value, so
 * keys and fields need not share names.
 */
package cc.fenvetia.communitydoctor.entity.nutritiousEntity;

import cc.fenvetia.communitydoctor.entity.MallParametersEntity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NutritiousEntity implements Serializable{

	private static final long serialVersionUID = -1014012147360280863L;
	public int error;
	public PageSlice pageSlice;
	public MallParametersEntity.Product prodcut;
	public List<MallParametersEntity.Product> nutritions;
	
	public static NutritiousEntity toObject(String js) {
		NutritiousEntity entity = new NutritiousEntity();
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(js);
			
			if (jsonObject.has("error")) {
				entity.error = jsonObject.getInt("error");
			}
			if (jsonObject.has("page_slice")) {
				// The JSON key page_slice differs from the field pageSlice, so this explicit step
				// is what links them.
				entity.pageSlice = gson.fromJson(jsonObject.getString("page_slice"), PageSlice.class);
			}
			
			if (jsonObject.has("product")) {
				// The product key fills the field spelled prodcut; code using the field must keep
				// that spelling.
				entity.prodcut = gson.fromJson(jsonObject.getString("product"), MallParametersEntity.Product.class);
			}
			
			if (jsonObject.has("nutritions")) {
				// The list is made only when the key exists, so a missing nutritions key leaves it
				// null rather than empty.
				entity.nutritions = new ArrayList<MallParametersEntity.Product>();
			JSONArray nutritionsArr = jsonObject.getJSONArray("nutritions");
			for (int i = 0; i < nutritionsArr.length(); i++) {
				// Elements are parsed one by one and appended in array order; the one Gson is
				// reused for all of them.
				MallParametersEntity.Product product = gson.fromJson(nutritionsArr.getString(i), MallParametersEntity.Product.class);
				entity.nutritions.add(product);
			}
		}
			
		} catch (JSONException e) {
			// A JSON error is only logged; fields read before it stay set and the rest keep their
			// defaults.
			e.printStackTrace();
		}
		return entity;
	}
}
