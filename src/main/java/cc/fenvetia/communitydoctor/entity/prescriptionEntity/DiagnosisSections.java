package cc.fenvetia.communitydoctor.entity.prescriptionEntity;

import java.io.Serializable;

/**
 * One diagnosis section with an integer product id and text and type strings, filled by Gson.
 */
public class DiagnosisSections implements Serializable {

	private static final long serialVersionUID = -7068817252635630134L;
	public int product_id;
	 public String text;
	 public String type;
	 
}
