/*
 * Shows a promoter's profile by reusing the patient profile screen unchanged and exposing its
 * action button under a second name.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * PromoterInfoFragment--推广员详情页，与患者详情页显示相同的资料（头像、昵称、性别、年龄、地区）
 */
public class PromoterInfoFragment extends PatientInfoFragment {
    /**
     * Points to the same button object as the parent's actionButton; it is not a separate view.
     */
    protected Button okButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Read only after super.onCreateView returns, so it takes whatever button the parent has
        // set by then.
        okButton = actionButton;
        return rootView;
    }
}
