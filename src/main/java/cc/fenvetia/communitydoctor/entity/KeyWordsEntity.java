/*
 * Parses a keyword search response into an error code, a debug string and a list of Term objects
 * decoded by Gson.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.domain.Term;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyWordsEntity implements Serializable {
	private static final long serialVersionUID = 3587645060135644021L;
	
	public int error;
	public String debug;
	/**
	 * Stays null, not empty, when the response has no "terms" key or parsing fails.
	 */
	public List<Term> terms;

	public static KeyWordsEntity toObject(String json) {
		KeyWordsEntity keyWordsEntity = new KeyWordsEntity();
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject.has("error")){
				keyWordsEntity.error = jsonObject.getInt("error");
			}
			if(jsonObject.has("terms")){
				// The anonymous TypeToken subclass keeps the ArrayList<Term> element type at
				// runtime, which a plain ArrayList.class would lose to erasure. With it, Gson
				// builds Term instances instead of generic maps.
				Type type = new TypeToken<ArrayList<Term>>(){}.getType();
				keyWordsEntity.terms = gson.fromJson(jsonObject.getString("terms"), type);
			}
			if(jsonObject.has("debug")){
				keyWordsEntity.debug = jsonObject.getString("debug");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return keyWordsEntity;
	}
	
}
