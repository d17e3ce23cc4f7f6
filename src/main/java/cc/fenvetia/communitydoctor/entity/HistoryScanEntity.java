/*
 * Parses a scan history response: the error code plus each element of the "history" array, which
 * Gson maps onto HistoryScan fields of the same names.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryScanEntity extends BaseEntity {
	private static final long serialVersionUID = 6849864254227564388L;

	public int error;
	private String debug;
	public ArrayList<HistoryScan> historyScanList;

	public static HistoryScanEntity toObject(String json) {

		HistoryScanEntity entity = new HistoryScanEntity();
		// Created up front so historyScanList is empty rather than null when there is no "history"
		// key or parsing fails.
		entity.historyScanList = new ArrayList<HistoryScanEntity.HistoryScan>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Required key: without it, JSONException skips both the history list and debug,
			// returning error 0 and an empty list.
			entity.error = jsonObject.getInt("error");

			if (jsonObject.has("history")) {
				JSONArray array = jsonObject.getJSONArray("history");
				for (int i = 0; i < array.length(); i++) {
					HistoryScan historyScan = new Gson().fromJson(array.getString(i), HistoryScan.class);
					entity.historyScanList.add(historyScan);
				}
			}
			if (jsonObject.has("debug")) {
				entity.debug = jsonObject.getString("debug");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return entity;
	}

	public static class HistoryScan implements Serializable {
		private static final long serialVersionUID = -5273067833971681554L;

		public String first_query_time;
		public String indication;
		public String company_name;
		public String drug_code;
		public String drug_name;
		public String query_count;
		public String usage;
	}
}
