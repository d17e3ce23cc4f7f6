/*
 * Draws the scan overlay from the view's current size on every onDraw. drawViewfinder() moves the
 * scan line down 8 px and asks for a redraw.
 */
package cc.fenvetia.communitydoctor.activity.ScanView.CameraAndDecode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 盖在预览上的取景框：框外半透明遮罩、框的四角和一条扫描线；每次要新的一帧时扫描线下移一步
 */
public final class ViewfinderView extends View {
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF00CC66;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int laserOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Square frame, 3/5 of the shorter side and centred: for 1080×1920 the side is 648, left
        // 216, top 636, right 864 and bottom 1284.
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        int right = left + side;
        int bottom = top + side;
        paint.setColor(MASK_COLOR);
        // Four mask bands: full width above and below the frame, plus left and right of it between
        // top and bottom, so none overlap.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        // Each corner is two bars of length side/10, at least 4 px thick; for side 648 the bars
        // are 64 long and 8 thick.
        int corner = side / 10;
        int thick = Math.max(4, side / 80);
        canvas.drawRect(left, top, left + corner, top + thick, paint);
        canvas.drawRect(left, top, left + thick, top + corner, paint);
        canvas.drawRect(right - corner, top, right, top + thick, paint);
        canvas.drawRect(right - thick, top, right, top + corner, paint);
        canvas.drawRect(left, bottom - thick, left + corner, bottom, paint);
        canvas.drawRect(left, bottom - corner, left + thick, bottom, paint);
        canvas.drawRect(right - corner, bottom - thick, right, bottom, paint);
        canvas.drawRect(right - thick, bottom - corner, right, bottom, paint);
        // Guards the modulo before the view has a size. The line wraps to the top every side/8
        // calls, e.g. every 81 calls for side 648, and is thick/2+1 px tall.
        if (side > 0) {
            int laser = top + laserOffset % side;
            canvas.drawRect(left + thick, laser, right - thick, laser + thick / 2 + 1, paint);
        }
    }

    /** 解码器每要一帧调用一次 */
    public void drawViewfinder() {
        laserOffset += 8;
        invalidate();
    }
}
