/*
 * Shows the shipping status of one order, whose number arrives as the "order_no" intent extra.
 * onCreate binds the views first, so orderNo and the layouts exist before loadLogistics sends the
 * checkExpress request with the user's private token. logisticsCallback then fills in the courier
 * name and tracking number, an optional first entry from trace.header, an optional latest entry
 * from trace.footer and a list of the traces in between. When the request fails it shows the
 * no-network layout instead. Pull-to-refresh and the retry button both rerun the same request, so
 * every result is rendered by that one callback.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.MyListView;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.adapter.LogisticsAdapter;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.MessageDialog;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.entity.LogisticsEntity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 物流信息查看
 */

public class LogisticsMessage extends BaseActivity {
    private MyListView logisticsListView;//物流消息的listview
    private TextView companyNameView;//物流公司名字
    private TextView logisticsNumberView;//物流单号
    private String  orderNo;//订单号
    private View topView;//物流消息界面顶部的view
    private TextView endTimeView;//物流最后一刻时间的TextView
    private TextView endDataView;//物流最后一刻日期的TextView
    private TextView endMessageView;//物流最后一刻的说明的TextView
    private ImageView endLogoView;//物流最后一刻的icon
    private TextView startTimeView;//物流初始一刻时间的TextView
    private TextView startDataView;//物流初始化一刻日期的TextView
    private TextView startMessageView;//物流初始化一刻的消息的TextView
    private ImageView startLogoView;//物流初始一刻的icon
    private LinearLayout endLayout;//物流底部的一层线性的Layout
    private LinearLayout startLayout;//物流初始的一层线性的Layout
    private LinearLayout entiretyLayout;//除了无网络以外的物流的整个layout
    private LinearLayout noNetLayout;//无网络的时候的显示的layout
    private LogisticsAdapter traceAdapter;//物流消息的adapter
    private LogisticsEntity logisticsEntity;//物流的实体类
    private PullToRefreshScrollView refreshScrollView;//全局的下拉列表



