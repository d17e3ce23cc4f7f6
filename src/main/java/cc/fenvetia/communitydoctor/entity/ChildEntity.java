/*
 * Parses the patient-lookup reply with Gson and always returns an entity, so the caller only has
 * to check error, and then chlid, before using the child.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 按疫苗码查到的儿童（vaccinates/find_patient.json），作为 "child" 传给扫码界面
 */
public class ChildEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	public int error;
	public Child chlid;

	/** 从不返回 null：空串或无法解析时 error 为 -1，chlid 为 null */
	public static ChildEntity toObject(String json) {
		ChildEntity entity = null;
		try {
			entity = new Gson().fromJson(json, ChildEntity.class);
		} catch (RuntimeException e) {
			// Malformed JSON raises JsonSyntaxException, a RuntimeException, which is logged here
			// instead of propagating, so entity stays null.
			e.printStackTrace();
		}
		if (entity == null) {
			entity = new ChildEntity();
			entity.error = -1;
		}
		return entity;
	}

	public static class Child implements Serializable {
		private static final long serialVersionUID = 1L;

		public String name;
		/** yyyy-MM-dd */
		public String birthday;
		public String sex;
	}
}
