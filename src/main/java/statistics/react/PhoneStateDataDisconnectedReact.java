package statistics.react;

/**
 * Report traffic over cell data connection,
 */
class PhoneStateDataDisconnectedReact extends BaseReact {

	@Override
	public void onRun() {
		LOG.v("Phone state changed - DATA_DISCONNECTED");
		if (m_bvm != null) {
			// Only cell traffic is sent; there is no separate disconnect notification.
			notifyTrafficCell();
		}
	}
}
