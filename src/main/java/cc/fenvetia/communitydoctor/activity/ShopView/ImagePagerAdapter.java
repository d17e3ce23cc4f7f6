/*
 * Shows a caller-supplied list of ready-made views as ViewPager pages and opens ImagePagerActivity
 * when a page is tapped. The page count comes from the view list, not the URL list. The adapter's
 * create and identity methods rely on each page object being the view itself. A tap copies all
 * URLs and passes them, with the tapped position, to openImagePager.
 */
package cc.fenvetia.communitydoctor.activity.ShopView;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<String> imageUrls;
    private Context context;
    private ArrayList<View> imageViews;

    public ImagePagerAdapter(final Context context, final ArrayList<View> imageViews,
            final List<String> imageUrls) {
        this.imageViews = imageViews;
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public void destroyItem(final View container, final int position, final Object object) {

    }

    @Override
    public void finishUpdate(final View view) {

    }

    @Override
    public int getCount() {

        return imageViews.size();
    }

    /**
     * Adds the view for this position to the pager and returns that same view. If addView throws,
     * for example because the view already has a parent, the error is ignored and the view is
     * still returned and given its listener.
     */
    @Override
    public Object instantiateItem(final View view, final int position) {

        try {
            ((ViewPager) view).addView(imageViews.get(position));
        } catch (Exception e) {
        }

        imageViews.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Copies into an ArrayList so the list can go into an Intent extra as a
                // Serializable. Tapping the third page passes index 2 with every URL.
                ArrayList<String> imageUrlList = new ArrayList<String>();
                for (String imageUrl : imageUrls) {
                    imageUrlList.add(imageUrl);
                }
                openImagePager(position, imageUrlList);
            }
        });


        return imageViews.get(position);

    }

    /**
     * This works because instantiateItem returns the page view itself as its key object.
     */
    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(final View view) {

    }

    /**
     * Protected so a subclass can change what a tap does. The image_urls and image_index extras
     * carry the list and the starting position.
     */
    protected void openImagePager(final int index, final ArrayList<String> imageUrlList) {

        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", imageUrlList);
        intent.putExtra("image_index", index);
        context.startActivity(intent);
    }

}
