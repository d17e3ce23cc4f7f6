/*
 * Builds the scan tab, which has a central image plus history and shared-items entries. The
 * fragment registers itself as the click listener for all three views and dispatches on the
 * clicked view's id, starting the scan, history or my-shares activity.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.ScanFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.ScanView.HistoryActivity;
import cc.fenvetia.communitydoctor.activity.ScanView.ScanViewActivity;
import cc.fenvetia.communitydoctor.activity.ShareFriendView.MyShareActivity;

public class ScanCenterFragment extends Fragment implements View.OnClickListener{

    private View rootView;
    private ImageView centerImage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because initViews looks up its children from it, so
        // it must be assigned before initViews is called.
        rootView = inflater.inflate(R.layout.scancenter_fragment,container,false);
        initViews();
        return rootView;

    }

    private void initViews(){
        centerImage = (ImageView) rootView.findViewById(R.id.iv_scancenter);
        // The fragment itself listens for all three views; onClick tells them apart by id.
        centerImage.setOnClickListener(this);
        LinearLayout historyLayout = (LinearLayout) rootView.findViewById(R.id.lin_history);
        LinearLayout mySharesLayout = (LinearLayout) rootView.findViewById(R.id.lin_myshares);
        historyLayout.setOnClickListener(this);
        mySharesLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_scancenter:
                // setClass on an empty Intent targets the same kind of explicit component as the
                // constructor form used in the other two branches.
                Intent scanIntent = new Intent();
                scanIntent.setClass(getActivity(), ScanViewActivity.class);
                startActivity(scanIntent);
                break;
            case R.id.lin_history:
                Intent historyIntent = new Intent(getActivity(), HistoryActivity.class);
                startActivity(historyIntent);
                break;
            case R.id.lin_myshares:
                Intent mySharesIntent = new Intent(getActivity(), MyShareActivity.class);
                startActivity(mySharesIntent);
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }
}
