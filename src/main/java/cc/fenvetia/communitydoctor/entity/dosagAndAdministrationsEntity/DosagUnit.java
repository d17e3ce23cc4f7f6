/*
 * Serializable dosage unit holding an identifier and a name, mapped by Gson from same-named JSON
 * keys.
 */
package cc.fenvetia.communitydoctor.entity.dosagAndAdministrationsEntity;

import java.io.Serializable;

public class DosagUnit implements Serializable {	
	 private static final long serialVersionUID = -2570420712754339674L;
	 public String nutrition_dosage_unit_id;
	 public String name;
}
