package statistics.react;

/**
 * Logs the WeFiStart event and passes it to the StatisticsManager.
 *
 */
class WeFiStartReact extends BaseReact {
	@Override
	public void onRun() {
		LOG.i("WeFiStart should be called now!");
		// Nothing is sent to the behavior manager here; m_sm must be set.
		m_sm.notifyWeFiStart();
	}
}
