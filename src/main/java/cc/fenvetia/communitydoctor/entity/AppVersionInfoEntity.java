/*
 * Gson maps the version-check reply onto these public fields by name, so renaming a field breaks
 * its binding; number.code carries the version code as an int.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;

/**最新版本信息*/
public class AppVersionInfoEntity {
	public int error;
	public AppVersion appVersion;

	public static class AppVersion {
		public VersionNumber number;
		public String title;
		public String description;
		public boolean forced;
		public String download_link;
	}

	public static class VersionNumber {
		public int code;
	}

	public static AppVersionInfoEntity toObject(String json) {
		return new Gson().fromJson(json, AppVersionInfoEntity.class);
	}
}
