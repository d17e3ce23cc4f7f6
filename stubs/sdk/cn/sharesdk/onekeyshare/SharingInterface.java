// The app's own share dialog (a customised onekeyshare): the share targets as buttons; platform shares go through ShareSDK.
package cn.sharesdk.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import cc.fenvetia.communitydoctor.callback.ShareCallback;
import cc.fenvetia.communitydoctor.entity.DetailsEntity;
import cc.fenvetia.communitydoctor.entity.PanicbuyEntity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/** A platform button reports the finished share to the ShareCallback; the in-app button calls shareDialogOnClick. */
public class SharingInterface extends Dialog implements PlatformActionListener {
    private DialogOnClickListener dialogOnClickListener;
    private ShareCallback shareCallback;
    private final TextView title;

    public SharingInterface(Context context, int theme) {
        super(context, theme);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setText("分享到");
        title.setPadding(30, 30, 30, 30);
        box.addView(title);
        String[][] targets = {{Wechat.NAME, "微信好友"}, {WechatMoments.NAME, "微信朋友圈"}, {QQ.NAME, "QQ好友"},
                {QZone.NAME, "QQ空间"}, {"", "站内好友"}, {null, "取消"}};
        for (final String[] target : targets) {
            Button button = new Button(context);
            button.setText(target[1]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (target[0] == null) return;
                    if (target[0].isEmpty()) {
                        if (dialogOnClickListener != null) dialogOnClickListener.shareDialogOnClick();
                        return;
                    }
                    Platform platform = ShareSDK.getPlatform(target[0]);
                    platform.setPlatformActionListener(SharingInterface.this);
                    platform.share();
                }
            });
            box.addView(button);
        }
        setContentView(box);
    }

    public void setDialogOnClickListener(DialogOnClickListener listener) {
        dialogOnClickListener = listener;
    }

    public void setShareCompleteCallBack(ShareCallback callback) {
        shareCallback = callback;
    }

    /** The product shared; its name goes in the title (the ShareSDK stand-in carries no content). */
    public void setProductDetails(DetailsEntity details) {
        if (details != null && details.product != null) title.setText("分享：" + details.product.caption);
    }

    /** The promotion shared; its caption goes in the title. */
    public void setPromotionDetails(PanicbuyEntity details) {
        if (details != null) title.setText("分享：" + details.caption);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        if (shareCallback != null) shareCallback.onComplete(platform, action);
    }

    public interface DialogOnClickListener {
        void shareDialogOnClick();
    }
}
