/*
 * Turns a JSON response into an error code, a DrugDAndA and a top-level list of
 * AdministrationTextItem. org.json checks for and reads each top-level key, and Gson maps each
 * nested value from its text form.
 */
package cc.fenvetia.communitydoctor.entity.dosagAndAdministrationsEntity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DosagAndAdministrationsEntity implements Serializable{

	private static final long serialVersionUID = -1145057968723099496L;
	public int error;
	public DrugDAndA drug_d_and_a;
	public List<AdministrationTextItem> administrations;
	
	public static DosagAndAdministrationsEntity toObject(String js) {
		DosagAndAdministrationsEntity entity = new DosagAndAdministrationsEntity();
		try {
			JSONObject dosagJsonObject = new JSONObject(js);
			Gson gson = new Gson();
			// Each key is read only if present, so an absent key leaves the field at its default:
			// error 0, the object or list null.
			if (dosagJsonObject.has("error")) {
				entity.error = dosagJsonObject.getInt("error");
			}
			if (dosagJsonObject.has("drug_d_and_a")) {
				entity.drug_d_and_a = gson.fromJson(dosagJsonObject.getString("drug_d_and_a"), DrugDAndA.class);
			}
			if (dosagJsonObject.has("administrations")) {
				// The list exists only when the key does, so callers must tell a missing list
				// (null) from an empty one.
				entity.administrations = new ArrayList<AdministrationTextItem>();
				JSONArray dosagJsonArray = dosagJsonObject.getJSONArray("administrations");

				for (int i = 0; i < dosagJsonArray.length(); i++) {
					entity.administrations.add(gson.fromJson(dosagJsonArray.getString(i), AdministrationTextItem.class));
				}
			}
			
		} catch (JSONException e) {
			// Malformed JSON is only logged and the partly filled entity is still returned; a Gson
			// parse error is not a JSONException and reaches the caller.
			e.printStackTrace();
		}
		return entity;
		
	}
}
