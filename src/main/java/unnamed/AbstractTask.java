/*
 * Base request for tasks, built from an opcode, with an empty release hook.
 */
package unnamed;

/**
 * 任务抽象
 */
public abstract class AbstractTask extends AbstractRequest {

    public AbstractTask(CommandCode.Opcode code) {
        super(code);
    }

    @Override
    public void onRelease() {

    }
}
