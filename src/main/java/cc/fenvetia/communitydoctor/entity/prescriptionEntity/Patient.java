package cc.fenvetia.communitydoctor.entity.prescriptionEntity;

import java.io.Serializable;

/**
 * Patient profile filled by Gson with all fields as Strings; age is stored as sent and is not
 * computed from birthday here.
 */
public class Patient implements Serializable{
	
	private static final long serialVersionUID = 1390544337637906709L;
	public String patient_id;
	public String app_id;
	public String id_number;
	public String credit;
	public String name;
	public String nickname;
	public String sex;
	public String phone;
	public String birthday;
	public String age;
}
