package cc.fenvetia.communitydoctor.entity.dosagAndAdministrationsEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Gson target for the drug_d_and_a value, holding lists of DosagUnit and AdministrationTextItem
 * with keys matching field names.
 */
public class DrugDAndA implements Serializable{

	private static final long serialVersionUID = 3088655517002245958L;
	public List<DosagUnit> dosage_units;
	public List<AdministrationTextItem> administrations;
}
