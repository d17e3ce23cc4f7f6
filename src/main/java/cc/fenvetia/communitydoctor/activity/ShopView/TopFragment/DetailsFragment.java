package cc.fenvetia.communitydoctor.activity.ShopView.TopFragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.ShopView.adapter.ImageAdapter;
import cc.fenvetia.communitydoctor.entity.DetailsEntity;

/**
 * The lint check is turned off so the entity can be passed through a constructor. When the system
 * recreates this fragment it calls only the no-argument constructor, and onCreate takes the
 * passed entity back from the arguments.
 */
@SuppressLint("ValidFragment")
public class DetailsFragment extends Fragment{
	
	private View rootView;
	//产品介绍列表
	private XinInnerListView listView;
	//回到顶部按钮
	private ImageView returnTopButton;
	//空白页
	private View blankView;
	
	//商品详情数据实体类
	private DetailsEntity details = new DetailsEntity();
	//产品列表配置器
	private ImageAdapter introAdapter;
	private boolean dataLoaded = false;

	
	private int mode = 0;
	
	public DetailsFragment() {
		super();
	}
	
	/**
	 * details and details.introduction must be non-null, because refreshList calls size() on the
	 * list.
	 */
	public DetailsFragment(DetailsEntity details) {
		super();
		this.details = details;
		// Kept in the arguments too: the system re-creates a fragment with the no-argument
		// constructor and these arguments, and onCreate reads the entity back.
		Bundle arguments = new Bundle();
		arguments.putSerializable("details", details);
		setArguments(arguments);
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
		
		// initViews must run before refreshList, which uses listView and blankView.
		initViews();
		refreshList();
		return rootView;
	}
	
	
	//刷新数据列表
	private void refreshList(){
		introAdapter = new ImageAdapter(getContext(), details.introduction);
		listView.setAdapter(introAdapter);
		// The adapter is set even when the list is empty. Only the visibility chooses between the
		// list and the blank page.
		if(details.introduction.size() == 0){
			listView.setVisibility(View.GONE);
			blankView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
		}
	}
	
	//初始化控件信息
	private void initViews(){
		listView = (XinInnerListView) rootView.findViewById(R.id.gv_recommendlist);
		//回到顶部按钮
		returnTopButton = (ImageView) rootView.findViewById(R.id.iv_return_top);
		listView.setImgeViewOnClickGoToFirst(returnTopButton);
		//空白页
		blankView = rootView.findViewById(R.id.blank_view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		super.onDestroyView();
		if(details != null){
			details = null;
		}
	}
	
}
