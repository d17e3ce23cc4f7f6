/*
 * Prescription cart filled by Gson from keys matching its fields, holding an id, a
 * Prescription.Payment and PrescriptionCartItem entries; both PrescriptionCartsEntity and
 * Prescription hold one.
 */
package cc.fenvetia.communitydoctor.entity.nutritiousEntity;

import cc.fenvetia.communitydoctor.entity.prescriptionEntity.Prescription;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.PrescriptionCartItem;

import java.io.Serializable;
import java.util.List;

public class PrescriptionCart implements Serializable{

	private static final long serialVersionUID = -6530750432901740265L;
	public String prescription_cart_id;
	public Prescription.Payment payment;
	public List<PrescriptionCartItem> list;
}
