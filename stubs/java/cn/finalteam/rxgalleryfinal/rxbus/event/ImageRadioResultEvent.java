// Stand-in for RxGalleryFinal's ImageRadioResultEvent (not served by any registry here): the
// result of a single-image pick, the cropped JPEG file.
package cn.finalteam.rxgalleryfinal.rxbus.event;

import java.io.File;

public class ImageRadioResultEvent {
    private final File file;

    public ImageRadioResultEvent(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
