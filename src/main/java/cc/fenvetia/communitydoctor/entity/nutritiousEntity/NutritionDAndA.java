/*
 * Serializable record filled by Gson in which every value, quantity and times included, stays a
 * String as sent; two ids share names with DosagUnit and AdministrationTextItem fields.
 */
package cc.fenvetia.communitydoctor.entity.nutritiousEntity;

import java.io.Serializable;

public class NutritionDAndA implements Serializable {

	private static final long serialVersionUID = 4073012675775577935L;
	public String nutrition_dosage_unit_id;
	public String quantity;
	public String admin;
	public String times;
	public String unit;
	public String administration_text_id;
}
