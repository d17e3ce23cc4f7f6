/*
 * Lets the user pick one video from the device media library and returns it to the caller.
 * onCreate reads every video's id, path and duration into three parallel lists, newest first. The
 * grid adapter renders from those lists, and a tap returns the path and the duration in seconds at
 * the same index.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.util.RecyclableDrawable;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.widget.RecyclingImageView;

import java.util.ArrayList;

/**
 * 选择视频：列出手机媒体库中的视频（缩略图和时长，新的在前），点选后以RESULT_OK返回路径path和时长dur（秒）
 */
public class ImageGridActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The three lists are filled together row by row, so one index refers to the same video in
     * each.
     */
    private final ArrayList<Long> ids = new ArrayList<>();
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<Integer> durations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        if (titleBar != null) {
            ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText("选择视频");
            titleBar.findViewById(R.id.iv_rightitle).setVisibility(View.GONE);
        }
        Cursor cursor = null;
        try {
            // Sorting by modification date descending puts the most recently changed videos first.
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                    null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes 0, 1 and 2 follow the projection order: _ID, DATA, DURATION.
                ids.add(cursor.getLong(0));
                paths.add(cursor.getString(1));
                durations.add(cursor.getInt(2));
            }
            cursor.close();
        }
        GridView gridView = findView(R.id.gridView);
        gridView.setEmptyView(findView(R.id.tv_empty));
        gridView.setAdapter(new VideoAdapter());
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // MediaStore durations are in milliseconds; integer division gives whole seconds, so 65432
        // becomes 65.
        setResult(RESULT_OK, new Intent().putExtra("path", paths.get(position)).putExtra("dur", durations.get(position) / 1000));
        finish();
    }

    private class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The MediaStore row id is used as the item id, which is also the key for the
            // thumbnail lookup.
            return ids.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_video_grid, parent, false);
            }
            // The thumbnail is fetched on every bind with no cache; a null result clears the image
            // rather than leaving a recycled view's old picture.
            Bitmap thumb = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), ids.get(position),
                    MediaStore.Video.Thumbnails.MINI_KIND, null);
            ((RecyclingImageView) convertView.findViewById(R.id.imageView))
                    .setImageDrawable(thumb == null ? null : new RecyclableDrawable(getResources(), thumb));
            ((TextView) convertView.findViewById(R.id.tv_duration))
                    .setText(DateUtils.formatElapsedTime(durations.get(position) / 1000));
            return convertView;
        }
    }
}
