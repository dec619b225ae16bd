// Stand-in for RxGalleryFinal's MediaGridFragment (not served by any registry here): only its
// static folder settings. The stand-in writes cropped pictures into the crop folder; it keeps no
// full-size pictures, so it has no use for the image folder.
package cn.finalteam.rxgalleryfinal.ui.fragment;

import java.io.File;

public class MediaGridFragment {
    private static File imageStoreCropDir;

    public static void setImageStoreDir(File dir) {
    }

    public static void setImageStoreCropDir(File dir) {
        imageStoreCropDir = dir;
    }

    public static File getImageStoreCropDir() {
        return imageStoreCropDir;
    }
}
