/*
 * Parses a login response. toObject requires the error code, binds the nested user object with
 * Gson, including the doctor's brief and skill, and copies the optional debug text.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**用户登录信息*/
public class UserEntity implements Serializable {
	private static final long serialVersionUID = 2201134653363068428L;
	public User user;
	public int error;
	public String debug;
	public static class User implements Serializable{
		public static class DoctorIntro implements Serializable{
			private static final long serialVersionUID = 6338311519936463356L;
			public String brief;
			public String skill;
		}
		private static final long serialVersionUID = -5163814392476793989L;
		public String app_id;
		public String app_pwd;
		public String avatar_url;
		public String nickname;
		public String doctor_hospital;
		public String doctor_title;
		public String doctor_department;
		public String district;
		/**
		 * These role flags are int fields, so Gson binds numeric values to them rather than
		 * booleans.
		 */
		public int is_promoter;
		public int is_patient;
		public int is_doctor;
		public String real_name;
		public String upload_token;
		public String resident_number;
		public String promoter_app_id;
		public String private_token;
		public String phone;
		public DoctorIntro doctor_intro;
		public String birthday;
		public String sex;
		public int real_name_change_times;//实名修改次数
	}
	public static UserEntity toObject(String json) {
		UserEntity user = new UserEntity();
		try {
			JSONObject object = new JSONObject(json);
			// If error is missing or the text is not JSON, parsing stops here and user stays null
			// as well.
			user.error = object.getInt("error");
			/**返回中无user时置为null*/
			if(object.has("user")){
				Gson gson = new Gson();
				// Keys in the user object without a matching field are ignored, and absent keys
				// leave the field defaults.
				user.user = gson.fromJson(object.getString("user"), User.class);
			}else{
				user.user = null;
			}

			if(object.has("debug")){
				user.debug = object.getString("debug");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
}
