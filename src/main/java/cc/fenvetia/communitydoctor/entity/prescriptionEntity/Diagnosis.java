/*
 * Serializable diagnosis holding a name and advice text, filled by Gson from matching keys.
 */
package cc.fenvetia.communitydoctor.entity.prescriptionEntity;

import java.io.Serializable;

public class Diagnosis implements Serializable {

	private static final long serialVersionUID = 6213235328863717428L;
	public String name;
	 public String advise;
	 
}
