/*
 * Runs a delayed action: onRun first tells the shared RequiredDelayActionsMap which action is
 * about to fire, then hands control to the subclass's innerRun.
 */
package sdk;

import util.WeFiRunnable;

public abstract class RequiredDelayRunnable extends WeFiRunnable {
	private RequiredDelayActionsMap m_timedActions;
	private RequiredDelayActions m_affectedAction;

	public RequiredDelayRunnable(
			RequiredDelayActionsMap tActns,
			RequiredDelayActions affectedAction) {
		super(null);
		m_timedActions = tActns;
		m_affectedAction = affectedAction;
	}

	@Override
	public void onRun() {
		m_timedActions.beforeActivating(m_affectedAction);
		innerRun();
	}
	
	protected abstract void innerRun();

}
