/*
 * Parses a response holding an error code, an optional estimate and a list of History entries.
 * Scalar keys are read with org.json, and Gson maps each "histories" element field by field.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthMoneyEntity extends BaseEntity {
	private static final long serialVersionUID = -7457711873438056746L;

	public int error;
	public String debug;
	public int estimate;
	public List<History> histories;

	public static HealthMoneyEntity toObject(String json) {
		HealthMoneyEntity healthMoneyEntity = new HealthMoneyEntity();
		// Set before the try, so histories is an empty list, never null, when the key is absent or
		// parsing stops early.
		healthMoneyEntity.histories = new ArrayList<HealthMoneyEntity.History>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Read without a has() check, so a missing "error" key throws JSONException. That
			// skips debug, estimate and histories and returns the entity with error 0.
			healthMoneyEntity.error = jsonObject.getInt("error");
			if(jsonObject.has("debug")){
				healthMoneyEntity.debug = jsonObject.getString("debug");
			}
			if(jsonObject.has("estimate")){
				healthMoneyEntity.estimate = jsonObject.getInt("estimate");
			}
			if(jsonObject.has("histories")){
				JSONArray array = jsonObject.getJSONArray("histories");
				for (int i = 0; i < array.length(); i++) {
					History history = new Gson().fromJson(array.getString(i), History.class);
					healthMoneyEntity.histories.add(history);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return healthMoneyEntity;
	}

	public class History implements Serializable {
		private static final long serialVersionUID = -3711234205310601664L;

		public String payment_category;
		public int quantity;
		public String date;
		public String credit_use;
	}
}
