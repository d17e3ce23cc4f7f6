/*
 * Builds JSON request bodies for remote endpoints covering app versions, delivery addresses,
 * shopping carts, orders, prescriptions, nutrition products, dosage instructions, administration
 * texts and credit sharing, and passes each one to the shared DoctorApi helper's enqueue method.
 * Every public operation follows the same path: fill a fresh org.json JSONObject from its
 * arguments under snake_case keys, turn that object into an OkHttp RequestBody typed with
 * DoctorApi.JSON_TYPE, then call enqueue with the context, a fixed endpoint URL and the caller's
 * callback. Model objects such as diagnoses, page slices, product packs and shares are first
 * serialized with Gson and re-parsed into JSONObjects, so they are embedded as nested objects
 * rather than as quoted strings. No method keeps per-call state; the only shared state is the
 * helper taken at construction and the lazily created instance.
 */
package cc.fenvetia.communitydoctor.api;

import android.content.Context;

import cc.fenvetia.communitydoctor.entity.nutritiousEntity.PageSlice;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.Diagnosis;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.ProductPackIn;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.SharedProductIn;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.SharedPromotionIn;

import com.google.gson.Gson;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless request builder: each method only assembles a body and hands it off, so calls may be
 * made in any order; any sequencing, such as checking out before creating an order, is up to
 * callers and the server.
 */
public class DoctorMappApi {
    /**
     * Assigned once in the constructor from DoctorApi.getInstance() and used by every request
     * method to send the built body.
     */
    private final DoctorApi helper;
    /**
     * Lazily created shared instance; stays null until the first getInstance call.
     */
    private static DoctorMappApi instance;

