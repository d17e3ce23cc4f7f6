/*
 * Gson reads a list of regions, each with a string id, a name and the has_child flag that tells
 * whether the region has a lower level to load.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**地区列表*/
public class DistrictEntity {
	public int error;
	public String debug;
	public List<District> districts;

	public static class District implements Serializable {
		private static final long serialVersionUID = 1L;
		public String district_id;
		public String name;
		public String has_child;//"1"表示有下级
	}

	public static DistrictEntity toObject(String json) {
		return new Gson().fromJson(json, DistrictEntity.class);
	}
}
