package unnamed;

/**
 * Runs under ServiceType.ZK_BUD unless an implementer overrides getTask.
 */
public interface BudCallback extends ThreadBoundTask {
	@Override
	default ServiceId getTask() {
		return ServiceType.ZK_BUD;
	}
	
	void deliver(int budCode, Object budData);
}
