/*
 * Parses a paged share history response into a list of ShareContent entries plus the paging values
 * exhausted and page_separator. It uses org.json for the top level and Gson for each history
 * element.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**分享记录*/
public class ShareEntity implements Serializable {

	private static final long serialVersionUID = -6974498259628778111L;
	public String debug;
	public int error;
	/**
	 * Stays false when the response has no exhausted key.
	 */
	public boolean exhausted;
	public String page_separator;
	public List<ShareContent> shareContents;//history的列表
	public class ShareContent implements Serializable{

		private static final long serialVersionUID = -1826193564105581399L;
		public String id;
		public String drug_code;
		public String drug_name;
		public String company_name;
		public String app_id;
		public String nickname;
		public String avatar_url;
		public String date;
		public String comment;
		public float stars;

	}
	public static ShareEntity toObject(String json) {
		ShareContent shareContent;
		ShareEntity entity = new ShareEntity();
		// The list is made before parsing, so it is never null: it is empty when the JSON is
		// invalid, lacks error, or has no history key.
		entity.shareContents = new ArrayList<ShareContent>();
		try {
			JSONObject object = new JSONObject(json);
			Gson gson;
			// Required; if it is missing, the paging values and history are not read.
			entity.error = object.getInt("error");
			if(object.has("exhausted")){
				entity.exhausted = object.getBoolean("exhausted");
			}
			if(object.has("page_separator")){
				entity.page_separator = object.getString("page_separator");
			}
			if(object.has("history")){
				JSONArray array = object.getJSONArray("history");
				for(int i= 0;i<array.length();i++){
					gson = new Gson();
					// Elements are bound in array order; keys without a matching field are
					// ignored.
					shareContent = gson.fromJson(array.getString(i), ShareContent.class);
					entity.shareContents.add(shareContent);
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
