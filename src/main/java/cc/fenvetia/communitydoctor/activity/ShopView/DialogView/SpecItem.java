/*
 * Holds one grid cell's spec name and state string, which the adapter draws, SpecHelper rewrites
 * and the buy dialog checks on click.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.DialogView;

public class SpecItem {
    private String spec;//规格
    private String state;//状态0是选中返白，1是可选择局黑，2是已售完灰色

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
