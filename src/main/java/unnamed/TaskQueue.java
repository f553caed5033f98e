/*
 * Holds send tasks in two priority queues, ready and pending. enqueue gives each task a new id and
 * places it in ready, and take blocks until a ready task exists. Tasks can be moved between the
 * queues by id or removed from both. Order follows QueueTask's natural ordering. Only the two move
 * methods are synchronized with each other; removeMatching and clearAll are not.
 */
package unnamed;

import java.util.Collection;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.function.Predicate;

public class TaskQueue {

    public static boolean containsId(Collection<Long> taskIds, QueueTask task) {
        // Matches by task id only; two tasks are never compared directly.
        return taskIds.contains(task.getId());
    }

    public final PriorityBlockingQueue<QueueTask> readyQueue = new PriorityBlockingQueue<>();

    public final PriorityBlockingQueue<QueueTask> pendingQueue = new PriorityBlockingQueue<>();

    public final IdGenerator idGenerator =  new IdGenerator();

    /**
     * 添加任务到就绪队列，返回任务id以便取消任务
     *
     * @param bytesToWrite   发送任务内容
     * @param serializeWrite 是否串行发送
     */
    public long enqueue(byte[] bytesToWrite, boolean serializeWrite, StartStopResetListener stateListener) {
        // The id is returned so the caller can later pass it to removeMatching or the move
        // methods.
        long taskId = idGenerator.nextId();
        QueueTask task = new QueueTask(taskId, bytesToWrite, serializeWrite, stateListener);
        readyQueue.offer(task);
        return taskId;
    }

    public QueueTask take() {
        try {
            // Blocks until a ready task is available. Tasks in pending are never returned until
            // they are moved back.
            return readyQueue.take();
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag and falls through to return null, so callers must
                // handle a null task.
                Thread.currentThread().interrupt();
            }
            new StringBuilder().append("[run] exception with take: ").append(e.getMessage());
        }
        return null;
    }

    /**
     * 从所有队列中移除匹配的任务
     */
    public void removeMatching(Collection<Long> taskIds) {
        Predicate<QueueTask> checkId = task -> containsId(taskIds, task);
        // Pending is cleared of matches before ready; ids not found in either queue are ignored.
        pendingQueue.removeIf(checkId);
        readyQueue.removeIf(checkId);
    }

    /**
     * 清空所有队列
     */
    public void clearAll() {
        pendingQueue.clear();
        readyQueue.clear();
    }

    /**
     * 将就绪队列中的匹配任务移动到等待队列
     */
    public synchronized void moveReadyToPending(Collection<Long> taskIds) {
        // The predicate offers each matching task to pending before removeIf drops it from ready,
        // so for an instant it sits in both queues.
        readyQueue.removeIf(task -> moveToPending(taskIds, task));
    }

    private boolean moveToPending(Collection<Long> taskIds, QueueTask task) {
        if (containsId(taskIds, task)) {
            pendingQueue.offer(task);
            return true;
        }
        return false;
    }

    /**
     * 将等待队列中的匹配任务移回就绪队列
     */
    public synchronized void movePendingToReady(Collection<Long> taskIds) {
        // The mirror of moveReadyToPending: each match is added to ready, where take can pick it
        // up, and then removed from pending.
        pendingQueue.removeIf(task -> moveToReady(taskIds, task));
    }

    private boolean moveToReady(Collection<Long> taskIds, QueueTask task) {
        if (containsId(taskIds, task)) {
            readyQueue.offer(task);
            return true;
        }
        return false;
    }
}