    /**
     * initViews must run before loadLogistics because it reads orderNo from the intent, and the
     * callback writes into the views it binds.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_message);

        initViews();
        loadLogistics();//加载商品物流的请求
        initTitleBar();
    }

    /**
     * Handles every checkExpress reply. The content layout stays hidden until a reply with error 0
     * arrives, and an error code other than 0, 9 or 10 changes nothing on screen.
     */
    DoctorApi.ResultCallback logisticsCallback = new DoctorApi.ResultCallback() {//物流查看的请求
        @Override
        public void onResult(String result, Boolean success) {
            if (success) {
                // The parsed entity replaces the one from any earlier request, such as a previous
                // pull-to-refresh.
                logisticsEntity = LogisticsEntity.toObject(result);

                if (logisticsEntity.error == 0) {
                    noNetLayout.setVisibility(View.GONE);
                    entiretyLayout.setVisibility(View.VISIBLE);
                    // A null company name or serial number leaves the text from the layout, or
                    // from an earlier reply, in place.
                    if (logisticsEntity.express.express_company_name != null) {
                        companyNameView.setText(logisticsEntity.express.express_company_name);
                    }
                    if (logisticsEntity.express.express_serial_number != null) {
                        logisticsNumberView.setText(logisticsEntity.express.express_serial_number);
                    }

                    // An empty header string means there is no first entry. header, footer, traces
                    // and the objects around them are read without null checks, so a reply with
                    // error 0 has to include them.
                    if (!logisticsEntity.trace.header.header.equals("")) {//有初始信息
                        // When there is a first entry but no intermediate traces, topView is
                        // hidden.
                        if (logisticsEntity.trace.traces.size() == 0) {
                            topView.setVisibility(View.GONE);
                        }
                        startLayout.setVisibility(View.VISIBLE);

                        // accept_time is parsed with the pattern that ends in milliseconds and a
                        // numeric zone, then formatted twice: once as a month-day label (MM月dd日)
                        // and once as 24-hour HH:mm. One timestamp therefore fills both the date
                        // view and the time view.
                        String startDate = CommonUtils.convertDateFormat(logisticsEntity.trace.header.accept_time
                                , "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "MM月dd日");
                        String startTime = CommonUtils.convertDateFormat(logisticsEntity.trace.header.accept_time
                                , "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "HH:mm");
                        startDataView.setText(startDate);
                        startTimeView.setText(startTime);
                        startLogoView.setImageResource(R.drawable.logistics_sipping);
                        startMessageView.setText(logisticsEntity.trace.header.header);
                    }

                    // An empty footer string means there is no latest entry, and endLayout keeps
                    // the visibility it already had.
                    if (!logisticsEntity.trace.footer.footer.equals("")) {//有最新的物流信息
                        endLayout.setVisibility(View.VISIBLE);

                        String endDate = CommonUtils.convertDateFormat(logisticsEntity.trace.footer.accept_time
                                , "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "MM月dd日");
                        String endTime = CommonUtils.convertDateFormat(logisticsEntity.trace.footer.accept_time
                                , "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "HH:mm");
                        endDataView.setText(endDate);
                        endTimeView.setText(endTime);
                        endLogoView.setBackgroundResource(R.drawable.logistics_current);
                        endMessageView.setText(logisticsEntity.trace.footer.footer);
                    }
                    // The adapter is replaced only when traces exist, so an empty list leaves
                    // whatever adapter an earlier reply set.
                    if (logisticsEntity.trace.traces.size() != 0) {
                        traceAdapter = new LogisticsAdapter(LogisticsMessage.this, logisticsEntity.trace.traces);
                        logisticsListView.setAdapter(traceAdapter);
                    }
                } else if (logisticsEntity.error == 9) {
                    entiretyLayout.setVisibility(View.GONE);
                    final MessageDialog dialog = new MessageDialog(LogisticsMessage.this);
                    dialog.setTitle("");
                    dialog.setMessage("该快递信息没有订阅成功,稍后再试～");
                    dialog.setOkVisibility(View.GONE);
                    dialog.setCancelVisibility(View.GONE);
                    dialog.setStateVisibility(View.VISIBLE);
                    dialog.setStateButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                } else if (logisticsEntity.error == 10) {
                    entiretyLayout.setVisibility(View.GONE);
                    final MessageDialog dialog = new MessageDialog(LogisticsMessage.this);
                    dialog.setTitle("");
                    dialog.setMessage("查看物流失败,请稍后再试～");
                    dialog.setOkVisibility(View.GONE);
                    dialog.setCancelVisibility(View.GONE);
                    dialog.setStateVisibility(View.VISIBLE);
                    dialog.setStateButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }
            } else {//无网络
                noNetLayout.setVisibility(View.VISIBLE);
                entiretyLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * userHolder is inherited from BaseActivity and must hold a user here. The token and orderNo
     * go to DoctorMappApi, and the result comes back through logisticsCallback.
     */
    private void loadLogistics() {
        DoctorMappApi.getInstance().checkExpress(this, userHolder.user.private_token, orderNo, logisticsCallback);
    }

    private void initViews() {
        orderNo = getIntent().getStringExtra("order_no");
        logisticsListView = (MyListView) findViewById(R.id.lv_logistics);
        companyNameView = (TextView) findViewById(R.id.tv_company_name);
        logisticsNumberView = (TextView) findViewById(R.id.tv_logistics_number);
        topView = findViewById(R.id.view_top);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        endDataView = (TextView) findViewById(R.id.tv_end_data);
        endLogoView = (ImageView) findViewById(R.id.end_logo);
        endMessageView = (TextView) findViewById(R.id.tv_end_message);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        startDataView = (TextView) findViewById(R.id.tv_start_data);
        startLogoView = (ImageView) findViewById(R.id.start_logo);
        startMessageView = (TextView) findViewById(R.id.tv_start_message);
        endLayout = (LinearLayout) findViewById(R.id.ll_end);
        startLayout = (LinearLayout) findViewById(R.id.ll_start);
        entiretyLayout = (LinearLayout) findViewById(R.id.ll_entirety);
        // Hidden until a successful reply, so no empty frame shows while the request is pending.
        entiretyLayout.setVisibility(View.GONE);
        noNetLayout = (LinearLayout) findViewById(R.id.nonet);
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_view);
        logisticsListView.setFocusable(false);
        // Pulling down reruns the request, and its result is rendered by logisticsCallback like
        // the first load.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadLogistics();
                refreshScrollView.j();
            }
        });
        ((Button)findViewById(R.id.btn_renet)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLogistics();
            }
        });
    }

    /**
     * Skipped when titleBar is null. Otherwise it sets the logistics title, hides the right-hand
     * view and makes the back area finish the activity.
     */
    private void initTitleBar() {
        if (titleBar != null) {
            ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText(R.string.logistics_tracking);
            ((TextView) titleBar.findViewById(R.id.iv_rightitle)).setVisibility(View.GONE);
            ((RelativeLayout) titleBar.findViewById(R.id.rl_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

}
