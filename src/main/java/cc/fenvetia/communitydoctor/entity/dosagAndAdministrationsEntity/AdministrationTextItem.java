/*
 * Serializable holder for one administration text entry, filled by Gson from JSON keys matching
 * its field names.
 */
package cc.fenvetia.communitydoctor.entity.dosagAndAdministrationsEntity;

import java.io.Serializable;

public class AdministrationTextItem implements Serializable {
	private static final long serialVersionUID = -4103248142626633043L;
	public boolean recyclable;
	public String administration_text_id;
	public String content;
}
