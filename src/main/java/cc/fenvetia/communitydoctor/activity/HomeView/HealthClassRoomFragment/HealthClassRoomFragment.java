/*
 * Shows a pull-up-to-load list of videos under a row of four text tabs. onCreateView inflates the
 * layout and passes it to initViews. initViews finds the list and tabs, sets the list's load
 * labels and listeners, tags each tab with its own integer, and fills the list with a fixed set of
 * entries through a VideoListAdapter. A tap on a tab reaches TabClickListener, which reads the tag
 * and recolours all four tabs so that exactly one has the selected colour. The tab fields and the
 * two colours are shared state, and initViews must set them before any tab can be clicked.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.HealthClassRoomFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment.VideoListAdapter;
import cc.fenvetia.communitydoctor.entity.VideoListEntity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class HealthClassRoomFragment extends Fragment {
    private TextView allOptionText;
    private TextView paediatricsText;
    private TextView gynaecologyText;
    private TextView internalMedicineText;
    /**
     * Unselected colour, taken from the all-options tab as the layout inflated it and then used
     * for all four tabs.
     */
    private int defaultTextColor;
    /**
     * Highlight colour for the chosen tab, parsed once in initViews and reused on every click.
     */
    private int selectedTextColor;

    private PullToRefreshListView videoListView;
    private VideoListAdapter adapter;
    private ArrayList<VideoListEntity> videoList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_class_room,container,false);
        initViews(view);
        return view;
    }

    /**
     * Must finish before any listener here fires, because every listener reads the fields set
     * here; onCreateView calls it once for each view it inflates.
     */
    void initViews(View view){
        videoListView = (PullToRefreshListView) view.findViewById(R.id.health_class_listview);
        allOptionText = (TextView) view.findViewById(R.id.health_class_alloption);
        paediatricsText = (TextView) view.findViewById(R.id.health_class_paediatrics);
        gynaecologyText = (TextView)view.findViewById(R.id.health_class_gynaecology);
        internalMedicineText = (TextView)view.findViewById(R.id.health_class_Internal_medicine);
        // 默认的文字颜色
        defaultTextColor = allOptionText.getCurrentTextColor();
        // 选中的颜色
        selectedTextColor = Color.parseColor("#87CEFA");

        // 设置下拉刷新模式
        videoListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // 下拉刷新加载文字说明
        videoListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        // Only the end loading layout gets labels, which matches the PULL_FROM_END mode set above;
        // the start layout keeps its default texts.
        videoListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        videoListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        videoListView.setOnRefreshListener(new RefreshListener());

        videoListView.setOnItemClickListener(new ItemClickListener());

        // These tags are the keys TabClickListener switches on, so a tag and its case must change
        // together; a tag with no matching case lands in default and nothing is recoloured.
        allOptionText.setTag(1000);
        paediatricsText.setTag(2000);
        gynaecologyText.setTag(3000);
        internalMedicineText.setTag(4000);
        // Each tab gets its own listener instance, but the instances hold no state of their own,
        // so all four behave the same.
        allOptionText.setOnClickListener(new TabClickListener());
        paediatricsText.setOnClickListener(new TabClickListener());
        gynaecologyText.setOnClickListener(new TabClickListener());
        internalMedicineText.setOnClickListener(new TabClickListener());

        final VideoListEntity entry1 = new VideoListEntity("aaa","bbb","ccc","ddd");
        final VideoListEntity entry2 = new VideoListEntity("aaa","bbb","ccc","ddd");
        final VideoListEntity entry3 = new VideoListEntity("aaa","bbb","ccc","ddd");
        final VideoListEntity entry4 = new VideoListEntity("aaa","bbb","ccc","ddd");
        final VideoListEntity entry5 = new VideoListEntity("aaa","bbb","ccc","ddd");
        final VideoListEntity entry6 = new VideoListEntity("aaa","bbb","ccc","ddd");
        VideoListEntity entry7 = new VideoListEntity("aaa","bbb","ccc","ddd");
        // An instance-initializer subclass of ArrayList adds the six entries above, so the adapter
        // starts with six rows.
        videoList = new ArrayList<VideoListEntity>(){
            {
                add(entry1);
                add(entry2);
                add(entry3);
                add(entry4);
                add(entry5);
                add(entry6);
            }
        };
        // 初始化列表数据
        adapter = new VideoListAdapter(getActivity(),videoList);
        videoListView.setAdapter(adapter);
    }

    /**
     * 下拉刷新监听器，监听下拉和上拉
     */
    class RefreshListener implements PullToRefreshBase.OnRefreshListener2 {

        @Override
        public void a(PullToRefreshBase refreshView) {
        }

        @Override
        public void b(PullToRefreshBase refreshView) {
        }
    }

    /**
     * Sets all four colours on every click instead of tracking the previously chosen tab, so the
     * highlight is right whatever was selected before; for example, tapping gynaecology (tag 3000)
     * gives it the selected colour and the other three the default.
     */
    class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Unboxes the tag set in initViews, so this listener should only be attached to views
            // whose tag is an Integer; a null or non-Integer tag throws here.
            switch ((int) v.getTag()) {
                case 1000:
                    allOptionText.setTextColor(selectedTextColor);
                    paediatricsText.setTextColor(defaultTextColor);
                    gynaecologyText.setTextColor(defaultTextColor);
                    internalMedicineText.setTextColor(defaultTextColor);
                    break;
                case 2000:
                    allOptionText.setTextColor(defaultTextColor);
                    paediatricsText.setTextColor(selectedTextColor);
                    gynaecologyText.setTextColor(defaultTextColor);
                    internalMedicineText.setTextColor(defaultTextColor);
                    break;
                case 3000:
                    allOptionText.setTextColor(defaultTextColor);
                    paediatricsText.setTextColor(defaultTextColor);
                    gynaecologyText.setTextColor(selectedTextColor);
                    internalMedicineText.setTextColor(defaultTextColor);
                    break;
                case 4000:
                    allOptionText.setTextColor(defaultTextColor);
                    paediatricsText.setTextColor(defaultTextColor);
                    gynaecologyText.setTextColor(defaultTextColor);
                    internalMedicineText.setTextColor(selectedTextColor);
                default:
                    break;
            }
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }

}
