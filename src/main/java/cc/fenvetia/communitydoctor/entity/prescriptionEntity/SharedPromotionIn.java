package cc.fenvetia.communitydoctor.entity.prescriptionEntity;

import java.io.Serializable;

/**
 * Serializable holder of a promotion id and a channel string, with no parsing of its own.
 */
public class SharedPromotionIn implements Serializable{
	
	private static final long serialVersionUID = -4008200145406596473L;
	public String promotion_id;
	 public String channel;
}
