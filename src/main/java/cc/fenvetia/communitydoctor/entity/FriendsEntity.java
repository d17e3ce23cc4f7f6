/*
 * Parses a friends response into a list of Friend records plus an optional single friend. toObject
 * reads the scalar keys through org.json and hands each element of "friend_array", and the
 * "friend" object, to Gson. Gson fills Friend and its nested DoctorIntro by matching JSON keys to
 * field names. Every key is optional.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsEntity extends BaseEntity {
	private static final long serialVersionUID = -680760094498262269L;

	public String debug;
	public int error;
	public int exhausted;
	public ArrayList<Friend> friends;
	public Friend friend;

	public static FriendsEntity toObject(String json) {
		FriendsEntity friendsEntity = new FriendsEntity();
		// Created before parsing so friends is never null; callers get an empty list when the text
		// fails to parse or has no "friend_array".
		friendsEntity.friends = new ArrayList<Friend>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject.has("error")){
				friendsEntity.error = jsonObject.getInt("error");
			}
			if(jsonObject.has("exhausted")){
				friendsEntity.exhausted = jsonObject.getInt("exhausted");
			}
			if (jsonObject.has("friend_array")) {
				JSONArray array = jsonObject.getJSONArray("friend_array");
				for (int i = 0; i < array.length(); i++) {
					// Each element's text goes to a fresh Gson instance. A Gson parse error is not
					// a JSONException, so the catch below does not handle it and it propagates out
					// of toObject.
					Friend friend = new Gson().fromJson(array.getString(i), Friend.class);
					friendsEntity.friends.add(friend);
				}
			}

			if(jsonObject.has("friend")){
				friendsEntity.friend = new Gson().fromJson(jsonObject.getString("friend"), Friend.class);
			}
			if(jsonObject.has("debug")){
				friendsEntity.debug = jsonObject.getString("debug");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return friendsEntity;
	}
	public static class Friend implements Serializable {
		private static final long serialVersionUID = -3442546421397119963L;

		public String app_id;
		public String avatar_url;
		public String birthday;
		public String district;
		public String doctor_department;
		public String doctor_hospital;
		public DoctorIntro doctor_intro;
		public String doctor_title;
		public int is_doctor;
		public int is_patient;
		public int is_promoter;
		public String nickname;
		public String real_name;
		public String sex;
	}
	
	public static class DoctorIntro implements Serializable{
		private static final long serialVersionUID = -402447724502828117L;
		public String brief;
		public String skill;
	}
}
