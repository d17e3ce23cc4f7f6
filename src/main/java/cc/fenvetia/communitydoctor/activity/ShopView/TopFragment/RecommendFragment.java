package cc.fenvetia.communitydoctor.activity.ShopView.TopFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DetailsActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.adapter.FlashSaleAdapter;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.entity.DetailsEntity;

/**
 * The lint check is turned off so the entity can be passed through a constructor. The no-argument
 * constructor is for the system's re-creation, whose arguments give details back in onCreate.
 */
@SuppressLint("ValidFragment")
public class RecommendFragment extends Fragment{
	
	private View rootView;
	//产品列表
	private XinInnerListView recommendList;
	private ImageView returnTopButton;	
    //空白页
	private View blankView;
	//商品详情数据实体类
	private DetailsEntity details = new DetailsEntity();

	/**
	 * details and details.recommendationsList must be non-null, because refreshList and the item
	 * clicks read the list.
	 */
	public RecommendFragment(DetailsEntity details) {
		super();
		this.details = details;
		// Kept in the arguments too: the system re-creates a fragment with the no-argument
		// constructor and these arguments, and onCreate reads the entity back.
		Bundle arguments = new Bundle();
		arguments.putSerializable("details", details);
		setArguments(arguments);
	}

	public RecommendFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) details = (DetailsEntity) getArguments().getSerializable("details");
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.item, container, false);
		
		initViews();
		refreshList();
		return rootView;
	}
	
	
	//刷新数据列表
	private void refreshList(){
		
		// The adapter is set only for a non-empty list. An empty list shows the blank page and
		// gets no adapter.
		if(details.recommendationsList.size() != 0){
			recommendList.setVisibility(View.VISIBLE);
			recommendList.setAdapter(new FlashSaleAdapter(getContext(), details.recommendationsList));
			blankView.setVisibility(View.GONE);
		}else{
			recommendList.setVisibility(View.GONE);
			blankView.setVisibility(View.VISIBLE);
		}
	}
	
	//初始化控件信息
	private void initViews(){
		recommendList = (XinInnerListView) rootView.findViewById(R.id.gv_recommendlist);
		returnTopButton = (ImageView) rootView.findViewById(R.id.iv_return_top);
		blankView = rootView.findViewById(R.id.blank_view);
		
		recommendList.setImgeViewOnClickGoToFirst(returnTopButton);
		
		// position indexes details.recommendationsList directly, so the adapter must list items in
		// the same order. The click opens DetailsActivity with that item's product_id and
		// product_spec_id.
		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(getActivity(), DetailsActivity.class);
				intent.putExtra("product_id", details.recommendationsList.get(position).product_id);
				intent.putExtra("product_spec_id", details.recommendationsList.get(position).product_spec_id);
				startActivity(intent);
			}
		});
	}
	
	//推荐产品列表
	DoctorApi.ResultCallback detailsCallback = new DoctorApi.ResultCallback() {

		@Override
		public void onResult(String response, Boolean success) {
			if (success) {
				DetailsEntity result = DetailsEntity.toObject(response);
				
				if (result.error == 0) {
					// details changes only with the shown list, since item clicks read from it;
					// refreshList shows the list, or the blank page for an empty one.
					details = result;
					refreshList();
				} else if(result.error == 100){
					// Error 100 opens HomeActivity with "conflict" set to true. Other codes change
					// nothing.
					Intent intent = new Intent(getActivity(), HomeActivity.class);
					intent.putExtra("conflict", true);
					startActivity(intent);
				}
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		super.onDestroyView();
		if(detailsCallback != null){
			detailsCallback = null;
		}
		if(details != null){
			details = null;
		}
	}
	
}
