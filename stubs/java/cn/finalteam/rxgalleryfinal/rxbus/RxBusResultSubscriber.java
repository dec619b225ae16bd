// Stand-in for RxGalleryFinal's RxBusResultSubscriber (not served by any registry here): receives
// the result event of one gallery or camera pick.
package cn.finalteam.rxgalleryfinal.rxbus;

import android.util.Log;

public abstract class RxBusResultSubscriber<T> {

    protected abstract void onEvent(T t) throws Exception;

    /** Delivers an event to onEvent; an exception thrown there is logged. */
    public void onNext(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            Log.e("RxGalleryFinal", "onEvent failed", e);
        }
    }
}