    /**
     * Returns the shared wrapper, creating it on first use; the constructor stays public, so
     * direct construction can still make further instances that use the same helper source.
     */
    public static DoctorMappApi getInstance() {
        // Fast path that skips locking once the instance exists.
        if (instance == null) {

            synchronized (DoctorMappApi.class) {
                // Checked again under the class lock so that two threads that both saw null before
                // locking create only one instance between them.
                if (instance == null) {
                    instance = new DoctorMappApi();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the helper from DoctorApi.getInstance(), so every wrapper instance sends through
     * whatever that call returns.
     */
    public DoctorMappApi() {
        helper = DoctorApi.getInstance();
    }

    /**
     * Asks for the newest app version for the given os string; for example os "android" with token
     * t gives the body {"private_token":"t","os":"android"}.
     */
    public void getLatestAppVersion(Context context, String privateToken, String os, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        // JSONObject.put with a String key throws JSONException only for a null key or a
        // non-finite number, which these fixed keys and string values do not produce; on Android's
        // org.json a null value removes the key, so null arguments are left out of the body rather
        // than sent as JSON null.
        try {
            body.put("private_token", privateToken);
            body.put("os", os);
        } catch (JSONException e) {
            // On a JSONException the trace is printed and execution falls through, so the request
            // is still sent with whatever keys were added before the failure; the same pattern
            // repeats in every method below.
            e.printStackTrace();
        }
        // toString gives the compact JSON text, which becomes the request body with the shared
        // JSON media type.
        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/app_versions/the_latest.json", requestBody, callback);
    }

    /**
     * Sends a new delivery address; the province, city and district ids go as strings exactly as
     * passed, with no check that they belong together.
     */
    public void createAddress(Context context, String privateToken, String name, String phone,
                              String provinceId, String cityId, String districtId, String street,
                              DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("name", name);
            body.put("phone", phone);
            body.put("province_id", provinceId);
            body.put("city_id", cityId);
            body.put("district_id", districtId);
            body.put("street", street);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        // The callback is passed straight through, so the caller learns the outcome only through
        // what the helper delivers to it.
        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/user_addresses/create_addr.json", requestBody, callback);

    }

    /**
     * Fetches the addresses for the token's owner; the token is the only field sent.
     */
    public void getAddresses(Context context, String privateToken, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/user_addresses/get_addr.json", requestBody, callback);

    }

    /**
     * Same fields as createAddress plus delivery_id, which selects the address to overwrite at the
     * update endpoint.
     */
    public void updateAddress(Context context, String privateToken, String deliveryId, String name,
                              String phone, String provinceId, String cityId, String districtId,
                              String street, DoctorApi.ResultCallback callback) {

        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("delivery_id", deliveryId);
            body.put("name", name);
            body.put("phone", phone);
            body.put("province_id", provinceId);
            body.put("city_id", cityId);
            body.put("district_id", districtId);
            body.put("street", street);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/user_addresses/update_addr.json", requestBody, callback);

    }

    /**
     * Removes one address picked by delivery_id.
     */
    public void deleteAddress(Context context, String privateToken, String deliveryId, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("delivery_id", deliveryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/user_addresses/delete_addr.json", requestBody, callback);
    }

    /**
     * Sets a cart line's quantity; both ints go out as JSON numbers, for example cart item 7 with
     * quantity 3 gives "cart_item_id":7,"quantity":3.
     */
    public void updateCartProduct(Context context, String privateToken, int cartItemId,
                                  int quantity, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("cart_item_id", cartItemId);
            body.put("quantity", quantity);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/carts/update_product.json", requestBody, callback);
    }

    /**
     * Deletes several cart lines in one request by sending their ids as a JSON array.
     */
    public void deleteCartProducts(Context context, String privateToken, int[] cartItemIds,
                                   DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            body.put("private_token", privateToken);
            // Copies each id in array order; an empty array sends "cart_item_ids":[], while a null
            // array throws NullPointerException here, which the JSONException handler does not
            // catch.
            for (int id :
                    cartItemIds) {
                array.put(id);
            }
            // The array is added after the loop, so it is attached with all ids already in it.
            body.put("cart_item_ids", array);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/carts/delete_products.json", requestBody, callback);
    }


    /**
     * Clears the whole cart; only the token is sent, so no item ids are involved.
     */
    public void deleteAllCartProducts(Context context, String privateToken, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/carts/delete_all.json", requestBody, callback);

    }

    /**
     * Adds a product by its spec id rather than by a cart line id, since no cart line exists yet.
     */
    public void addCartProduct(Context context, String privateToken, int productSpecId,
                               int quantity, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("product_spec_id", productSpecId);
            body.put("quantity", quantity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/carts/add_product.json", requestBody, callback);

    }

    /**
     * Lists the cart contents for the token.
     */
    public void getCartProducts(Context context, String privateToken, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/carts/all_products.json", requestBody, callback);
    }

    /**
     * Starts checkout for the whole cart; only the token is sent, so which lines are included is
     * decided from the cart on the far side, such as by the picked flags set through pickProduct.
     */
    public void checkoutCart(Context context, String privateToken, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/orders/checkout_cart.json", requestBody, callback);
    }

    /**
     * Checks out a single product spec and quantity directly, without a cart line id.
     */
    public void checkoutProduct(Context context, String privateToken, int productSpecId,
                                int quantity, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("product_spec_id", productSpecId);
            body.put("quantity", quantity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/orders/checkout_product.json", requestBody, callback);
    }

    /**
     * Re-requests checkout figures for an order; isCreditUsed is an int and goes as a JSON number,
     * so a value of 1 is sent as "is_credit_used":1 rather than true.
     */
    public void refreshCheckout(Context context, String privateToken, int isCreditUsed,
                                String orderId, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("is_credit_used", isCreditUsed);
            body.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/orders/refresh_checkout.json", requestBody, callback);
    }

    /**
     * Submits an order by the order_id from a checkout step together with the chosen pay_channel
     * string.
     */
    public void createOrder(Context context, String privateToken, String payChannel,
                            String orderId, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("pay_channel", payChannel);
            body.put("order_id", orderId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/orders/create_order.json", requestBody, callback);
    }

    /**
     * Lists orders filtered by the given order_state string, sent unchanged.
     */
    public void listOrders(Context context, String privateToken, String orderState, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("order_state", orderState);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/orders/list_orders.json", requestBody, callback);
    }

    /**
     * From here on, operations on an existing order name it by order_no, whereas the checkout and
     * create calls above use order_id.
     */
    public void getOrderDetail(Context context, String privateToken, String orderNo, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("order_no", orderNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/orders/detail_order.json", requestBody, callback);

    }

    /**
     * Requests payment for an existing order through the given pay channel.
     */
    public void payOrder(Context context, String privateToken, String orderNo, String payChannel,
                         DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("order_no", orderNo);
            body.put("pay_channel", payChannel);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/orders/pay_order.json", requestBody, callback);
    }

    /**
     * Sends the order_no to the confirm endpoint; the body shape is identical to cancelOrder and
     * deleteOrder, only the URL differs.
     */
    public void confirmOrder(Context context, String privateToken, String orderNo,
                             DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("order_no", orderNo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/orders/confirm_order.json", requestBody, callback);
    }


    /**
     * Same body as confirmOrder, sent to the cancel endpoint.
     */
    public void cancelOrder(Context context, String privateToken, String orderNo,
                            DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("order_no", orderNo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/orders/cancel_order.json", requestBody, callback);

    }

    /**
     * Same body as confirmOrder, sent to the delete endpoint.
     */
    public void deleteOrder(Context context, String privateToken, String orderNo, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("order_no", orderNo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/orders/delete_order.json", requestBody, callback);
    }

    /**
     * The only request here that carries no private_token; the body holds just the promotion id as
     * a number.
     */
    public void getPromotionProducts(Context context, int promotionId, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("promotion_id", promotionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/products/get_promotion_product_list.json", requestBody, callback);
    }

    /**
     * Looks up shipping information for an order by its order_no.
     */
    public void checkExpress(Context context, String privateToken, String orderNo,
                             DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("order_no", orderNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/orders/check_express.json", requestBody, callback);
    }

    /**
     * Lists prescription histories for the given app id.
     */
    public void getAllPrescriptionHistories(Context context, String privateToken, String appId,
                                            DoctorApi.ResultCallback callback) {
        RequestBody requestBody;

        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("app_id", appId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/prescription_histories/all.json", requestBody, callback);
    }

    /**
     * Erases one history entry; its id is an int and goes as a JSON number, unlike
     * indicatePrescription, which sends the same key as a string.
     */
    public void erasePrescriptionHistory(Context context, String privateToken, String appId,
                                         int id, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;

        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("prescription_history_id", id);
            body.put("app_id", appId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/prescription_histories/erase.json", requestBody, callback);
    }

    /**
     * Starts a new prescription for the patient named by app_id_patient; note the argument order
     * puts the patient id before the token, unlike most methods here.
     */
    public void createNewPrescription(Context context, String appIdPatient, String privateToken,
                                      DoctorApi.ResultCallback callback) {
        RequestBody requestBody;

        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("app_id_patient", appIdPatient);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/prescriptions/brand_new.json", requestBody, callback);

    }

    /**
     * Resets an existing prescription, naming both the prescription and the patient.
     */
    public void resetPrescription(Context context, String privateToken, String prescriptionId, String appIdPatient,
                                  DoctorApi.ResultCallback callback) {
        RequestBody requestBody;

        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("prescription_id", prescriptionId);
            body.put("app_id_patient", appIdPatient);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/prescriptions/reset.json", requestBody, callback);
    }

    /**
     * Wraps the diagnosis and prescription id in a nested "prescription" object beside the
     * top-level token.
     */
    public void addPrescription(Context context, String privateToken, Diagnosis diagnosis, String prescriptionId,
                                DoctorApi.ResultCallback callback) {
        RequestBody requestBody;

        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            // The inner object is filled before it is attached, so a failure while building it
            // leaves "prescription" out while "private_token" is already set.
            JSONObject prescription = new JSONObject();
            Gson gson = new Gson();
            // Gson output is parsed back into a JSONObject so the diagnosis nests as an object; a
            // null diagnosis serializes to the text null, whose parse throws JSONException and
            // sends the body without "prescription".
            prescription.put("diagnosis", new JSONObject(gson.toJson(diagnosis)));
            prescription.put("prescription_id", prescriptionId);
            body.put("prescription", prescription);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/prescriptions/add.json", requestBody, callback);
    }

    /**
     * Same nested prescription object as addPrescription, plus app_id_patient at the top level,
     * sent to the send-now endpoint instead of the add endpoint.
     */
    public void sendPrescriptionNow(Context context, String privateToken, Diagnosis diagnosis,
                                    String prescriptionId, String appIdPatient,
                                    DoctorApi.ResultCallback callback) {
        RequestBody requestBody;

        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("app_id_patient", appIdPatient);
            JSONObject prescription = new JSONObject();
            Gson gson = new Gson();
            // Same Gson round trip as in addPrescription, with the same result when the diagnosis
            // is null.
            prescription.put("diagnosis", new JSONObject(gson.toJson(diagnosis)));
            prescription.put("prescription_id", prescriptionId);
            body.put("prescription", prescription);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/prescriptions/send_now.json", requestBody, callback);

    }

    /**
     * Lists nutrition products for a prescription cart, optionally paged by pageSlice.
     */
    public void getNutritions(Context context, String privateToken, PageSlice pageSlice,
                              String prescriptionCartId, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;

        JSONObject body = new JSONObject();

        Gson gson = new Gson();
        try {
            body.put("private_token", privateToken);
            body.put("prescription_cart_id", prescriptionCartId);

            // A null pageSlice is sent as an empty string under "page_slice" instead of being
            // omitted, so the key is present in both branches.
            if (pageSlice != null) {
                // The Gson round trip makes the slice a nested object; for example a non-null
                // slice becomes "page_slice":{...} with its fields, not a quoted string.
                body.put("page_slice", new JSONObject(gson.toJson(pageSlice)));
            }
            else {
                body.put("page_slice", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/nutritions/all.json", requestBody, callback);
    }

    /**
     * Sends a product pack for a prescription cart; the pack is embedded with the same Gson round
     * trip as other model objects.
     */
    public void adjustNutritionInCart(Context context, String privateToken, String prescriptionCartId,
                                      ProductPackIn productPack, DoctorApi.ResultCallback callback) {

        RequestBody requestBody;

        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("prescription_cart_id", prescriptionCartId);
            Gson gson = new Gson();
            // A null productPack makes this parse throw JSONException, so the body goes out with
            // only the token and cart id.
            body.put("product_pack", new JSONObject(gson.toJson(productPack)));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/nutritions/adjust_in_cart.json", requestBody, callback);


    }

    /**
     * Searches nutrition products by the free-text term within the given prescription cart.
     */
    public void searchNutritions(Context context, String privateToken, String term,
                                 String prescriptionCartId, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;

        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("prescription_cart_id", prescriptionCartId);
            body.put("term", term);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/nutritions/search.json", requestBody, callback);
    }

    /**
     * Lists the cart entries that belong to one prescription.
     */
    public void getPrescriptionCarts(Context context, String privateToken,
                                     String prescriptionId, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;

        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("prescription_id", prescriptionId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/prescription_carts/all.json", requestBody, callback);

    }


    /**
     * Removes one cart item from a prescription; the cart item id is a String here, while the
     * shopping-cart methods use int ids under a different key.
     */
    public void erasePrescriptionCartItem(Context context, String privateToken, String prescriptionId,
                                          String cartItemId, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;

        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("prescription_cart_item_id", cartItemId);
            body.put("prescription_id", prescriptionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/prescription_carts/erase.json", requestBody, callback);
    }

    /**
     * Replaces a prescription cart item's product pack, naming both the prescription and the item.
     */
    public void adjustPrescriptionCartItem(Context context, String privateToken, String prescriptionId,
                                           String cartItemId, ProductPackIn productPack,
                                           DoctorApi.ResultCallback callback) {
        RequestBody requestBody;

        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("prescription_id", prescriptionId);
            body.put("prescription_cart_item_id", cartItemId);
            Gson gson = new Gson();
            // A null productPack throws here, after the three id fields were already added, so
            // they are still sent.
            body.put("product_pack", new JSONObject(gson.toJson(productPack)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/prescription_carts/adjust.json", requestBody, callback);
    }

    /**
     * Asks for a new dosage-and-administration record tied to one prescription cart item.
     */
    public void createDosageAndAdmin(Context context, String privateToken, String prescriptionCartItemId,
                                     DoctorApi.ResultCallback callback) {
        RequestBody requestBody;

        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("prescription_cart_item_id", prescriptionCartItemId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/dosage_and_admins/brand_new.json", requestBody, callback);
    }

    /**
     * Marks one cart line as picked or not; the boolean goes as JSON true or false.
     */
    public void pickProduct(Context context, String privateToken, int cartItemId, boolean picked,
                            DoctorApi.ResultCallback callback) {
        RequestBody requestBody;

        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("cart_item_id", cartItemId);
            body.put("picked", picked);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());
        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/carts/pick_product.json", requestBody, callback);
    }

    /**
     * Applies the same picked flag to every cart line in one request.
     */
    public void pickAllProducts(Context context, String privateToken, boolean picked,
                                DoctorApi.ResultCallback callback) {
        RequestBody requestBody;

        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("picked", picked);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());
        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/carts/pick_all_products.json", requestBody, callback);
    }

    /**
     * Uses the same update endpoint as updateCartProduct but also sends product_spec_id, so a
     * line's spec can change together with its quantity.
     */
    public void updateCartProductWithSpec(Context context, String privateToken, int cartItemId,
                                          int productSpecId, int quantity, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();
        try {
            body.put("private_token", privateToken);
            body.put("cart_item_id", cartItemId);
            body.put("product_spec_id", productSpecId);
            body.put("quantity", quantity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());
        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/carts/update_product.json", requestBody, callback);
    }

    /**
     * Builds the dosage fields in a separate object nested under "drug_d_and_a", while the token
     * stays at the top level.
     */
    public void addDosageAndAdmin(Context context, String privateToken, String prescriptionCartItemId,
                                  String nutritionDosageUnitId, String administrationTextId,
                                  String times, String quantity, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();
        JSONObject drugDa = new JSONObject();
        try {
            body.put("private_token", privateToken);
            drugDa.put("prescription_cart_item_id", prescriptionCartItemId);
            drugDa.put("nutrition_dosage_unit_id", nutritionDosageUnitId);
            drugDa.put("administration_text_id", administrationTextId);
            // times and quantity are Strings, so they go as JSON strings, for example "2" rather
            // than 2; the nested object is attached only after all five fields are set.
            drugDa.put("times", times);
            drugDa.put("quantity", quantity);
            body.put("drug_d_and_a", drugDa);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/dosage_and_admins/add.json", requestBody, callback);
    }

    /**
     * Adds a new administration text with the given content.
     */
    public void addAdminText(Context context, String privateToken, String content, DoctorApi.ResultCallback callback) {

        RequestBody requestBody;
        JSONObject body = new JSONObject();
        try {
            body.put("private_token", privateToken);
            body.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/admin_texts/add.json", requestBody, callback);
    }

    /**
     * Erases an administration text by its id, the same id that addDosageAndAdmin refers to.
     */
    public void eraseAdminText(Context context, String privateToken, String administrationTextId,
                               DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();
        try {
            body.put("private_token", privateToken);
            body.put("administration_text_id", administrationTextId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/admin_texts/erase.json", requestBody, callback);
    }

    /**
     * Links a prescription to a history entry; both ids are sent as strings.
     */
    public void indicatePrescription(Context context, String privateToken, String prescriptionId,
                                     String prescriptionHistoryId, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();
        try {
            body.put("private_token", privateToken);
            body.put("prescription_id", prescriptionId);
            body.put("prescription_history_id", prescriptionHistoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/prescriptions/indicate.json", requestBody, callback);

    }

    /**
     * Posts a share record for credits; the body carries at most one "share" object, and when both
     * arguments are null no "share" key is sent.
     */
    public void shareForCredits(Context context, String privateToken, SharedProductIn product,
                                SharedPromotionIn promotion, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();
        try {
            Gson gson = new Gson();
            body.put("private_token", privateToken);
            // The product is serialized through Gson and re-parsed so it nests as an object.
            if (product != null) {
                body.put("share", new JSONObject(gson.toJson(product)));
            }
            // a promotion share replaces a product share when both are given
            if (promotion != null) {
                body.put("share", new JSONObject(gson.toJson(promotion)));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/share_for_credits/brand_new.json", requestBody, callback);

    }

    /**
     * Requests a user name notification for the patient named by app_id_patient.
     */
    public void createUserNameNotification(Context context, String privateToken, String appIdPatient,
                                           DoctorApi.ResultCallback callback) {

        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("app_id_patient", appIdPatient);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/user_name_notifications/brand_new.json", requestBody, callback);
    }

    /**
     * Fetches all term dictionaries; only the token is sent.
     */
    public void getTermDicts(Context context, String privateToken, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/term_dicts/all.json", requestBody, callback);
    }

    /**
     * Checks out a prescription cart; prescriptionId is an int here and goes as a JSON number, so
     * 42 is sent as 42, while the other prescription calls send their ids as strings such as "42".
     */
    public void checkoutPrescriptionCart(Context context, String privateToken, int prescriptionId,
                                         DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("prescription_id", prescriptionId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/orders/checkout_prescription_cart.json", requestBody, callback);

    }

    /**
     * Same keys as createOrder, sent to the prescription order endpoint, so it completes a
     * checkout started by checkoutPrescriptionCart.
     */
    public void createPrescriptionOrder(Context context, String privateToken, String orderId,
                                        String payChannel, DoctorApi.ResultCallback callback) {
        RequestBody requestBody;
        JSONObject body = new JSONObject();

        try {
            body.put("private_token", privateToken);
            body.put("order_id", orderId);
            body.put("pay_channel", payChannel);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = RequestBody.create(DoctorApi.JSON_TYPE, body.toString());

        helper.enqueue(context, "https://api.clinic.example/doctor/mapp/v1/orders/create_prescription_order.json", requestBody, callback);

    }
}
