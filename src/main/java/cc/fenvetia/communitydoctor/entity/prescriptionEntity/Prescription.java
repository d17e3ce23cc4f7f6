/*
 * Prescription record mapped by Gson from keys matching its fields, linking ids and send time to a
 * cart, diagnosis, doctor, patient and diagnosis sections. Payment is a static nested class, so it
 * needs no enclosing Prescription and PrescriptionCart can hold one alone.
 */
package cc.fenvetia.communitydoctor.entity.prescriptionEntity;

import cc.fenvetia.communitydoctor.entity.nutritiousEntity.PrescriptionCart;

import java.io.Serializable;
import java.util.List;

public class Prescription implements Serializable{
	
	private static final long serialVersionUID = -915361424950933823L;
	public String prescription_id;
	public String serial_number;
	public String prescription_history_id;
	public String sent_at;
	public PrescriptionCart prescription_cart;
	public Diagnosis diagnosis;
	public Doctor doctor;
	public Patient patient;
	public List<DiagnosisSections> diagnosis_sections;
	
	public static class Payment implements Serializable{
		
		private static final long serialVersionUID = -5598627546621192065L;
		/**
		 * products is one String, not a list of products.
		 */
		public String products;
		
		}
	
}
