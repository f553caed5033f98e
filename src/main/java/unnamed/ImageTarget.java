package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Receives load callbacks. The Request3 stored by setRequest is the one returned by getRequest.
 */
public interface ImageTarget<R> extends LifecycleListener2 {

    void onLoadCleared(Drawable placeholder);

    void onLoadStarted(Drawable placeholder);

    void onLoadFailed(Drawable errorDrawable);

    void onResourceReady(R resource, TransitionEffect<? super R> transition);

    void getSize(SizeCallback cb);

    void removeCallback(SizeCallback cb);

    void setRequest(Request3 request);

    Request3 getRequest();

}
