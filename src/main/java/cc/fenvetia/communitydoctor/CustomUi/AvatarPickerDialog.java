/*
 * Offers two avatar sources and hands the choice to the host Activity. The camera button starts an
 * image capture intent that writes into a file from StorageHelper, and the gallery button starts
 * an image pick intent. Both are started with startActivityForResult on the context, so the host
 * must be an Activity and receives the result itself. After that, the host calls
 * handleActivityResult to close the dialog. The view comes from the overridden a(), and show only
 * forwards to h().
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.util.StorageHelper;

import java.io.File;

/**
 * description: 自定义Picker，用于选择头像来源
 */

public class AvatarPickerDialog extends cn.qqtheme.framework.b.a<View> {
    /**
     * Kept because the superclass constructor receives only the cast Activity, while the inflation
     * and both click handlers need this field.
     */
    private Context context;

    /**
     * Context must be an Activity, because it is cast here and used to start activities for
     * result.
     */
    public AvatarPickerDialog(Context context) {
        super((Activity) context);
        this.context = context;
    }

    /**
     * Builds the source picker view. Results reach the host Activity's onActivityResult with
     * request code 100 for the camera or 300 for the gallery.
     */
    @Override
    protected View a() {
        View view = View.inflate(context, R.layout.view_headicon, null);
        Button btn_fromtokenphoto = (Button) view.findViewById(R.id.btn_fromtokenphoto);
        Button btn_frompics = (Button) view.findViewById(R.id.btn_frompics);
        btn_fromtokenphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no usable storage the camera button does nothing. Otherwise the camera
                // writes into the file from getImageFile.
                if (StorageHelper.getInstance(context).isStorageAvailable()) {
                    File photo = StorageHelper.getInstance(context).getImageFile();
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT set, the camera app saves the full picture to that file
                    // instead of returning a thumbnail in the result Intent.
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                    ((Activity) context).startActivityForResult(camera, 100);
                }
            }
        });
        btn_frompics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用于选择本地图片
                Intent pics = new Intent(Intent.ACTION_PICK);
                // The MIME filter limits the pick to images. The chosen item comes back as the
                // result Intent's data under request code 300.
                pics.setType("image/*");
                StorageHelper.getInstance(context).getImageFile();
                ((Activity) context).startActivityForResult(pics, 300);
            }
        });
        return view;
    }

    public void show() {
        h();
    }

    /** 拍照或选图返回后关闭选择框 */
    public void handleActivityResult() {
        // dialog is a superclass field; when it is null, nothing is dismissed and the call is
        // harmless.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
