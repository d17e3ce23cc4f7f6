/*
 * Gson fills the product-detail reply: a Product with its Specs list, Info text fields,
 * introduction image URLs and recommendations. The two list fields start empty, so when their key
 * is absent callers can iterate without a null check. An explicit JSON null still replaces them
 * with null. Product, Specs, Promotion and Recommendations all stay Serializable, so the whole
 * object can travel in an Intent.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of products/show_product_detail.json. Gson fills it by field name, so each field is named
 * as its JSON key. Serializable, because it goes into an Intent for in-app sharing.
 */
public class DetailsEntity implements Serializable {
    public int error;
    public Product product;
    public Info info;
    /** 介绍图片，缺省为空列表 */
    public List<String> introduction = new ArrayList<String>();
    /**
     * The JSON key must be recommendationsList itself, since Gson matches this field by its exact
     * name.
     */
    public List<Recommendations> recommendationsList = new ArrayList<Recommendations>();

    public static class Product implements Serializable {
        public boolean online;
        public List<String> pics;
        public String caption;
        public String brief;
        /**
         * This is a String, while Specs.product_spec_id is an int, so matching the current spec
         * needs a conversion, e.g. "15" against 15.
         */
        public String current_spec_id;
        public List<Specs> specsList;

        public static class Specs implements Serializable {
            public int product_spec_id;
            public String spec;
            /** "12.00"; "" when the spec has no price */
            public String price;
            public String pic;
            public int stocks;
            public int credits;
            /** null when the spec has no promotion */
            public Promotion promotion;
        }
    }

    public static class Promotion implements Serializable {
        public String price;
        /**
         * Kept as a String, unlike Specs.credits, which is an int.
         */
        public String credits;
    }

    public static class Info implements Serializable {
        public String name, manufacturer, origin, spec, indication, usage, storage, ingredient,
                for_people, warranty, brand, drug_description, adverse_reaction, precaution,
                drug_standard, qs_number;
    }

    public static class Recommendations implements Serializable {
        public int product_id;
        public int product_spec_id;
        public String caption;
        public String pic;
        public String price;
        public Promotion promotion;
    }

    public static DetailsEntity toObject(String json) {
        return new Gson().fromJson(json, DetailsEntity.class);
    }
}
