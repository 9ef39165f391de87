/*
 * Decides whether the current network reaches the internet, sits behind a captive portal, or
 * neither, by probing three URLs in parallel. The constructor parses the URL strings into static
 * URIs shared by every instance, so an instance must exist before verification runs.
 * verifyInternetConnection wraps one VerifyUnit per URI in a FutureTask, runs all three on a fresh
 * pool, and waits at most the timeout. It then reads each finished task through
 * getVerificationResult and merges the three answers, with Captive ranking above Internet and
 * Failed as the default.
 */
package logic.connectionverify;

import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import logic.Engine;
import logic.LoggerWrapper;
import logic.WiFiOnLogic.INetTestRes;

import util.LogSection;

public class InternetVerification {
	
	private static final String URL_WEFI = "http://probe.example/test.html";
	private static final String URL_CNN = "http://edition.cnn.com/favicon.ico";
	private static final String URL_BBC = "http://www.bbc.co.uk/favicon.ico";
	
    /**
     * Order matters: index 0 is the page probe, whose VerifyUnit is flagged true, and indices 1
     * and 2 are the favicon probes.
     */
    private final static String[] VERIFICATION_URLS = new String[] {
    	URL_WEFI, 
    	URL_CNN,
    	URL_BBC
    };
    
	/**
	 * Static, so each construction reparses and overwrites them for all instances; a field stays
	 * null if parsing fails before it is assigned.
	 */
	private static URI s_URI_WEFI;
	private static URI s_URI_CNN;
	private static URI s_URI_BBC;

	
	LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WiFiOnLogic);

	public InternetVerification()
	{
		try 
		{
			s_URI_WEFI = new URI(VERIFICATION_URLS[0]);
			s_URI_CNN = new URI(VERIFICATION_URLS[1]);
			s_URI_BBC = new URI(VERIFICATION_URLS[2]);
			
		} 
		catch (URISyntaxException e) 
		{
			// A bad URL is logged and reported rather than thrown, so construction always
			// completes.
			LOG.e("Error in internet verification URLs: ", Log.getStackTraceString(e));
			Engine.crashReport(e);
		}
	}
	
	
	/**
	 * The timeout is in milliseconds and serves both as each probe's HTTP timeout and as the
	 * overall wait for the pool.
	 */
	public INetTestRes verifyInternetConnection(int timeout)
	{
		long timemillis;
		timemillis = System.currentTimeMillis();
		
		INetTestRes testResult = INetTestRes.Failed;
		ExecutorService workerPool = Executors.newCachedThreadPool();									
		FutureTask<INetTestRes> verifyTask1 = new FutureTask<INetTestRes>(new VerifyUnit(s_URI_WEFI, timeout, true));
		FutureTask<INetTestRes> verifyTask2 = new FutureTask<INetTestRes>(new VerifyUnit(s_URI_CNN, timeout, false));
		FutureTask<INetTestRes> verifyTask3 = new FutureTask<INetTestRes>(new VerifyUnit(s_URI_BBC, timeout, false));
		workerPool.submit(verifyTask1);
		workerPool.submit(verifyTask2);
		workerPool.submit(verifyTask3);
		
		try 
		{
			// Shutting down before waiting lets awaitTermination return as soon as all three tasks
			// end; for example, with a 5000 ms timeout and probes that finish in 800 ms, it
			// returns true after about 800 ms.
			workerPool.shutdown();
			boolean terminatedOnItsOwn = workerPool.awaitTermination(timeout, TimeUnit.MILLISECONDS);
			
			Long millisPassed = System.currentTimeMillis() - timemillis; 
			
			LOG.d("Internet verification thread pool terminated after ", millisPassed, " millis");
			
			if (!terminatedOnItsOwn)
			{
				LOG.d("Internet verification - not all tasks were finished!");
				// Running probes are interrupted, and any task still not done when read below
				// counts as Failed.
				workerPool.shutdownNow();
			}
			
			INetTestRes res1 = getVerificationResult(verifyTask1);
			INetTestRes res2 = getVerificationResult(verifyTask2);
			INetTestRes res3 = getVerificationResult(verifyTask3);

			// Any Captive answer wins, so a Captive page probe and an Internet favicon probe
			// together give Captive.
			if (INetTestRes.Captive.equals(res1) || INetTestRes.Captive.equals(res2) || INetTestRes.Captive.equals(res3))
			{
				testResult = INetTestRes.Captive;
			}
			else
			{
				if(INetTestRes.Internet.equals(res1) || INetTestRes.Internet.equals(res2) || INetTestRes.Internet.equals(res3))
				{
					testResult = INetTestRes.Internet;
				}
			}
		} 
		catch (InterruptedException e) 
		{
			LOG.e(Log.getStackTraceString(e));
		} 
		catch (ExecutionException e) 
		{
			LOG.e(Log.getStackTraceString(e));
		}	
		
		LOG.i("verifyInternetConnection FINISHED. result - ", testResult);
		return testResult;
	}
	
	private INetTestRes getVerificationResult(FutureTask<INetTestRes> verifyTask) throws InterruptedException, ExecutionException {
		
		INetTestRes res = INetTestRes.Failed;

		// get() is called only on done, uncancelled tasks, so it never blocks here and never
		// throws a cancellation exception.
		if (!verifyTask.isCancelled() && verifyTask.isDone())
		{
			res = verifyTask.get(); 
			LOG.d("Internet verification finished on this task {", verifyTask, "} with result {", res, "}");
		}
		else
		{
			LOG.d("Internet verification did not finish on time in task {", verifyTask, "}");
		}
		
		return res;
	}
	

}
