// Part of the RxGalleryFinal stand-in (not served by any registry here): a window-less step that
// asks the system gallery (ACTION_GET_CONTENT) or camera (ACTION_IMAGE_CAPTURE, whose thumbnail
// comes back in the "data" extra), then shrinks, saves and delivers the picture and finishes.
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;
import cn.finalteam.rxgalleryfinal.ui.fragment.MediaGridFragment;

public class PickImageActivity extends Activity {
    static final String EXTRA_CAMERA = "camera";
    static final String EXTRA_MAX_SIZE = "maxSize";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // recreated while the system picker is open; its result still comes here
        }
        Intent intent;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Log.e("RxGalleryFinal", "no app for " + intent.getAction(), e);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        RxGalleryFinal pick = RxGalleryFinal.current;
        RxGalleryFinal.current = null;
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            try {
                File file = save(load(data, getIntent().getIntExtra(EXTRA_MAX_SIZE, 0)));
                IRadioImageCheckedListener listener =
                        RxGalleryListener.getInstance().getRadioImageCheckedListener();
                if (listener != null) {
                    listener.cropAfter(file);
                }
                if (pick != null && pick.subscriber != null) {
                    pick.subscriber.onNext(new ImageRadioResultEvent(file));
                }
            } catch (IOException e) {
                Log.e("RxGalleryFinal", "picture not saved", e);
            }
        }
        finish();
    }

    /** Reads the picked picture, cut down so that neither side exceeds maxSize (0: no limit). */
    private Bitmap load(Intent data, int maxSize) throws IOException {
        Bitmap bitmap;
        Uri uri = data.getData();
        if (uri != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);
            // Halve while the longer side stays at least maxSize, to save memory for big photos.
            int longer = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (maxSize > 0 && longer / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = decode(uri, options);
        } else {
            bitmap = data.getParcelableExtra("data");
        }
        if (bitmap == null) {
            throw new IOException("no picture in " + data);
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSize > 0 && longer > maxSize) {
            float f = (float) maxSize / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * f)),
                    Math.max(1, Math.round(bitmap.getHeight() * f)), true);
        }
        return bitmap;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** Writes the bitmap as a JPEG into the crop folder (the cache folder if none was set). */
    private File save(Bitmap bitmap) throws IOException {
        File dir = MediaGridFragment.getImageStoreCropDir();
        if (dir == null) {
            dir = getCacheDir();
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }
}
