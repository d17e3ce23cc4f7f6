/*
 * Turns a response into an error code and a PrescriptionCart, with org.json reading top-level keys
 * and Gson mapping the cart value.
 */
package cc.fenvetia.communitydoctor.entity.nutritiousEntity;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PrescriptionCartsEntity implements Serializable{

	private static final long serialVersionUID = -4090939005562740238L;
	public int error;
	public PrescriptionCart prescription_cart;
	
	public static PrescriptionCartsEntity toObject(String js) {
		PrescriptionCartsEntity entity = new PrescriptionCartsEntity();
		try {
			JSONObject jsonObject = new JSONObject(js);
			
			if (jsonObject.has("error")) {
				entity.error = jsonObject.getInt("error");
			}
			
			// The JSON key is cart while the field is prescription_cart, so the field is filled
			// here by hand; without the key it stays null.
			if (jsonObject.has("cart")) {
				entity.prescription_cart = new Gson().fromJson(jsonObject.getString("cart"), PrescriptionCart.class);
			}
		} catch (JSONException e) {
			// A JSON error is only logged and the partly filled entity is returned.
			e.printStackTrace();
		}
		return entity;
	}
}
