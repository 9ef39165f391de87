/*
 * Collects crash reports keyed by a unique id, saves each new one to a folder for the current
 * version, and mails a summary once the device has internet. The constructor creates that folder
 * and reloads saved reports from every version folder. reportCrash and the connection-state
 * callbacks all lead to checkState, which submits one send task only while the state is INTERNET
 * and a send is pending. The flag is cleared on submission and set again if sending fails. The
 * other event handlers do nothing.
 */
package logic;

import android.util.Log;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiConnectionState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiFindWiFiResult;

import java.io.File;
import java.util.HashMap;

import sdk.IEngineEventsHandler;
import sdk.stateHandler.EngineEventsHandlerType;

import util.CrashReport;
import util.EmailSender;
import util.General;
import util.LogSection;
import util.PoolExecutor;
import util.WeFiRunnable;
import util.WeFiThreadPool;

public class CrashReportsMngr implements IEngineEventsHandler{
protected final LoggerWrapper LOG=LoggerWrapper.getLogger(LogSection.CrashMngr);
	
	/**
	 * A repeat of a known crash triggers a send only once its unreported count reaches this value;
	 * a new crash triggers one at once.
	 */
	private final int MIN_UNREP = 50;
	/**
	 * Keyed by CrashReport.getUniqueId, so repeats of the same crash share one entry.
	 */
	private HashMap<Long, CrashReport> m_crashMap = new HashMap<Long, CrashReport>();
	private boolean m_needToSendReports;
	private WeFiConnectionState m_conState = WeFiConnectionState.UNKNOWN;
	private final String m_subject;
	private File m_crashesFolder;
	private File m_currVersionFolder;
	
	public CrashReportsMngr(File crashesFolder, String wefiVer){
		m_subject = "crash " + wefiVer;
		// Failures creating the folder or loading are logged, leaving the manager usable with
		// whatever reports were loaded.
		try{
			m_crashesFolder = crashesFolder;
			m_currVersionFolder = new File(m_crashesFolder, wefiVer);
			m_currVersionFolder.mkdirs();
			loadReports();
		} catch ( Exception e ){
			LOG.e(Log.getStackTraceString( e));
		}

	}
	
	public synchronized void reportCrash(Throwable e){
		CrashReport rep = new CrashReport(e, m_currVersionFolder);
		// The new report serves only to compute the id; for a known crash the stored one is
		// updated instead and nothing is saved again.
		if ( m_crashMap.containsKey( rep.getUniqueId())){
			rep = m_crashMap.get( rep.getUniqueId());
			rep.increaseUnreportedCount();
			if ( rep.getUnReportedCount() >= MIN_UNREP){
				m_needToSendReports = true;
			}
		} else {
			m_crashMap.put( rep.getUniqueId(), rep);
			rep.save(Thread.currentThread().getName(), e);
			m_needToSendReports = true;
		}
		checkState();
	}
	
	private void loadReports(){
		// Each file that fails to load is logged and skipped so the rest still load; reports from
		// older version folders also enter the map.
		for ( File versionFolder : m_crashesFolder.listFiles()){
			if ( versionFolder.isDirectory()){
				for ( File crashFile : versionFolder.listFiles() ){
					try{
						CrashReport loadedRep = CrashReport.load(crashFile);
						m_crashMap.put(loadedRep.getUniqueId(), loadedRep);
					} catch ( Exception ex ){
						LOG.e(Log.getStackTraceString( ex));
					}
				}
			}
		}
	}

	@Override
	public void init( final WeFiExtendedState state, final ServerState serverState ){
		m_conState = state.getWeFiConnectionState();
		checkState();
	}

	@Override
	public void connectStateChanged( final WeFiExtendedState state ){
		m_conState = state.getWeFiConnectionState();
		checkState();
	}
	
	private synchronized void checkState(){
		if ( m_conState == WeFiConnectionState.INTERNET && m_needToSendReports ){
			// Cleared before submitting so further state changes while the send runs do not queue
			// a second task.
			m_needToSendReports = false;
			WeFiRunnable sendReps = new WeFiRunnable( "SendCrashReports" ){

				@Override
				public void onRun() throws Exception {
					if ( sendReports()){
						onSuccessfulReport();
					} else {
						// The task runs on a pool thread, so it takes the manager's lock to
						// restore the flag; the next checkState with internet retries.
						synchronized ( CrashReportsMngr.this ){
							m_needToSendReports = true;
						}
					}
				}
			};
			WeFiThreadPool.submit( sendReps, PoolExecutor.GLOBAL_TASKS);
		}
	}
	
	public synchronized String buildReport( boolean includeReported ){
		StringBuilder report = new StringBuilder();
		for ( CrashReport rep : m_crashMap.values()){
			// With includeReported false only entries with a non-zero unreported count appear,
			// each followed by CRLF.
			if ( includeReported || rep.getUnReportedCount() > 0 ){
				report.append( rep.toString()).append( "\r\n");
			}
		}
		return report.toString();
	}
	
	private boolean sendReports(){
		String recipients = "crash-reports@mail.example";
		String body = General.getDeviceData( buildReport( false), false);
		
		EmailSender eSender = new EmailSender();
		return eSender.sendCrashMail( recipients, m_subject, body);
	}
	
	private synchronized void onSuccessfulReport(){
		// After a successful send every count returns to zero, so the next report lists only later
		// occurrences.
		for ( CrashReport rep : m_crashMap.values()){
			rep.resetUnreportedCount();
		}
		m_needToSendReports = false;
	}
	
	@Override
	public void automaticConFailed( EngineState reason ){
	}

	@Override
	public void bandwidthAvailable( long bandwidth ){
	}

	@Override
	public void engineWaiting(){
	}

	@Override
	public void engineWaitingComplete(){
	}

	@Override
	public void findWiFiResult( WeFiFindWiFiResult status, WeFiAPInfo[] wefiApList ){
	}

	@Override
	public EngineEventsHandlerType getType(){
		return EngineEventsHandlerType.CRASH_MNGR;
	}

	@Override
	public void manualConFailed( WeFiConnectEndReason connectEndReason ){
	}

	@Override
	public void onlyCaptivesDialog(){
	}

	@Override
	public void scanUpdated( WeFiExtendedState state ){
	}

	@Override
	public void serverStateChanged( ServerState state,
			WeFiExtendedState wefistate ){
	}

	@Override
	public void wiFiIsOn( WeFiExtendedState state ){
	}

	@Override
	public void wiFiStateTimeout(){
	}
}
