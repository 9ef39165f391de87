/*
 * TimerTask base that runs the subclass's onRun and sends any Exception to the crash reporter
 * instead of letting it escape to the Timer thread.
 */
package util;

import java.util.TimerTask;

import logic.Engine;

public abstract class WeFiTimerTask extends TimerTask {

    @Override
    public void run() {
        try {
            onRun();
        } catch (Exception e) {
            Engine.crashReport(e);
        }
    }

    protected abstract void onRun();

}
