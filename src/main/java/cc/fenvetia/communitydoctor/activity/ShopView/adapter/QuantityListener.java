/*
 * Callback CartAdapter uses to request a new quantity for a row position.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.adapter;

public interface QuantityListener {
    void onIncrease(int position, int current);

    void onDecrease(int position, int current);
}
