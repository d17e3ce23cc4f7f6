/*
 * Mutable holder for one shop entry's number, title and description. Its fields are
 * package-private, so same-package code may set them without the setters; until set they stay 0
 * and null.
 */
package cc.fenvetia.communitydoctor.activity.ShopView;

public class ShopItem {

    int number;
    String title;
    String description;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
