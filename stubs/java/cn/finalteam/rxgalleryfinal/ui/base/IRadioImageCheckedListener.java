// Stand-in for RxGalleryFinal's IRadioImageCheckedListener (not served by any registry here).
package cn.finalteam.rxgalleryfinal.ui.base;

public interface IRadioImageCheckedListener {
    /** Called with the cropped picture, a java.io.File. */
    void cropAfter(Object t);

    boolean isActivityFinish();
}
