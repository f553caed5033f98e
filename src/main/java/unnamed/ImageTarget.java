package unnamed;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives load callbacks. The Request stored by setRequest is the one returned by getRequest.
 */
public interface ImageTarget<R> extends StartStopDestroyListener {

    void onLoadCleared(Drawable placeholder);

    void onLoadStarted(Drawable placeholder);

    void onLoadFailed(Drawable errorDrawable);

    void onResourceReady(R resource, Transition<? super R> transition);

    void getSize(SizeReadyCallback cb);

    void removeCallback(SizeReadyCallback cb);

    void setRequest(Request request);

    Request getRequest();

}
