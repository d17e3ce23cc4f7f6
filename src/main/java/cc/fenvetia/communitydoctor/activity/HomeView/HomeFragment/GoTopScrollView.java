/*
 * A ScrollView that shows a go-to-top image once it is scrolled past a height threshold and
 * smoothly scrolls back to the top when that image is tapped. setImgeViewOnClickGoToFirst
 * registers the image and makes this view its click listener, and setScreenHeight replaces the
 * default threshold of 500 pixels.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

public class GoTopScrollView extends ScrollView implements View.OnClickListener {
    private int screenHeight = 500;
    private ImageView goTopImage;
    public GoTopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenHeight(int screenHeight){
        this.screenHeight = screenHeight;
    }

    public void setImgeViewOnClickGoToFirst(ImageView imageView){
        this.goTopImage = imageView;
        this.goTopImage.setOnClickListener(this);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A threshold of zero turns the toggling off; otherwise the image must already be
        // registered, because goTopImage is used without a null check. With a threshold of 500, an
        // offset of 501 shows the image and 500 hides it.
        if(screenHeight!=0){
            if(t>screenHeight){
                goTopImage.setVisibility(View.VISIBLE);
            }else{
                goTopImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        this.smoothScrollTo(0,0);
    }
}
