/*
 * Shows a flow of usage tags with one selectable at a time. It also reserves a trailing slot as an
 * "add usage" button while there are fewer than 13 tags. setData normalises the list, adds that
 * slot, and calls populateTags. populateTags finds the initially selected tag and builds a
 * TagAdapter whose views keep selection in selectedPosition and selectedButton. Deleting a tag and
 * adding a new one are handed to the AddUsageListener.
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.dosagAndAdministrationsEntity.AdministrationTextItem;
import cc.fenvetia.communitydoctor.entity.nutritiousEntity.NutritionDAndA;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class MyTagFlowLayout extends RelativeLayout implements View.OnClickListener {

    private AddUsageListener addUsageListener;
    private List<AdministrationTextItem> tags;
    private TagFlowLayout tagFlowLayout;
    private LayoutInflater inflater;
    /**
     * Index of the highlighted tag. The value -1 means none. It can be set from outside or by
     * populateTags or a click.
     */
    private int selectedPosition = -1;
    /**
     * The button currently drawn as selected. A click resets its colour before the clicked button
     * takes its place.
     */
    private Button selectedButton;
    private Button clickedButton;
    private NutritionDAndA nutrition;
    private TagAdapter<AdministrationTextItem> tagAdapter;
    /**
     * True when the list had 13 or more tags, so no add slot was appended.
     */
    private boolean full;

    public void setSelectedPostion(int position) {
        this.selectedPosition = position;
    }

    public MyTagFlowLayout(Context context) {
        super(context);
        initView();
    }

    public MyTagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyTagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public TagFlowLayout getTagFlowLayout() {
        return tagFlowLayout;
    }

    public int getSelectedPositon() {
        return selectedPosition;
    }

    public void setAddUseageBtnListener(AddUsageListener listener) {
        this.addUsageListener = listener;
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.flowlayout_tag, this);
        inflater = LayoutInflater.from(getContext());

        // The flow layout is found once here and reused by every populateTags call.
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);

    }

    private void populateTags() {
        // Limits the library's own selection to one tag at a time.
        tagFlowLayout.setMaxSelectCount(1);

        if (nutrition != null) {
            for (AdministrationTextItem textItem : tags) {
                // Pre-selects the first tag whose id matches the nutrition entry. Without a match,
                // selectedPosition keeps its earlier value.
                if (nutrition.administration_text_id.equals(textItem.administration_text_id)) {
                    selectedPosition = tags.indexOf(textItem);
                    break;
                }
            }
        }

        tagAdapter = new TagAdapter<AdministrationTextItem>(tags) {
            @Override
            public View getView(FlowLayout parent, final int position, AdministrationTextItem s) {
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.item_tag_flowlayout,
                        tagFlowLayout, false);
                ImageView imageView = (ImageView) linearLayout.findViewById(R.id.iv_del_tag);
                Button itemButton = (Button) linearLayout.findViewById(R.id.tv_tag_name);

                // The delete icon appears only on tags marked recyclable.
                if (s.recyclable) {
                    imageView.setVisibility(VISIBLE);
                } else {
                    imageView.setVisibility(GONE);
                }
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (addUsageListener != null) {
                            // Reports the adapter position. Removing the tag and calling setData
                            // again is left to the listener.
                            addUsageListener.onDeleteClick(position);
                        }
                    }
                });

                // Restores the highlight when views are rebuilt, and records that button so a
                // later click can clear it.
                if (position == selectedPosition) {
                    itemButton.setSelected(true);
                    selectedButton = itemButton;
                    itemButton.setTextColor(getResources().getColor(R.color.white));
                }
                itemButton.setText(tags.get(position).content);
                itemButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickedButton = (Button) v;
                        // The clicked button is highlighted first. The previously selected one, if
                        // it is a different button, is then returned to grey.
                        selectedPosition = position;
                        selectButton(v);
                        if (selectedButton != null && selectedButton != clickedButton) {
                            selectedButton.setSelected(false);
                            selectedButton.setTextColor(getResources().getColor(R.color.grey_color3));
                        }
                        selectedButton = clickedButton;
                    }
                });
                // the last slot is the "add usage" button while the list is not full
                if (!full && position == tags.size() - 1) {
                    // The trailing entry appended by setData has its text blanked, gets the add
                    // icon, and has its selection click handler replaced by the add callback.
                    itemButton.setText("");
                    itemButton.setBackgroundResource(R.drawable.icon_add_usage);
                    imageView.setVisibility(GONE);
                    itemButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (addUsageListener != null) {
                                addUsageListener.onAddUsageClick();
                            }
                        }
                    });
                }

                return linearLayout;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);
    }

    private void selectButton(View view) {
        // A button that is already selected is left as it is.
        if (!view.isSelected()) {
            view.setSelected(true);
            ((TextView) view).setTextColor(getResources().getColor(R.color.white));

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            default:
                break;
        }

    }

    public void setData(List<AdministrationTextItem> mTagList, NutritionDAndA nutritionInfo) {
        // A null list becomes a new empty list. Otherwise the caller's own list is kept and may
        // grow below.
        if (mTagList == null) {
            tags = new ArrayList<>();
        } else {
            tags = mTagList;
        }
        // With fewer than 13 tags, one blank item is appended to serve as the add slot. For
        // example, 12 tags become 13 entries, and entry 12 is the add button. With 13 or more,
        // nothing is appended and full is true.
        if (tags.size() < 13) {
            tags.add(new AdministrationTextItem());
            full = false;
        } else {
            full = true;
        }
        nutrition = nutritionInfo;
        populateTags();
    }

    public void setData(List<AdministrationTextItem> mTagList) {
        setData(mTagList, null);
    }

    public interface AddUsageListener {
        void onAddUsageClick();

        void onDeleteClick(int position);
    }
}
