package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 *EarbudDispatcher 维护 LifecycleListener 事件通知的具体实现
 */
public class EarbudDispatcher  extends ThreadedPublisher<LifecycleListener> {

    @Override
    public EventCategory getDispatcher() {
        return EventType.EARBUD;
    }

    /**dispatchInfo 获取所有实现 {@link LifecycleListener} 监听接口的实体并通知经过静态函数最后触发的 {@link LifecycleListener#onError(EarbudInfo, Reason)}*/
    public void dispatchInfo(EarbudInfo earbudInfo, Reason reason) {
        // Every registered listener receives the same EarbudInfo and Reason.
        notifyAll(registry -> notifyEarbudInfo(earbudInfo, reason, registry));
    }

    /**
     * Static so the dispatch lambdas and method references capture only the arguments, not the
     * dispatcher.
     */
    public static void notifyEarbudInfo(EarbudInfo earbudInfo, Reason reason, LifecycleListener listener) {
        listener.onError(earbudInfo, reason);
    }

    /**dispatchChanged 获取所有实现 {@link LifecycleListener} 监听接口的实体并通知经过静态函数最后触发的 {@link LifecycleListener#onInfo(EarbudInfo, Object, boolean)}*/
    public void dispatchChanged(EarbudInfo earbudInfo, Object value, boolean isEnabled) {
        notifyAll(registry -> notifyEarbudChanged(earbudInfo, value, isEnabled, registry));
    }

    public static void notifyEarbudChanged(EarbudInfo earbudInfo, Object value, boolean isEnabled, LifecycleListener listener) {
        listener.onInfo(earbudInfo, value, isEnabled);
    }

    /**dispatchStart 获取所有实现 {@link LifecycleListener} 监听接口的实体并通知经过静态函数最后触发的 {@link LifecycleListener#onStart()}*/
    public void dispatchStart() {
        // A method reference works here because notifyStart takes exactly one listener.
        notifyAll(EarbudDispatcher::notifyStart);
    }

    public static void notifyStart(LifecycleListener listener) {
        listener.onStart();
    }

    /**dispatchStop 获取所有实现 {@link LifecycleListener} 监听接口的实体并通知经过静态函数最后触发的 {@link LifecycleListener#onStop()}*/
    public void dispatchStop() {
        notifyAll(EarbudDispatcher::notifyStop);
    }

    public static void notifyStop(LifecycleListener listener) {
        listener.onStop();
    }
}
