/*
 * Home tab fragment that sends two requests for a logged-in user, using the user's private token:
 * one for the welcome data and one for the term dictionary. The welcome reply fills an image
 * banner, the star doctor list and the health tip. The dictionary reply is cached as raw text in
 * SharedPrefs. Both requests run when the view is created and again each time the fragment is
 * shown after being hidden, and the retry button repeats only the welcome request. The fragment is
 * also the banner's item adapter and reads the image URLs from the stored welcome reply.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.MainFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.MyListView;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.HomeView.AnchorContentActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.MainFragment.adapter.StarDoctorAdapter;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.entity.HomeWelcomeEntity;
import cc.fenvetia.communitydoctor.entity.KeyWordsEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;

public class MainFragment extends Fragment implements AdapterView.OnItemClickListener, BGABanner.Adapter {

    private BGABanner banner;
    private TextView healthTipText;
    private MyListView starDoctorList;
    private View rootView;
    private HomeWelcomeEntity welcome;
    private UserEntity user;
    private LinearLayout noNetLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // The user is read before either request is made. If no user is stored, neither request is
        // sent and the page keeps its layout defaults.
        user = SharedPrefs.getUser(getActivity().getApplicationContext());
        // The views must be found before loading starts, because the callbacks write to them.
        initViews();
        loadWelcome();
        loadKeyWords();
        return rootView;
    }

    private void loadWelcome() {
        if (user != null)
            DoctorApi.getInstance().welcome(getActivity(), user.user.private_token, welcomeCallback);
    }

    DoctorApi.ResultCallback welcomeCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String result, Boolean success) {
            // Error 0 fills the page. Error 100 opens HomeActivity with the "conflict" extra. Any
            // other error, or a failed request, shows the retry layout. An answer that arrives after
            // the fragment has left its activity is dropped.
            if (getActivity() == null) return;
            if (success) {
                HomeWelcomeEntity reply = HomeWelcomeEntity.toObject(result);
                if (reply.error == 0) {
                    // Only a reply with error 0 replaces welcome, so a failed reload leaves the
                    // earlier data in place for onItemClick and fillBannerItem.
                    welcome = reply;
                    noNetLayout.setVisibility(View.GONE);
                    SharedPrefs.putBoolean(getActivity().getApplicationContext(), "refresh_app", false);
                    // With one banner item or none, auto-play is off. With two or more, the banner
                    // advances at the interval set in initViews.
                    if (welcome.preminumsList.size() < 2) {
                        banner.setAutoPlayAble(false);
                    } else banner.setAutoPlayAble(true);
                    // welcome is assigned above before the adapter is set. This matters because
                    // fillBannerItem indexes welcome.preminumsList by banner position, and that is
                    // the same list passed here as data.
                    banner.setData(R.layout.item_image_pager, welcome.preminumsList, null);
                    banner.setAdapter(MainFragment.this);
                    banner.setOnItemClickListener(new BGABanner.OnItemClickListener() {
                        @Override
                        public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {
                            Intent intent = new Intent(getActivity(), AnchorContentActivity.class);
                            // The click reads welcome when it happens, so after a later reload it
                            // uses the newer list.
                            intent.putExtra("url", welcome.preminumsList.get(position).anchor);
                            getActivity().startActivity(intent);
                        }
                    });
                    // A new adapter is built on every successful load.
                    StarDoctorAdapter adapter = new StarDoctorAdapter(getContext(), welcome.starDoctorList);
                    starDoctorList.setAdapter(adapter);
                    healthTipText.setText(welcome.health_tip);
                } else if (reply.error == 100){
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("conflict", true);
                    startActivity(intent);
                } else {
                    noNetLayout.setVisibility(View.VISIBLE);
                }
            } else {
                noNetLayout.setVisibility(View.VISIBLE);
            }

        }
    };

    private void initViews() {
        banner = (BGABanner) rootView.findViewById(R.id.banner_main);
        noNetLayout = (LinearLayout) rootView.findViewById(R.id.nonet);
        Button button = (Button) rootView.findViewById(R.id.btn_renet);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadWelcome();
            }
        });
        // A page change takes 1000 ms, and auto-play advances every 3000 ms.
        banner.setPageChangeDuration(1000);
        banner.setAutoPlayInterval(3000);
        healthTipText = (TextView) rootView.findViewById(R.id.tv_healthknowledge);
        starDoctorList = (MyListView) rootView.findViewById(R.id.lv_stardoctor);
        starDoctorList.setOnItemClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment that is hidden and shown is not recreated, so both requests are repeated here
        // each time this fragment becomes visible again.
        if (hidden == false) {
            loadWelcome();
            loadKeyWords();
        }
    }

    DoctorApi.ResultCallback keyWordsCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String result, Boolean success) {
            if (success && getActivity() != null) {
                KeyWordsEntity entity = KeyWordsEntity.toObject(result);
                if (entity.error == 0) {
                    // The raw reply string is stored, not the parsed entity. A failed or non-zero
                    // reply leaves any earlier cached value in place.
                    SharedPrefs.putString(getActivity().getApplicationContext(), "keyWords_", result);
                }
            }
        }
    };

    private void loadKeyWords() {
        if (user != null)
            DoctorMappApi.getInstance().getTermDicts(getActivity(), user.user.private_token, keyWordsCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both callback fields and the stored reply. After this, onItemClick does nothing,
        // because it checks welcome for null.
        if (welcomeCallback != null)
            welcomeCallback = null;
        if (welcome != null)
            welcome = null;
        if (keyWordsCallback != null)
            keyWordsCallback = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks before the first successful load are ignored. The position indexes
        // welcome.starDoctorList, the list the adapter was built from.
        if (welcome != null) {
            Intent intent = new Intent(getContext(), StarDoctorActivity.class);
            intent.putExtra("appid", welcome.starDoctorList.get(position).app_id);
            startActivity(intent);
        }
    }

    @Override
    public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {
        // The banner item view is cast to ImageView, so the root view of item_image_pager has to
        // be an ImageView.
        Glide.with(getActivity()).load(welcome.preminumsList.get(position).url)
                .placeholder(R.drawable.ad_bg).into((ImageView) itemView);
    }

}
