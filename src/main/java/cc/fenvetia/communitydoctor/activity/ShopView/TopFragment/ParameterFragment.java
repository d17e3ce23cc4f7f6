/*
 * Shows a product's parameter sheet: for each text field of the entity's info part, the matching
 * row is either filled or hidden. The entity comes in through the constructor, is stored in the
 * arguments and is read back in onCreate; onCreateView then inflates the layout, initViews looks
 * up every row and text view, and bindDetails fills them. A callback field holds the same binding
 * for a server response: it replaces details with the parsed entity and fills the rows, or on
 * error code 100 opens HomeActivity with a conflict flag. Views are looked up before anything is
 * bound, so every path that writes to them needs onCreateView to have run first.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.TopFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.entity.DetailsEntity;

/**
 * The lint check is turned off so the entity can be passed through a constructor. The no-argument
 * constructor is for the system's re-creation, whose arguments give details back in onCreate.
 */
@SuppressLint("ValidFragment")
public class ParameterFragment extends Fragment{
	
	/**
	 * Set only by the inflation in onCreateView; initViews finds all rows and texts inside it, so
	 * it must not run before this is assigned.
	 */
	private View rootView;
	//商品详情数据实体类
	private DetailsEntity details;
	//产品参数
	private LinearLayout nameLayout, manufacturerLayout, originLayout, specLayout, indicationLayout, usageLayout, 
						 ingredientLayout, forPeopleLayout, warrantyLayout, storageLayout, brandLayout, drugDescriptionLayout,
						 precautionLayout, adverseReactionLayout, standardLayout, qsNumberLayout;
	/**
	 * Each TextView sits inside the LinearLayout row of the same prefix; a row is hidden as a
	 * whole when its value is missing, so the label and the text disappear together.
	 */
	private TextView nameText, manufacturerText, originText, specText, indicationText, usageText, 
		 			 ingredientText, forPeopleText, warrantyText, storageText, brandText, drugDescriptionText,
		 			 precautionText, adverseReactionText, standardText, qsNumberText;

	

	/**
	 * Stores the entity both in the field and in the arguments; the field is used if onCreate
	 * finds no arguments, otherwise onCreate overwrites it with the arguments' copy.
	 */
	public ParameterFragment(DetailsEntity details) {
		super();
		this.details = details;
		// Kept in the arguments too: the system re-creates a fragment with the no-argument
		// constructor and these arguments, and onCreate reads the entity back.
		Bundle arguments = new Bundle();
		// The key must match the one read in onCreate, or the re-created fragment gets null back
		// for details.
		arguments.putSerializable("details", details);
		setArguments(arguments);
	}

	/**
	 * With this constructor the field stays null until onCreate reads the arguments; if no
	 * arguments were set, details is still null in bindDetails and the first access to
	 * details.info throws a NullPointerException.
	 */
	public ParameterFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast relies on the value under "details" being a DetailsEntity, as the other
		// constructor stores it.
		if (getArguments() != null) details = (DetailsEntity) getArguments().getSerializable("details");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view itself;
		// container still supplies the layout parameters for the root.
		rootView = inflater.inflate(R.layout.parameter_item, container, false);
		
