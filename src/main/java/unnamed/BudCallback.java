package unnamed;

/**
 * Runs under EventType.ZK_BUD unless an implementer overrides getTask.
 */
public interface BudCallback extends ThreadBoundTask {
	@Override
	default EventCategory getTask() {
		return EventType.ZK_BUD;
	}
	
	void deliver(int budCode, Object budData);
}
