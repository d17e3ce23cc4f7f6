/*
 * Gson parses the cart reply into nested Serializable types: each CartItem carries its product,
 * its selected spec and that spec's optional promotion, and Payment carries the totals of the
 * picked items. toObject normalizes the list so that callers test only for null, never also for
 * size zero. Every field name must match its JSON key exactly, because nothing maps them
 * otherwise.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the carts/*.json requests: the whole cart after the change. Gson fills it by field
 * name, so each field is named as its JSON key.
 */
public class CartEntity implements Serializable {
    public int error;
    /** null when the cart is empty */
    public List<CartItem> list;
    public Payment payment;

    public static class Payment implements Serializable {
        /** total of the picked items, e.g. "128.50" */
        public String products;
        /** number of picked items */
        public int count;
    }

    public static class CartItem implements Serializable {
        public int cart_item_id;
        public int product_id;
        public int quantity;
        public boolean online;
        public boolean picked;
        public boolean has_alternatives;
        public String caption;
        public String pic;
        /** the product with all its packs, for choosing another spec */
        public MallParametersEntity.Product product;
        public SelectedSpec selected_spec;

        public int getQuantity() {
            return quantity;
        }
    }

    public static class SelectedSpec implements Serializable {
        public int product_spec_id;
        public int stocks;
        public String spec;
        public String price;
        /** null when the spec has no promotion */
        public Promotion promotion;

        public String getPrice() {
            return price;
        }
    }

    public static class Promotion implements Serializable {
        public String price;
    }

    public static CartEntity toObject(String json) {
        CartEntity entity = new Gson().fromJson(json, CartEntity.class);
        // The cart screen tells an empty cart by a null list.
        if (entity.list != null && entity.list.isEmpty()) {
            // A reply with an empty list and one with no list key now look the same; for example,
            // {"list":[]} ends with list == null.
            entity.list = null;
        }
        return entity;
    }
}
