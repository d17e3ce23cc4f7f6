/*
 * Groups plain data holders for mall products. A Product carries a ProductBrief of descriptive
 * text, a ProductPicShowUrls of string lists and a list of ProductPack sale options. Each
 * ProductPack holds a ProductPackSale with price, stock and an optional Promotion. The outer class
 * has no fields of its own and no parsing code; it only scopes the nested types, all of which are
 * Serializable.
 */
package cc.fenvetia.communitydoctor.entity;

import java.io.Serializable;
import java.util.List;

public class MallParametersEntity implements Serializable {
	private static final long serialVersionUID = 8812535119975448919L;

	public static class Product implements Serializable {

		private static final long serialVersionUID = 3374572919366184913L;
		public ProductBrief brief;
		public int product_id;
		public ProductPicShowUrls pic_show_urls;
		public List<ProductPack> sales;
		public boolean online;
		public boolean in_cart;
		public boolean in_prescription_cart;

		/**
		 * Two products are equal when their product_id values match, whatever their other fields.
		 * List lookups such as contains, indexOf and remove rely on this to find a product by id.
		 */
		@Override
		public boolean equals(Object o) {
			Product product = (Product) o;
			return this.product_id == product.product_id;
		}
	}

	public static class ProductBrief implements Serializable {

		private static final long serialVersionUID = 6929464294259362336L;
		public String serial_number;
		public String qs_number;
		public String suitable_for;
		public String description;
		public String adverse_reaction;
		public String warranty;
		public String dosage_and_administration;
		public String name;
		public String brand;
		public String origin;
		public String indication;
		public String pic;
		public String storage;
		public String drug_description;
		public String drug_standard;
		public String precaution;
	}

	public static class ProductPicShowUrls implements Serializable {
		private static final long serialVersionUID = -2210866674515056624L;
		public List<String> ad;
		public List<String> shopwindow;
		public List<String> thumbnail;
		public List<String> product;
	}

	public static class ProductPack implements Serializable {
		private static final long serialVersionUID = 2691006041974966755L;
		public int product_id;
		public int product_pack_id;
		public ProductPackSale sale;
		public boolean in_cart;
		public boolean in_prescription_cart;
	}

	public static class ProductPackSale implements Serializable {
		private static final long serialVersionUID = 5960362218073077751L;
		public int credits;
		public int stocks;
		public String pack;
		public boolean stock_risking;
		/**
		 * Kept as a String, as is Promotion.price, so any arithmetic on it needs parsing first;
		 * credits and stocks are plain ints.
		 */
		public String price;
		public Promotion promotion;

		public static class Promotion implements Serializable {
			private static final long serialVersionUID = 1429323807026644354L;
			public String price;
		}
	}
}
