// Stand-in for RxGalleryFinal (not served by any registry here): a small working replacement for
// picking one head image. openGallery/openCamera start PickImageActivity, which asks the system's
// own gallery or camera, shrinks the picture to cropMaxBitmapSize, saves it as a JPEG in
// MediaGridFragment's crop folder and hands the file to RxGalleryListener's radio listener and to
// the subscriber. There is no grid, multi-select or crop frame.
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

public class RxGalleryFinal {
    /** The pick PickImageActivity is serving; it clears this when done. */
    static RxGalleryFinal current;

    private final Context context;
    private int cropMaxBitmapSize;
    RxBusResultSubscriber<ImageRadioResultEvent> subscriber;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    /** Single images, picked one at a time and cut down, are all the stand-in does. */
    public RxGalleryFinal image() {
        return this;
    }

    public RxGalleryFinal radio() {
        return this;
    }

    public RxGalleryFinal crop() {
        return this;
    }

    /** Neither side of the saved picture exceeds this many pixels (0: no limit). */
    public RxGalleryFinal cropMaxBitmapSize(int size) {
        cropMaxBitmapSize = size;
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType type) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultSubscriber<ImageRadioResultEvent> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    public void openGallery() {
        open(false);
    }

    public void openCamera() {
        open(true);
    }

    private void open(boolean camera) {
        current = this;
        Intent intent = new Intent(context, PickImageActivity.class)
                .putExtra(PickImageActivity.EXTRA_CAMERA, camera)
                .putExtra(PickImageActivity.EXTRA_MAX_SIZE, cropMaxBitmapSize);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
