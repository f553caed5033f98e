/*
 * Decodes camera preview frames on a background HandlerThread in a repeating loop. start5 creates
 * the thread and its handler, sets running and asks the camera for a frame. The camera answers
 * through cameraCallback, which posts the frame or a failure to the decode thread only while
 * running. The handler callback then runs decode, or asks for another frame. decode crops the
 * frame to framingRect, hands it to cameraManager, posts the outcome and possible result points to
 * resultHandler, and requests the next frame. stop clears running, drops queued messages and quits
 * the thread.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.client.android.R;

import java.util.List;

public class DecodeHandler {

    public static final String THREAD_NAME = "rm";
    public RequestResult cameraManager;
    public Handler handler;
    public HandlerThread decodeThread;

    public Rect framingRect;

    public boolean running = false;
    public final Object lock = new Object();

    public PreviewCamera camera;

    public Handler resultHandler;

    /**
     * Runs on the decode thread's looper. Decode messages carry a PreviewFrame in obj, and a
     * preview failure just asks for another frame. Every message, including unknown ids, is
     * reported as handled.
     */
    public final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int i = message.what;
            if (i == R.id.zxing_decode) {
                decode((PreviewFrame) message.obj);
            } else if (i == R.id.zxing_preview_failed) {
                requestPreview();
            }
            return true;
        }
    };

    // Frames from the camera are forwarded to the decode thread's handler while running.
    public final DecodeCallback cameraCallback = new DecodeCallback() {
        @Override
        public void onError(Exception e) {
            // Holding the lock here and in stop means no message is posted once stop has cleared
            // running and emptied the queue.
            synchronized (lock) {
                if (running) {
                    handler.obtainMessage(R.id.zxing_preview_failed).sendToTarget();
                }
            }
        }

        @Override
        public void onDecoded(PreviewFrame sourceData) {
            synchronized (lock) {
                if (running) {
                    handler.obtainMessage(R.id.zxing_decode, sourceData).sendToTarget();
                }
            }
        }
    };

    public static boolean isRunning(DecodeHandler decodeHandler) {
        return decodeHandler.running;
    }

    public static void triggerPreview(DecodeHandler decodeHandler) {
        decodeHandler.requestPreview();
    }

    public static void decodeFrame(DecodeHandler decodeHandler, PreviewFrame sourceData) {
        decodeHandler.decode(sourceData);
    }

    public static Handler getResultHandler(DecodeHandler decodeHandler) {
        return decodeHandler.handler;
    }

    public static Object getLock(DecodeHandler decodeHandler) {
        return decodeHandler.lock;
    }


    public DecodeHandler(PreviewCamera camera, RequestResult cameraManager, Handler resultHandler) {
        ThreadChecker.validateMainThread();
        this.camera = camera;
        this.cameraManager = cameraManager;
        this.resultHandler = resultHandler;
    }

    /**
     * With no framing rect, null is returned, so decode skips decoding and reports a failure.
     */
    public LuminanceSource createSource(PreviewFrame data) {
        Rect rect = this.framingRect;
        if (rect == null) {
            return null;
        }
        return data.createSource();
    }

    /**
     * Every path ends in requestPreview, so the capture/decode loop keeps going whether or not a
     * barcode was found.
     */
    public final void decode(PreviewFrame data) {
        long start = System.currentTimeMillis();
        data.setCropRect(this.framingRect);
        LuminanceSource source = createSource(data);
        BarcodeResult result = null;
        if (source != null) {
            result = this.cameraManager.decode(source);
        }
        // A success message carries a DecodeResult pairing the barcode with the frame it came
        // from. It is sent only when a resultHandler exists.
        if (result != null) {
            long end = System.currentTimeMillis();
            Handler target = this.resultHandler;
            if (target != null) {
                DecodeResult barcodeResult = new DecodeResult(result, data);
                Bundle bundle = new Bundle();
                Message message = Message.obtain(this.resultHandler, R.id.zxing_decode_succeeded, barcodeResult);
                message.setData(bundle);
                message.sendToTarget();
            }
        } else if (this.resultHandler != null) {
            Message.obtain(this.resultHandler, R.id.zxing_decode_failed).sendToTarget();
        }
        if (this.resultHandler != null) {
            // Points from cameraManager are transformed against this frame before being sent, and
            // they are sent after both success and failure.
            List<Point2> points = DecodeResult.transformPoints(this.cameraManager.getPossibleResultPoints(), data);
            Message.obtain(this.resultHandler, R.id.zxing_possible_result_points, points).sendToTarget();
        }
        requestPreview();
    }

    public final void requestPreview() {
        this.camera.requestPreview(this.cameraCallback);
    }

    public void setFramingRect(Rect rect) {
        this.framingRect = rect;
    }

    public void setCameraManager(RequestResult cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void start5() {
        ThreadChecker.validateMainThread();
        HandlerThread handlerThread = new HandlerThread(THREAD_NAME);
        this.decodeThread = handlerThread;
        handlerThread.start();
        // The handler uses the new thread's looper, so callback runs off the main thread. running
        // is set only after handler exists, because cameraCallback dereferences handler once
        // running is true.
        this.handler = new Handler(this.decodeThread.getLooper(), this.callback);
        this.running = true;
        requestPreview();
    }

    /**
     * Requires that start5 ran first, since handler and decodeThread are created there.
     */
    public void stop() {
        ThreadChecker.validateMainThread();
        synchronized (this.lock) {
            this.running = false;
            this.handler.removeCallbacksAndMessages(null);
            this.decodeThread.quit();
        }
    }
}
