package cc.fenvetia.communitydoctor.entity.prescriptionEntity;

import java.io.Serializable;

/**
 * Serializable holder of an int product spec id and an int quantity, both zero until set.
 */
public class ProductPackIn implements Serializable{
	
	private static final long serialVersionUID = 7216111929828762167L;
	public int product_spec_id;
	 public int quantity;
	 
}
