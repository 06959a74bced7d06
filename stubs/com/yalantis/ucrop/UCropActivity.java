// Stand-in for com.yalantis.ucrop.UCropActivity (uCrop, whose served 2.2.0 can't run here): a small
// crop screen built in code. It shows the source image and the crop it will make (the largest
// centred frame of the asked aspect ratio; the whole image for 0:0); "Crop" writes that part as a
// JPEG to the destination and returns RESULT_OK with it as uCrop does, a failure returns
// UCrop.RESULT_ERROR with the error, and back returns RESULT_CANCELED.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A crop screen built in code that crops to the largest centred frame of the asked ratio, or keeps
 * the whole image when no ratio was set; unlike uCrop's own screen, the user can't move, zoom or
 * rotate the image or pick a ratio, and can only confirm with Crop or leave with back.
 */
public class UCropActivity extends Activity {
    private static final int MAX_SIDE = 4096;

    private Uri source;
    private Uri destination;
    private float ratioX;
    private float ratioY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText(ratioX > 0 && ratioY > 0
                ? "Crop to " + format(ratioX) + ":" + format(ratioY)
                : "Crop (the image's own shape)");
        layout.addView(title);

        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try {
            preview.setImageBitmap(crop(decode()));
        } catch (IOException | RuntimeException e) {
            title.setText("The image can't be read: " + e.getMessage());
        }
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> onCrop());
        layout.addView(crop);
        setContentView(layout);
    }

    private void onCrop() {
        try {
            if (source == null || destination == null) {
                throw new IllegalArgumentException("Both input and output Uri must be specified");
            }
            Bitmap image = decode();
            Bitmap cropped = crop(image);
            try (OutputStream out = "file".equals(destination.getScheme())
                    ? new FileOutputStream(destination.getPath())
                    : getContentResolver().openOutputStream(destination)) {
                if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("cannot write " + destination);
                }
            }
            // Only the output Uri goes into the result, while uCrop's own result also carries the
            // crop's aspect ratio, its width and height and its offsets in the source image.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** The source image, scaled down by a power of two while a side is over MAX_SIDE. */
    private Bitmap decode() throws IOException {
        if (source == null) {
            throw new FileNotFoundException("No input Uri");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap image;
        try (InputStream in = open(source)) {
            image = BitmapFactory.decodeStream(in, null, options);
        }
        if (image == null) {
            throw new IOException("Not an image: " + source);
        }
        return image;
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }

    /** The largest centred part of the image with the asked ratio (the whole image for 0:0). */
    private Bitmap crop(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (ratioX <= 0 || ratioY <= 0) {
            return image;
        }
        float ratio = ratioX / ratioY;
        int cropWidth = width;
        int cropHeight = Math.round(width / ratio);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * ratio);
        }
        cropWidth = Math.max(1, Math.min(cropWidth, width));
        cropHeight = Math.max(1, Math.min(cropHeight, height));
        return Bitmap.createBitmap(image, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    private static String format(float value) {
        return value == Math.rint(value) ? Integer.toString((int) value) : Float.toString(value);
    }
}
