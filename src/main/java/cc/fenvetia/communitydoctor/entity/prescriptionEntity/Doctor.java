package cc.fenvetia.communitydoctor.entity.prescriptionEntity;

import java.io.Serializable;

/**
 * Doctor profile filled by Gson; every field, birthday and credit included, is a String, so any
 * parsing of dates or numbers falls to callers.
 */
public class Doctor implements Serializable {

	private static final long serialVersionUID = 4256205648047033279L;
	public String doctor_id;
	 public String app_id;
	 public String sex;
	 public String birthday;
	 public String hospital;
	 public String department;
	 public String title;
	 public String signature;
	 public String brief;
	 public String credit;
	 public String skill;

}
