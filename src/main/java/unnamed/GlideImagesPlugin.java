/*
 * Plugs asynchronous Glide image loading into a text-rendering pipeline. It registers a drawable
 * provider and an image span factory. Before and after new text is set, it unschedules and
 * reschedules the TextView's drawables. GlideImageLoader keeps a map from each element to its
 * in-flight target: detachFrom starts a load and records the target, and attachTo removes the
 * target and cancels its request. Target callbacks deliver a result only while their entry is
 * still in the map, so a cancelled load cannot overwrite a newer one.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Plugin that loads the images shown in TextViews through Glide.
 */
public class GlideImagesPlugin extends BaseListenerAdapter {

    public final GlideImageLoader loader;

    public static GlideImagesPlugin create(ImageRequests imageRequests) {
        return new GlideImagesPlugin(imageRequests);
    }

    /**
     * Adapts a RequestManager to ImageRequests: loading uses the element's destination, and
     * clearing cancels the target through the same manager.
     */
    public static GlideImagesPlugin withRequestManager(final RequestManager requestManager) {
        return create(new ImageRequests() {
            @Override
            public GlideRequest<Drawable> loadImage(Element requestCreator) {
                return requestManager.load(requestCreator.getDestination());
            }

            @Override
            public void clearRequest(ImageTarget<?> target) {
                requestManager.clear(target);
            }
        });
    }

    public static GlideImagesPlugin withContext(Context context) {
        return withRequestManager(com.bumptech.glide.a.u(context));
    }


    public GlideImagesPlugin(ImageRequests imageRequests) {
        loader = new GlideImageLoader(imageRequests);
    }

    @Override
    public void configureRenderProps(RenderProps.Builder builder) {
        builder.setDrawableProvider(loader);
    }

    @Override
    public void configureSpanFactories(SpanFactories.Builder builder) {
        builder.setFactory(ImageNode.class, new ImageSpanFactory());
    }

    /**
     * Unscheduling before the text changes stops drawables of the outgoing text from driving
     * redraws of the view. setText then schedules the drawables of the new text.
     */
    @Override
    public void beforeSetText(TextView textView) {
        DrawableScheduler.unschedule(textView);
    }

    @Override
    public void setText(TextView textView, Spanned markdown) {
        DrawableScheduler.schedule(textView);
    }

    public interface ImageRequests {

        GlideRequest<Drawable> loadImage(Element requestCreator);

        void clearRequest(ImageTarget<?> target);
    }

    public static class GlideImageLoader extends DrawableProvider {

        /**
         * Holds one entry per element with a load in flight. The entry is removed by cancellation,
         * by failure or by success, whichever comes first.
         */
        public final Map<Element, ImageTarget<?>> pending;

        public final ImageRequests callbacks;

        public GlideImageLoader(ImageRequests callbacks) {
            this.pending = new HashMap<>(2);
            this.callbacks = callbacks;
        }

        @Override
        public void attachTo(Element requestCreator) {
            // drops the pending request of this element, if there is one
            final ImageTarget<?> target = pending.remove(requestCreator);
            if (target != null) {
                callbacks.clearRequest(target);
            }
        }

        @Override
        public void detachFrom(Element requestCreator) {
            // The target is registered before the load starts, so a callback that fires at once
            // still finds its entry.
            final DrawableTarget target = new DrawableTarget(requestCreator);
            pending.put(requestCreator, target);
            callbacks.loadImage(requestCreator).into(target);
        }

        /**
         * Always null, so this provider never supplies an icon.
         */
        @Override
        public Drawable getIcon(Element block) {
            return null;
        }


        public class DrawableTarget extends ImageTarget2<Drawable> {

            public final Element request;

            public DrawableTarget(Element request) {
                this.request = request;
            }

            /**
             * Not gated on the pending map: a placeholder is shown whenever the element is
             * attached and Glide supplies one.
             */
            @Override
            public void onLoadStarted(Drawable placeholder) {
                if (placeholder != null && request.isAttached()) {
                    DrawableUtils.applyIntrinsicBounds(placeholder);
                    request.setResult(placeholder);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The removal both checks that this load is still current and marks it finished.
                // When attachTo has already cancelled the load, nothing is applied.
                if (pending.remove(request) != null) {
                    if (errorDrawable != null && request.isAttached()) {
                        DrawableUtils.applyIntrinsicBounds(errorDrawable);
                        request.setResult(errorDrawable);
                    }
                }
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (pending.remove(request) != null) {
                    if (request.isAttached()) {
                        // Intrinsic bounds are set before the drawable is handed over, because the
                        // span relies on the drawable's bounds for its size.
                        DrawableUtils.applyIntrinsicBounds(resource);
                        request.setResult(resource);
                    }
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                if (request.isAttached()) {
                    request.clearResult();
                }
            }
        }
    }
}
