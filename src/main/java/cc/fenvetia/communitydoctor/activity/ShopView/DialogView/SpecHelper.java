/*
 * Static helpers that change SpecItem states in place and return the same list, plus a price
 * lookup by spec title. Apart from the target position in selectState, sold-out "2" items are left
 * unchanged.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.DialogView;

import cc.fenvetia.communitydoctor.activity.ShopView.ShopItem;

import java.util.List;

public class SpecHelper {

    /**
     * 重置商品规格选中状态
     */
    public static List<SpecItem> resetStates(List<SpecItem> items) {
        int size = items.size();
        for(int i=0 ; i< size ; i++){
            SpecItem item = items.get(i);
            if (!item.getState().equals("2")) {
                item.setState("1");
                items.set(i,item);
            }
        }
        return items;
    }

    public static String findPrice(List<ShopItem> items, String name) {
        String price = "";
        for(ShopItem item : items){
            // Scans the whole list, so the last matching title wins; with no match it returns "".
            price = item.getTitle().equals(name) ? item.getDescription() : price;
        }
        return price;
    }


    /**
     * 设置指定位置规格的状态，其余未售完的规格重置为可选
     */
    public static List<SpecItem> selectState(List<SpecItem> items, String selectState, int position) {
        int size = items.size();
        for(int i=0; i<size ; i++ ){
            SpecItem item = items.get(i);
            if (i==position) {
                // The target takes the given state even if sold out; BuyDialog calls this only for
                // cells in state "1".
                item.setState(selectState);
            }else {
                if (!item.getState().equals("2")) {
                    item.setState("1");
                }
            }
            items.set(i, item);
        }
        return items;
    }
}
