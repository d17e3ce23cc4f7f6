/*
 * Shows a full-screen pager of remote pictures whose URL list and start index come from the
 * intent. Each page is a fresh ImageView that Glide fills, showing a placeholder while loading,
 * and the pager removes it when it falls out of range. A text indicator shows the current page
 * number out of the total and updates on every page change.
 */
package cc.fenvetia.communitydoctor.activity.ShopView;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 商品大图：pages the pictures of "image_urls" (ArrayList of URLs), starting at "image_index".
 * Tapping a picture closes the screen.
 */
public class ImagePagerActivity extends BaseActivity {
    private List<String> urls;
    private TextView indicator;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        // Must be present, because the adapter and the indicator both call urls.size().
        urls = (List<String>) getIntent().getSerializableExtra("image_urls");
        int index = getIntent().getIntExtra("image_index", 0);
        indicator = (TextView) findViewById(R.id.indicator);
        HackyViewPager pager = (HackyViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                Glide.with(ImagePagerActivity.this).load(urls.get(position))
                        .placeholder(R.drawable.ad_shop_details).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // setCurrentItem reports no page change when the index is already current, such as 0, so
        // the indicator is also set directly.
        pager.setCurrentItem(index);
        showIndicator(index);
    }

    private void showIndicator(int position) {
        // Page numbers are shown from 1: position 2 of 5 pictures gives the arguments 3 and 5.
        indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.size()));
    }
}
