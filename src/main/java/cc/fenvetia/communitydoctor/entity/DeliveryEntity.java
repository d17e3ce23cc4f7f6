/*
 * Holds the address replies; which of delivery or deliveries is filled depends on the request, and
 * the other stays null. Every Delivery field, ids included, is a String, so Gson stores numeric
 * ids as text.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the user_addresses/*.json requests: get_addr gives deliveries, create_addr and
 * update_addr give the saved delivery. Gson fills it by field name.
 */
public class DeliveryEntity implements Serializable {
    public int error;
    public Delivery delivery;
    public List<Delivery> deliveries;

    public static class Delivery implements Serializable {
        public String delivery_id, name, phone, province, province_id, city, city_id, district,
                district_id, street;
    }

    public static DeliveryEntity toObject(String json) {
        return new Gson().fromJson(json, DeliveryEntity.class);
    }
}