		// Must come before bindDetails, which writes to the fields this assigns; reversing the two
		// calls would hit null views.
		initViews();
		bindDetails();
		return rootView;
	}
	
	
	//显示产品参数
	private void bindDetails(){
		// Each field follows the same rule: null or an empty string hides the whole row, any other
		// text is shown as it stands. For example, a name of "" hides the name row, while "Vitamin
		// C" is set into the name text with the row left visible as the layout defines it.
		if(details.info.name == null){
			nameLayout.setVisibility(View.GONE);
		}else if(details.info.name.equals("")){
			nameLayout.setVisibility(View.GONE);
		}else{
			nameText.setText(details.info.name);
		}
		if(details.info.manufacturer == null){
			manufacturerLayout.setVisibility(View.GONE);
		}else if(details.info.manufacturer.equals("")){
			manufacturerLayout.setVisibility(View.GONE);
		}else{
			manufacturerText.setText(details.info.manufacturer);
		}
		if(details.info.origin == null){
			originLayout.setVisibility(View.GONE);
		}else if(details.info.origin.equals("")){
			originLayout.setVisibility(View.GONE);
		}else{
			originText.setText(details.info.origin);
		}
		if(details.info.spec == null){
			specLayout.setVisibility(View.GONE);
		}else if(details.info.spec.equals("")){
			specLayout.setVisibility(View.GONE);
		}else{
			specText.setText(details.info.spec);
		}
		if(details.info.indication == null){
			indicationLayout.setVisibility(View.GONE);
		}else if(details.info.indication.equals("")){
			indicationLayout.setVisibility(View.GONE);
		}else{
			indicationText.setText(details.info.indication);
		}
		if(details.info.usage == null){
			usageLayout.setVisibility(View.GONE);
		}else if(details.info.usage.equals("")){
			usageLayout.setVisibility(View.GONE);
		}else{
			usageText.setText(details.info.usage);
		}
		if(details.info.storage == null){
			storageLayout.setVisibility(View.GONE);
		}else if(details.info.storage.equals("")){
			storageLayout.setVisibility(View.GONE);
		}else{
			storageText.setText(details.info.storage);
		}
		if(details.info.ingredient == null){
			ingredientLayout.setVisibility(View.GONE);
		}else if(details.info.ingredient.equals("")){
			ingredientLayout.setVisibility(View.GONE);
		}else{
			ingredientText.setText(details.info.ingredient);
		}
		if(details.info.for_people == null){
			forPeopleLayout.setVisibility(View.GONE);
		}else if(details.info.for_people.equals("")){
			
		}else{
			forPeopleText.setText(details.info.for_people);
		}
		if(details.info.warranty == null){
			warrantyLayout.setVisibility(View.GONE);
		}else if(details.info.warranty.equals("")){
			warrantyLayout.setVisibility(View.GONE);
		}else{
			warrantyText.setText(details.info.warranty);
		}
		
		if(details.info.brand == null){
			brandLayout.setVisibility(View.GONE);
		}else if(details.info.brand.equals("")){
			brandLayout.setVisibility(View.GONE);
		}else{
			brandText.setText(details.info.brand);
		}
		if(details.info.drug_description == null){
			drugDescriptionLayout.setVisibility(View.GONE);
		}else if(details.info.drug_description.equals("")){
			drugDescriptionLayout.setVisibility(View.GONE);
		}else{
			drugDescriptionText.setText(details.info.drug_description);
		}
		if(details.info.adverse_reaction == null){
			adverseReactionLayout.setVisibility(View.GONE);
		}else if(details.info.adverse_reaction.equals("")){
			adverseReactionLayout.setVisibility(View.GONE);
		}else{
			adverseReactionText.setText(details.info.adverse_reaction);
		}
		if(details.info.precaution == null){
			precautionLayout.setVisibility(View.GONE);
		}else if(details.info.precaution.equals("")){
			precautionLayout.setVisibility(View.GONE);
		}else{
			precautionText.setText(details.info.precaution);
		}
		if(details.info.drug_standard == null){
			standardLayout.setVisibility(View.GONE);
		}else if(details.info.drug_standard.equals("")){
			standardLayout.setVisibility(View.GONE);
		}else{
			standardText.setText(details.info.drug_standard);
		}
		if(details.info.qs_number == null){
			qsNumberLayout.setVisibility(View.GONE);
		}else if(details.info.qs_number.equals("")){
			qsNumberLayout.setVisibility(View.GONE);
		}else{
			qsNumberText.setText(details.info.qs_number);
		}
	}
	
	
	//产品信息列表
	DoctorApi.ResultCallback detailsCallback = new DoctorApi.ResultCallback() {

		// Reached with the raw response text and a success flag; when success is false nothing
		// changes, so the rows keep whatever bindDetails or an earlier result put there.
		@Override
		public void onResult(String response, Boolean success) {
			if (success) {
				// The parsed entity replaces the one from the arguments, so later code in this
				// fragment sees the server's version.
				details =  DetailsEntity.toObject(response);
				
				// Error 0 means usable data; the field-by-field rule below is the same as in
				// bindDetails, a null or empty value hiding the row and any other value being
				// shown.
				if (details.error == 0) {
					if(details.info.name == null){
						nameLayout.setVisibility(View.GONE);
					}else if(details.info.name.equals("")){
						nameLayout.setVisibility(View.GONE);
					}else{
						nameText.setText(details.info.name);
					}
					if(details.info.manufacturer == null){
						manufacturerLayout.setVisibility(View.GONE);
					}else if(details.info.manufacturer.equals("")){
						manufacturerLayout.setVisibility(View.GONE);
					}else{
						manufacturerText.setText(details.info.manufacturer);
					}
					if(details.info.origin == null){
						originLayout.setVisibility(View.GONE);
					}else if(details.info.origin.equals("")){
						originLayout.setVisibility(View.GONE);
					}else{
						originText.setText(details.info.origin);
					}
					if(details.info.spec == null){
						specLayout.setVisibility(View.GONE);
					}else if(details.info.spec.equals("")){
						specLayout.setVisibility(View.GONE);
					}else{
						specText.setText(details.info.spec);
					}
					if(details.info.indication == null){
						indicationLayout.setVisibility(View.GONE);
					}else if(details.info.indication.equals("")){
						indicationLayout.setVisibility(View.GONE);
					}else{
						indicationText.setText(details.info.indication);
					}
					if(details.info.usage == null){
						usageLayout.setVisibility(View.GONE);
					}else if(details.info.usage.equals("")){
						usageLayout.setVisibility(View.GONE);
					}else{
						usageText.setText(details.info.usage);
					}
					if(details.info.storage == null){
						storageLayout.setVisibility(View.GONE);
					}else if(details.info.storage.equals("")){
						storageLayout.setVisibility(View.GONE);
					}else{
						storageText.setText(details.info.storage);
					}
					if(details.info.ingredient == null){
						ingredientLayout.setVisibility(View.GONE);
					}else if(details.info.ingredient.equals("")){
						ingredientLayout.setVisibility(View.GONE);
					}else{
						ingredientText.setText(details.info.ingredient);
					}
					if(details.info.for_people == null){
						forPeopleLayout.setVisibility(View.GONE);
					}else if(details.info.for_people.equals("")){
						
					}else{
						forPeopleText.setText(details.info.for_people);
					}
					if(details.info.warranty == null){
						warrantyLayout.setVisibility(View.GONE);
					}else if(details.info.warranty.equals("")){
						warrantyLayout.setVisibility(View.GONE);
					}else{
						warrantyText.setText(details.info.warranty);
					}
					
					if(details.info.brand == null){
						brandLayout.setVisibility(View.GONE);
					}else if(details.info.brand.equals("")){
						brandLayout.setVisibility(View.GONE);
					}else{
						brandText.setText(details.info.brand);
					}
					if(details.info.drug_description == null){
						drugDescriptionLayout.setVisibility(View.GONE);
					}else if(details.info.drug_description.equals("")){
						drugDescriptionLayout.setVisibility(View.GONE);
					}else{
						drugDescriptionText.setText(details.info.drug_description);
					}
					if(details.info.adverse_reaction == null){
						adverseReactionLayout.setVisibility(View.GONE);
					}else if(details.info.adverse_reaction.equals("")){
						adverseReactionLayout.setVisibility(View.GONE);
					}else{
						adverseReactionText.setText(details.info.adverse_reaction);
					}
					if(details.info.precaution == null){
						precautionLayout.setVisibility(View.GONE);
					}else if(details.info.precaution.equals("")){
						precautionLayout.setVisibility(View.GONE);
					}else{
						precautionText.setText(details.info.precaution);
					}
					if(details.info.drug_standard == null){
						standardLayout.setVisibility(View.GONE);
					}else if(details.info.drug_standard.equals("")){
						standardLayout.setVisibility(View.GONE);
					}else{
						standardText.setText(details.info.drug_standard);
					}
					if(details.info.qs_number == null){
						qsNumberLayout.setVisibility(View.GONE);
					}else if(details.info.qs_number.equals("")){
						qsNumberLayout.setVisibility(View.GONE);
					}else{
						qsNumberText.setText(details.info.qs_number);
					}
				} else if(details.error == 100){
					// Error 100 sends the user to HomeActivity with the "conflict" extra set to
					// true; any error code other than 0 or 100 leaves the screen as it was.
					// getActivity() must be non-null here, so the fragment has to still be
					// attached when this runs.
					Intent intent = new Intent(getActivity(), HomeActivity.class);
					intent.putExtra("conflict", true);
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Every id must exist in the parameter_item layout; a missing one leaves its field null and
	 * the matching branch in bindDetails throws when it touches that view.
	 */
	private void initViews(){
		nameLayout = (LinearLayout) rootView.findViewById(R.id.ll_name);
		nameText = (TextView) rootView.findViewById(R.id.tv_name);
		
		manufacturerLayout = (LinearLayout) rootView.findViewById(R.id.ll_manufacturer);
		manufacturerText = (TextView) rootView.findViewById(R.id.tv_manufacturer);

		originLayout = (LinearLayout) rootView.findViewById(R.id.ll_origin);
		originText = (TextView) rootView.findViewById(R.id.tv_origin);

		specLayout = (LinearLayout) rootView.findViewById(R.id.ll_spec);
		specText = (TextView) rootView.findViewById(R.id.tv_spec);

		indicationLayout = (LinearLayout) rootView.findViewById(R.id.ll_indication);
		indicationText = (TextView) rootView.findViewById(R.id.tv_indication);

		usageLayout = (LinearLayout) rootView.findViewById(R.id.ll_usage);
		usageText = (TextView) rootView.findViewById(R.id.tv_usage);

		ingredientLayout = (LinearLayout) rootView.findViewById(R.id.ll_ingredient);
		ingredientText = (TextView) rootView.findViewById(R.id.tv_ingredient);

		forPeopleLayout = (LinearLayout) rootView.findViewById(R.id.ll_for_people);
		forPeopleText = (TextView) rootView.findViewById(R.id.tv_for_people);

		warrantyLayout = (LinearLayout) rootView.findViewById(R.id.ll_warranty);
		warrantyText = (TextView) rootView.findViewById(R.id.tv_warranty);

		storageLayout = (LinearLayout) rootView.findViewById(R.id.ll_storage);
		storageText = (TextView) rootView.findViewById(R.id.tv_storage);

		brandLayout = (LinearLayout) rootView.findViewById(R.id.ll_brand);
		brandText = (TextView) rootView.findViewById(R.id.tv_brand);

		drugDescriptionLayout = (LinearLayout) rootView.findViewById(R.id.ll_drug_description);
		drugDescriptionText = (TextView) rootView.findViewById(R.id.tv_drug_description);
		
		precautionLayout = (LinearLayout) rootView.findViewById(R.id.ll_precaution);
		precautionText = (TextView) rootView.findViewById(R.id.tv_precaution);
		
		adverseReactionLayout = (LinearLayout) rootView.findViewById(R.id.ll_adverse_reaction);
		adverseReactionText = (TextView) rootView.findViewById(R.id.tv_adverse_reaction);
		
		standardLayout = (LinearLayout) rootView.findViewById(R.id.ll_standard);
		standardText = (TextView) rootView.findViewById(R.id.tv_standard);
		
		qsNumberLayout = (LinearLayout) rootView.findViewById(R.id.ll_qs_number);
		qsNumberText = (TextView) rootView.findViewById(R.id.tv_qs_number);
	}

	/**
	 * Adds nothing beyond the superclass behaviour.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		super.onDestroyView();
		// Dropping the reference lets the entity be collected with the fragment; a fragment
		// created again reads it back from the arguments in onCreate.
		if(details != null){
			details = null;
		}
	}
	
}
