/*
 * Contract for obtaining tasks from options, enqueueing them and cancelling them.
 */
package unnamed;

public interface RequestQueue {
    public Task obtainTask(Task.TaskOptions taskOpts) ;

    public void enqueue(Task task) ;
    public void cancel(Task task) ;
}
