/*
 * Dialog built in code that stacks a title, a QR code of `MyConfig.SHARE_URL` and the selectable
 * URL text. The code image is drawn pixel by pixel from a ZXing bit matrix.
 */
package quasabex.yixu.com.yizugong.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.utility.MyUtils;

/**
 * 分享下载地址的对话框：显示应用下载链接MyConfig.SHARE_URL的二维码和链接本身，点击外部关闭。
 */
public class QRcodeDialog extends Dialog {

    public QRcodeDialog(Context context) {
        super(context, R.style.myDialogTheme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = MyUtils.dip2px(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText("打开链接下载");
        title.setTextSize(17);
        TextView url = new TextView(context);
        url.setText(MyConfig.SHARE_URL);
        url.setTextIsSelectable(true);
        url.setPadding(0, padding, 0, 0);
        ImageView code = new ImageView(context);
        // 200 dp in pixels, used for both the encoded matrix and the bitmap, so each matrix cell
        // maps to one pixel.
        int size = MyUtils.dip2px(context, 200);
        // If encoding throws `WriterException`, the image view gets no bitmap and the dialog shows
        // only the two texts.
        try {
            BitMatrix matrix = new QRCodeWriter().encode(MyConfig.SHARE_URL, BarcodeFormat.QR_CODE, size, size);
            // `RGB_565` is enough, since only black and white are drawn.
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // `size`² calls; for example, 600 px (200 dp at density 3.0) gives 360,000
                    // `setPixel` calls on the thread building the dialog.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            code.setImageBitmap(bitmap);
        } catch (WriterException e) {
        }
        layout.addView(title);
        layout.addView(code);
        layout.addView(url);
        setContentView(layout);
        // Tapping outside the dialog closes it.
        setCanceledOnTouchOutside(true);
    }
}
