/*
 * Lets a caller ask an implementor to refetch its data.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity.Fragment;

public interface Reloadable {
    void reload();
}
