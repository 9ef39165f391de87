/*
 * Chooses which WeFiThreadPool executor runs a task; tasks on different executors may run at the
 * same time.
 */
package util;

/**
 * The background executors of WeFiThreadPool; each one is a single thread, so the tasks given to
 * one executor run one at a time in submission order.
 */
public enum PoolExecutor {
	ENGINE_CORE,		// engine commands (WiFi on/off, connect, refresh)
	GLOBAL_TASKS,		// analytics, crash mail, broadcast receivers and other side work
	SDK_GUI_OTHER,		// actions requested by SDK clients
	SERVER_TALK			// the cross-platform server conversation
}
