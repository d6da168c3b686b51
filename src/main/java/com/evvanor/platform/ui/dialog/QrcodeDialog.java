/*
 * Shows a payment QR code in a dialog, with text lines for the payment method and amount. The
 * constructor builds the whole view, so a caller only constructs the dialog and calls show(). The
 * bitmap comes from createQrcode: ZXing's QRCodeWriter returns a square bit matrix, and each
 * module is painted black or white into an ARGB bitmap. The close button only dismisses the
 * dialog.
 */
package com.evvanor.platform.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvanor.utils.ui.ResUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 扫码支付框：显示支付链接的二维码、支付方式和金额，关闭后由支付页决定去留
 */
public class QrcodeDialog extends Dialog {

    public QrcodeDialog(Activity activity, String codeUrl, String payType, String amount) {
        super(activity);
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features have to be requested before any content is set, so setContentView runs
        // last in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(
                ResUtils.getResId(activity, "layout", "dalvotor_qrcode_dialog"), null);
        TextView typeView = (TextView) view.findViewById(ResUtils.getResId(activity, "id", "dalvotor_qrcode_type"));
        typeView.setText("支付方式：" + payType);
        TextView amountView = (TextView) view.findViewById(ResUtils.getResId(activity, "id", "dalvotor_qrcode_amount"));
        amountView.setText("支付金额：" + amount + "元");

        ImageView imageView = (ImageView) view.findViewById(ResUtils.getResId(activity, "id", "dalvotor_qrcode_image"));
        // 二维码边长200dp
        int size = (int) (200 * activity.getResources().getDisplayMetrics().density);
        try {
            // If encoding fails, the image stays empty but the dialog still shows the type and
            // amount.
            imageView.setImageBitmap(createQrcode(codeUrl, size));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        view.findViewById(ResUtils.getResId(activity, "id", "dalvotor_qrcode_close"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        setContentView(view);
    }

    /**
     * 把内容画成黑白二维码
     */
    private static Bitmap createQrcode(String content, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        // Width and height are read back from the matrix, so the pixel array always matches what
        // the writer produced.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, so pixel (x, y) sits at y * width + x; for
                // example, x=3, y=2 on a 600-wide matrix is index 1203.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
