/*
 * Parses the home screen response shown in the sample below. It reads an optional error code and
 * health tip, plus two arrays that Gson maps element by element: "premiums" into preminumsList and
 * "starring_doctors" into starDoctorList. Every key is optional, so a missing one leaves its field
 * at 0, null or an empty list.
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
 * 首页推荐实体
 */
public class HomeWelcomeEntity extends BaseEntity {
	private static final long serialVersionUID = 5991936452236447086L;

	public int error;
	public String debug;
	public String health_tip;
	public List<Preminums> preminumsList;
	public List<StarDoctor> starDoctorList;

	public static HomeWelcomeEntity toObject(String json) {
		HomeWelcomeEntity entity = new HomeWelcomeEntity();
		// Both lists are created before parsing, so callers can iterate them without null checks
		// even when parsing fails.
		entity.preminumsList = new ArrayList<HomeWelcomeEntity.Preminums>();
		entity.starDoctorList = new ArrayList<HomeWelcomeEntity.StarDoctor>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Unlike most entities here, error is guarded by has(), so an absent code stays 0
			// instead of aborting the rest of the parse.
			if(jsonObject.has("error"))
				entity.error = jsonObject.getInt("error");
			if(jsonObject.has("health_tip"))
				entity.health_tip = jsonObject.getString("health_tip");
			if (jsonObject.has("premiums")) {
				JSONArray array = jsonObject.getJSONArray("premiums");
				for (int i = 0; i < array.length(); i++) {
					// Gson fills fields by name, so the JSON keys "anchor" and "url" land in the
					// matching Preminums fields. Renaming a field leaves it null, because Gson
					// ignores keys it cannot match.
					Preminums preminums = new Gson().fromJson(array.getString(i), Preminums.class);
					entity.preminumsList.add(preminums);
				}
			}
			if (jsonObject.has("starring_doctors")) {
				JSONArray array = jsonObject.getJSONArray("starring_doctors");
				for (int i = 0; i < array.length(); i++) {
					StarDoctor starDoctor = new Gson().fromJson(array.getString(i), StarDoctor.class);
					entity.starDoctorList.add(starDoctor);
				}
			}
			if(jsonObject.has("debug")){
				entity.debug = jsonObject.getString("debug");
			}
				
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}

	// {
	// "starring_doctors": [
	// {
	// "app_id": "${app_id}",
	// "title": "${title}",
	// "hospital": "${doctor_hospital}",
	// "real_name": "${real_name}",
	// "avatar_url": "${avatar_url}"
	// }
	// ],
	// "debug": "for developer's information",
	// "premiums": [
	// {
	// "anchor": "${anchor}",
	// "url": "${url}"
	// }
	// ],
	// "error": ${error}
	// }
	public class Preminums implements Serializable {
		private static final long serialVersionUID = -4893727169261883131L;

		public String anchor;
		public String url;
	}

	public class StarDoctor implements Serializable {
		private static final long serialVersionUID = 2111985950699038519L;

		public String app_id;
		public String title;
		public String hospital;
		public String real_name;
		public String avatar_url;
	}
}
