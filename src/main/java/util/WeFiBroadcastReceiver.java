/*
 * Base receiver that moves broadcast handling off the delivering thread. onReceive wraps each
 * intent in a runnable and submits it to the WeFiThreadPool executor chosen at construction, where
 * the subclass's inReceive runs later. The constructor builds an IntentFilter for the one action
 * name given, which getIntentFilter hands out for registering the receiver. Receivers sharing a
 * PoolExecutor have their broadcasts handled one at a time, in submission order.
 */
package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import logic.Engine;
import logic.LoggerWrapper;

public abstract class WeFiBroadcastReceiver extends BroadcastReceiver {
    protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WeFiBroadcastReceiver);
    protected final IntentFilter m_intentFilter;
    protected PoolExecutor m_executor;

    protected final String m_logStr;

    protected WeFiBroadcastRunnable m_bcRnbl;

    public WeFiBroadcastReceiver(String intentName,
            PoolExecutor executor) {
        // With a null intentName the filter and log label stay null, and getIntentFilter returns
        // null.
        IntentFilter intntFltr = null;
        String logStr = null;
        try {
            m_executor = executor;
            if (intentName != null) {
                intntFltr = new IntentFilter();
                intntFltr.addAction(intentName);
                // Every "_ACTION" is removed from the name, e.g. "SCAN_ACTION" becomes "SCAN , "
                // followed by the runtime class name.
                logStr = intentName.replace("_ACTION", "") + " , " + getClass().getName();
            }

        } catch (Exception e) {
            LOG.e("WeFiBroadcastReceiver: ", e.toString());
            Engine.crashReport(e);
        }

        m_intentFilter = intntFltr;
        m_logStr = logStr;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LOG.d("onReceive: << ", m_logStr, " >>");

            // Each broadcast gets its own runnable, so one still queued keeps its intent.
            m_bcRnbl = new WeFiBroadcastRunnable(m_logStr, context, intent);
            WeFiThreadPool.submit(m_bcRnbl, m_executor);

        } catch (Exception e) {
            Engine.crashReport(e);
        }
    }

    public IntentFilter getIntentFilter() {
        return m_intentFilter;
    }

    protected abstract void inReceive(Context context, Intent intent);


    /**
     * Inner class, so inReceive is called on the enclosing receiver; the action label names the
     * task in WeFiRunnable's logs.
     */
    class WeFiBroadcastRunnable extends WeFiRunnable {
        private Context m_ctx;
        private Intent m_intnt;

        WeFiBroadcastRunnable(String actionName, Context context, Intent intent) {
            super(actionName);
            m_ctx = context;
            m_intnt = intent;
        }

        @Override
        public void onRun() throws Exception {
            inReceive(m_ctx, m_intnt);
        }
    }
}
