// Stand-in for RxGalleryFinal's ImageLoaderType (not served by any registry here): the stand-in
// shows no image grid, so the loader choice has no effect.
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    FRESCO
}
