package cc.fenvetia.communitydoctor.entity.nutritiousEntity;

import java.io.Serializable;

/**
 * Filled from the page_slice key by NutritiousEntity; count defaults to 0.
 */
public class PageSlice implements Serializable {
	
	private static final long serialVersionUID = 7591107381048495025L;
	public int count;
	public String separator;
	
}
