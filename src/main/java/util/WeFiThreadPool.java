/*
 * Runs tasks on background threads by two routes. submit creates one single-thread executor per
 * PoolExecutor key on first use and queues the task there, so tasks under the same key run one at
 * a time in order. submitOnLooper posts tasks to a HandlerThread that is started lazily. shutDown
 * stops every executor, clears and nulls the map so later submit calls do nothing, and quits the
 * looper.
 */
package util;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.EnumMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logic.Engine;
import logic.LoggerWrapper;

/*
 * This is a Wrapper for thread pools, one single-thread executor per PoolExecutor.
 */


public class WeFiThreadPool {

    protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WeFiThreadPool);

    private static EnumMap<PoolExecutor, ExecutorService> s_execs = new EnumMap<>(PoolExecutor.class);

    public static void submit(WeFiRunnable task, PoolExecutor executor) {

        try {
            // The map is null after shutDown; submitted tasks are then dropped without a log line.
            if (s_execs != null)

            {

                ExecutorService exSrv = s_execs.get(executor);

                // First task for this key creates its executor, which then serves that key until
                // shutDown.
                if (exSrv == null) {
                    exSrv = Executors.newSingleThreadExecutor();

                    s_execs.put(executor, exSrv);

                    LOG.i("New thread pool created: ", executor);
                }
                exSrv.submit(task);
            }
        } catch (Exception e) {

            Engine.crashReport(e);

        }
    }

    private static Handler m_looperHandler;
    private static HandlerThread m_looperHandlerThread;

    public static void submitOnLooper(WeFiRunnable task) {

        if (m_looperHandlerThread == null || m_looperHandler == null) {
            initLooperThread();
        }

        Thread currThread = Thread.currentThread();

        // On the looper thread itself the task runs inline at once, ahead of anything already
        // posted, rather than being queued.
        if (currThread.equals(m_looperHandlerThread)) {
            LOG.d("Already running in looper thread - activating run on ", task.getClass().getName());
            task.run();
        } else {
            LOG.d("Posting task ", task.getClass().getName(), " on looper thread");
            m_looperHandler.post(task);
        }
    }

    public static void shutDown() {
        try {
            // shutdownNow interrupts running tasks and drops queued ones for each created
            // executor.
            for (PoolExecutor exec : PoolExecutor.values()) {
                ExecutorService service = s_execs.get(exec);
                if (service != null)
                    service.shutdownNow();
            }

            s_execs.clear();
            s_execs = null;

            stopLooperThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initLooperThread() {

        m_looperHandlerThread = new HandlerThread("LooperThread");

        m_looperHandlerThread.start();

        // getLooper blocks until the started thread has prepared its looper, so the handler is
        // bound to a live looper.
        m_looperHandler = new Handler(m_looperHandlerThread.getLooper());

        LOG.d("Started Offline handler thread");

    }

    private static void stopLooperThread() {

        if (m_looperHandlerThread != null) {
            m_looperHandlerThread.getLooper().quit();
            LOG.d("Stopped Offline handler thread");
        }
    }

}
