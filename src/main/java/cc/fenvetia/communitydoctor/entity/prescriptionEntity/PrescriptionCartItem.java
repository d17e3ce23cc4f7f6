/*
 * One line of a prescription cart filled by Gson: product and pack as MallParametersEntity types,
 * free-text dosage, an int quantity and a structured NutritionDAndA.
 */
package cc.fenvetia.communitydoctor.entity.prescriptionEntity;

import cc.fenvetia.communitydoctor.entity.MallParametersEntity;
import cc.fenvetia.communitydoctor.entity.nutritiousEntity.NutritionDAndA;

import java.io.Serializable;

public class PrescriptionCartItem implements Serializable{

	private static final long serialVersionUID = 8997971457920296112L;
	public String prescription_cart_item_id;
	public MallParametersEntity.Product product;
	public MallParametersEntity.ProductPack pack;
	/**
	 * Dosage as plain text, held beside the structured nutrition_d_and_a below.
	 */
	public String dosage_and_administration;
	public int quantity;
	public NutritionDAndA nutrition_d_and_a;
}
