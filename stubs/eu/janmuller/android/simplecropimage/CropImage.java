// Stand-in for simple-crop-image's CropImage (the library is not served): a small crop screen that crops the image at "image-path" to the aspectX:aspectY frame, writes it back to that path and returns RESULT_OK with "image-path".
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

    private static final String IMAGE_PATH = "image-path";

    private String imagePath;
    private Bitmap bitmap;
    private CropImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The R.java of this package is the library's, with numbers aapt does not give out in
        // this app, so the app's own R names the screen's layout and views.
        setContentView(com.fenlalin.R.layout.cropimage);

        // "scale" only acts with an outputX/outputY size, which the callers don't give.
        Intent intent = getIntent();
        imagePath = intent.getStringExtra(IMAGE_PATH);
        if (imagePath != null) {
            bitmap = BitmapFactory.decodeFile(imagePath);
        }
        if (bitmap == null) {
            Log.e("CropImage", "Cannot read the image at " + imagePath);
            finish();
            return;
        }
        imageView = (CropImageView) findViewById(com.fenlalin.R.id.image);
        imageView.setImage(bitmap, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));

        findViewById(com.fenlalin.R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(com.fenlalin.R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    /** Writes the framed part over the original file and returns its path. */
    private void saveCrop() {
        Rect r = imageView.getCropRect();
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        Bitmap.CompressFormat format = imagePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            OutputStream out = new FileOutputStream(imagePath);
            try {
                cropped.compress(format, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e("CropImage", "Cannot write the cropped image to " + imagePath, e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra(IMAGE_PATH, imagePath);
        setResult(RESULT_OK, result);
        finish();
    }
}
