package cc.fenvetia.communitydoctor.entity.prescriptionEntity;

import java.io.Serializable;

/**
 * Serializable holder of a product id and a channel, both kept as Strings.
 */
public class SharedProductIn implements Serializable{
	
	private static final long serialVersionUID = 4861837828119321776L;
	public String product_id;
	 public String channel;
}
