/*
 * Turns a drug lookup JSON response into a serializable object tree. toObject reads the top-level
 * error code and the optional credits, then hands the "user" and "drug" sub-objects to the User
 * and DrugsDetails constructors, which copy each known key into a public String field. Keys absent
 * from the JSON leave the matching field null, so callers must null-check user, drugs and every
 * detail field. Parse failures are caught and printed rather than thrown, so the caller always
 * gets an object back, possibly only partly filled.
 */
package cc.fenvetia.communitydoctor.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugsDetailsEntity implements Serializable {
	private static final long serialVersionUID = 2361527671469745082L;
	/** 返回码 */
	public int error;
	/** 积分 */
	public String credits;
	/** 用户 */
	public User user;
	/** 药品详情信息 */
	public DrugsDetails drugs;

	/**
	 * Parses the raw response text. error is read first and without a has() check, so a missing
	 * "error" key or malformed text throws JSONException. That exception is caught here and leaves
	 * error at 0 and credits, user and drugs null. The detail object is read from the key "drug",
	 * not "drugs".
	 */
	public static DrugsDetailsEntity toObject(String json) {
		DrugsDetailsEntity entity = new DrugsDetailsEntity();

		try {
			JSONObject jsonObject = new JSONObject(json);
			entity.error = jsonObject.getInt("error");

			if (jsonObject.has("credits")) {
				entity.credits = jsonObject.getString("credits");
			}
			if (jsonObject.has("user")) {
				entity.user = new User(jsonObject.getJSONObject("user"));
			} else {
				entity.user = null;
			}
			if (jsonObject.has("drug")) {
				entity.drugs = new DrugsDetails(jsonObject.getJSONObject("drug"));
			} else {
				entity.drugs = null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}

	public static class User implements Serializable {
		private static final long serialVersionUID = 5308757950537508627L;
		/**
		 * Null when the "private_token" key is absent; any exception while reading it is printed
		 * and also leaves the field null.
		 */
		public String private_token;

		public User(JSONObject object) {
			try {
				if (object.has("private_token")) {
					this.private_token = object.getString("private_token");
				} else {
					this.private_token = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 药品详情信息
	 */
	public static class DrugsDetails implements Serializable {
		private static final long serialVersionUID = 470842580728103119L;
		/** 药品编号 */
		public String drug_id;
		/** 药品名称 */
		public String drug_name;
		/** 药品码 */
		public String drug_code;
		/** 查询次数 */
		public String query_count;
		/** 首次查询日期 */
		public String first_query_time;
		/** 药品类型 */
		public String drug_type;
		/** 药品规格 */
		public String drug_spec;
		/** 包装规格 */
		public String package_spec;
		/** 发证企业全称 */
		public String company_name;
		/** 生产日期 */
		public String made_date;
		/** 生产批号 */
		public String batch_no;
		/** 有效期至 */
		public String validate_date;
		/** 批准文号 */
		public String authorized_no;
		public String indication;
		public String usage;

		/**
		 * Copies each key in the order written, and one try block covers every read. An exception
		 * on, say, "made_date" stops the copy there, keeping drug_id through company_name and
		 * leaving made_date and every later field null.
		 */
		public DrugsDetails(JSONObject json) {
			try {
				if (json.has("drug_id")) {
					this.drug_id = json.getString("drug_id");
				} else {
					this.drug_id = null;
				}

				if (json.has("drug_name")) {
					this.drug_name = json.getString("drug_name");
				} else {
					this.drug_name = null;
				}
				if (json.has("drug_code")) {
					this.drug_code = json.getString("drug_code");
				} else {
					this.drug_code = null;
				}
				if (json.has("query_count")) {
					this.query_count = json.getString("query_count");
				} else {
					this.query_count = null;
				}
				if (json.has("first_query_time")) {
					this.first_query_time = json.getString("first_query_time");
				} else {
					this.first_query_time = null;
				}
				if (json.has("drug_type")) {
					this.drug_type = json.getString("drug_type");
				} else {
					this.drug_type = null;
				}
				if (json.has("drug_spec")) {
					this.drug_spec = json.getString("drug_spec");
				} else {
					this.drug_spec = null;
				}
				if (json.has("package_spec")) {
					this.package_spec = json.getString("package_spec");
				} else {
					this.package_spec = null;
				}
				if (json.has("company_name")) {
					this.company_name = json.getString("company_name");
				} else {
					this.company_name = null;
				}
				if (json.has("made_date")) {
					this.made_date = json.getString("made_date");
				} else {
					this.made_date = null;
				}
				if (json.has("batch_no")) {
					this.batch_no = json.getString("batch_no");
				} else {
					this.batch_no = null;
				}
				if (json.has("validate_date")) {
					this.validate_date = json.getString("validate_date");
				} else {
					this.validate_date = null;
				}
				if (json.has("authorized_no")) {
					this.authorized_no = json.getString("authorized_no");
				} else {
					this.authorized_no = null;
				}
				if (json.has("indication")) {
					this.indication = json.getString("indication");
				} else {
					this.indication = null;
				}
				if (json.has("usage")) {
					this.usage = json.getString("usage");
				} else {
					this.usage = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
