/*
 * Shared base for the person-detail fragments. onCreateView reads the friend record and app id
 * from the arguments, opens the invite-message DAO and loads the current user. It then returns
 * null, so each subclass inflates its own layout after calling super. acceptInvite runs the
 * invitation acceptance on a worker thread while a progress dialog holds the screen. It updates
 * the invite store and then finishes the hosting activity on the main thread, whether the
 * acceptance succeeds or fails.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.db.InviteMessageDao;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.domain.InviteMessage;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.entity.FriendsEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;

import com.hyphenate.chat.EMClient;

/**
 * BaseInfoFragmet--所有详情子fragment的基类
 *
 */
public class BaseInfoFragment extends Fragment {
    /**
     * Friend shown on the page, taken from the "friendInfo" argument; subclasses read its app_id
     * in their click handlers.
     */
    protected FriendsEntity.Friend friend;
    private UserEntity currentUser;
    protected String appId;
    /**
     * Created in onCreateView, so acceptInvite and the subclass click handlers rely on
     * onCreateView having run first.
     */
    protected InviteMessageDao inviteDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity sets a bundle on each fragment it adds; if a fragment is added
        // without arguments, this line throws a NullPointerException.
        friend = (FriendsEntity.Friend) getArguments().getSerializable("friendInfo");
        appId = getArguments().getString("appid");
        inviteDao = new InviteMessageDao(getContext().getApplicationContext());
        currentUser = SharedPrefs.getUser(getActivity().getApplicationContext());
        // Subclasses ignore this null and return their own inflated root view.
        return null;
    }

    /**
     * Accepts a pending friend invitation; expects a non-null message, which the callers look up
     * by the friend's app id.
     */
    protected void acceptInvite(final InviteMessage inviteMessage) {
        // Kept here: once the user has left the screen, getActivity() returns null.
        final Activity activity = getActivity();
        final ProgressDialog pd = new ProgressDialog(activity);
        String agreeing = getResources().getString(R.string.Are_agree_with);
        final String agreeFailed = getResources().getString(R.string.Agree_with_failure);
        pd.setMessage(agreeing);
        pd.setCanceledOnTouchOutside(false);
        // The dialog cannot be closed by touching outside it, so the user waits until the worker
        // posts back.
        pd.show();
        // Network and database work run off the main thread; all UI changes are posted back
        // through runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 调用sdk的同意方法
                    if (inviteMessage.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
                        // Only an invite still in the BEINVITEED state is sent to the server; for
                        // any other status this step is skipped and only the local records are
                        // cleaned up.
                        EMClient.getInstance().contactManager().acceptInvitation(inviteMessage.getFrom());
                    }

                    // 更新db
                    int count = inviteDao.getUnreadCount(inviteMessage.getInvitee());
                    // Lowers the invitee's unread counter by one but never below zero: a count of
                    // 3 becomes 2, and a count of 0 is left untouched.
                    if (count > 0) {
                        inviteDao.saveUnreadCount(count - 1, inviteMessage.getInvitee());
                    }
                    // Removes the invite record by sender name and again by its record id.
                    inviteDao.deleteMessage(inviteMessage.getFrom());
                    inviteDao.deleteMessageById(inviteMessage.getId());
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();

                            // RESULT_OK tells the caller that the invitation was accepted; the
                            // failure path finishes without setting a result.
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    });
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(activity, agreeFailed + e.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                            activity.finish();
                        }
                    });
                }
            }
        }).start();
    }
}
