/*
 * Turns a prescription response into an error code, a current Prescription, a list of past
 * prescriptions and a debug string. org.json checks for and reads each top-level key and Gson maps
 * every prescription object.
 */
package cc.fenvetia.communitydoctor.entity.prescriptionEntity;

import cc.fenvetia.communitydoctor.entity.BaseEntity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrescriptionEntity extends BaseEntity {
		
	private static final long serialVersionUID = 4360602429788679500L;
	public int error;
	 public Prescription prescription;
	 public List<Prescription> histories;
	 public String debug;
	 
	 public static PrescriptionEntity toObject(String js) {
         PrescriptionEntity entity = new PrescriptionEntity();
         // Made before parsing, so histories is never null after this method: a missing key leaves
         // it empty, and an error mid-array leaves the elements already added.
         entity.histories = new ArrayList<Prescription>();
         try {
                 JSONObject jsonObject = new JSONObject(js);
                 if (jsonObject.has("error")) {
                         entity.error = jsonObject.getInt("error");
                 }
                 if (jsonObject.has("histories")) {
                         JSONArray jsonArray = jsonObject.getJSONArray("histories");
                         for (int i = 0; i < jsonArray.length(); i++) {
                                 // A fresh Gson is made per element; each history is parsed alone
                                 // and appended in array order.
                                 Prescription prescription = new Gson().fromJson(jsonArray.getString(i),
                                                Prescription.class);
                                 entity.histories.add(prescription);
                         }
                 }
                 // Read after histories, so a JSON error in that array jumps to the catch and
                 // leaves prescription and debug null.
                 if (jsonObject.has("prescription")) {
                         entity.prescription = new Gson().fromJson(jsonObject.getString("prescription"), Prescription.class);
                 }
                 if (jsonObject.has("debug")) {
                	 // debug is optional and stays null when the key is absent.
                	 entity.debug = jsonObject.getString("debug");
         		}
         } catch (JSONException e) {
                 // A JSON error is only logged; whatever was filled before it is returned.
                 e.printStackTrace();
         }
         return entity;
 }
}
