/*
 * Keeps an in-memory set of blocked BSSIDs and mirrors it to a private app file using Java
 * serialization. The constructor loads any saved set. It retries once, and if that also fails it
 * starts empty, deletes the file and sends a crash report. block adds an entry and then rewrites
 * the whole file, while isBlocked only consults memory. Reads and writes lock on the DATA_FILE
 * constant, so every instance in the process shares one lock.
 */
package com.bratenor.social;

import android.content.Context;
import android.util.Log;

import com.bratenor.types.Bssid;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashSet;

import logic.Engine;
import logic.LoggerWrapper;

import util.LogSection;

/**
 * A storage for UGM spot blocking.
 */
public class UgmDisplayer {
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	private final Context mContext;
	private HashSet<Bssid> mBlocked;
	private static final String DATA_FILE = "ugm_display_block_list.bin";

	public UgmDisplayer(Context context) {
		mContext = context;
		mBlocked = new HashSet<Bssid>();
		// Try to read previously saved data
		try {
			// A missing or corrupted file is handled inside readFromStorage, so only other I/O
			// errors, such as failures while reading or closing, reach this catch.
			readFromStorage();
		} catch (IOException e1) {
			LOG.w("IOException when reading UgmDisplayer data file. Retrying.");
    		// Try to read previously saved data again
    		try {
    			readFromStorage();
    		} catch (IOException e2) {
    			LOG.w("IOException when reading UgmDisplayer data file for the second time. Initializing data file.");
    			// Starts from an empty set so memory matches the file that is deleted next.
    			mBlocked = new HashSet<Bssid>();
    			deleteDataFile();
		        Engine.crashReport(e2);
    		}
		}
	}

	public void block(Bssid bssid) {
		mBlocked.add(bssid);
		// The result of the save is ignored, so after a failed write the block exists only in
		// memory until the object is recreated.
		saveToStorage();
	}

	public boolean isBlocked(Bssid bssid) {
		// This is a memory-only lookup that relies on the equals and hashCode of Bssid.
		return mBlocked.contains(bssid);
	}

	private boolean saveToStorage() {
		boolean ret = false;
		// DATA_FILE is an interned string constant, so this lock is the same object for all
		// instances.
		synchronized (DATA_FILE) {
			LOG.i("Saving block list: ", toString());
			FileOutputStream file = null;
			ObjectOutputStream oos = null;
			try {
				// MODE_PRIVATE replaces the file's contents, so each save writes the complete set.
				file = mContext.openFileOutput(DATA_FILE, Context.MODE_PRIVATE);
				if (file != null) {
					oos = new ObjectOutputStream(file);
					oos.writeObject(mBlocked);
					ret = true;
				}
			} catch (IOException e) {
				LOG.w("Exception while trying to write UgmDisplayer block data file. " + Log.getStackTraceString(e));
			} finally {
				// Closing the ObjectOutputStream also closes the file stream beneath it, so only
				// one of the two is closed. A file whose close failed may be incomplete, so it is
				// removed.
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
						deleteDataFile();
				        Engine.crashReport(e);
					}
				} else if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
						deleteDataFile();
				        Engine.crashReport(e);
					}
				}
			}
		}
		return ret;
	}
	
	 @SuppressWarnings("unchecked")
	private void readFromStorage() throws IOException {
		synchronized (DATA_FILE) {
			 FileInputStream file = null;
			 ObjectInputStream ois = null;
			 try {
				file = mContext.openFileInput(DATA_FILE);
				if (file != null) {
					ois = new ObjectInputStream(file);
					mBlocked = (HashSet<Bssid>) ois.readObject();
				}
		        } catch (FileNotFoundException e) {
	        		// This is the normal first-run case, and the set stays empty as constructed.
	        		LOG.d("UgmDisplayer block data file does not exist. Probably no BSSIDs were blocked until now.");
		        } catch (StreamCorruptedException e) {
		        	LOG.i("UgmDisplayer block data file is corrupted. Erasing it.");
		        	// The method returns normally after deleting the file, so the constructor does
		        	// not retry.
		        	deleteDataFile();
			        Engine.crashReport(e);
		        } catch (ClassNotFoundException e) {
			        Engine.crashReport(e);
		        } finally {
	        		if (ois != null) {
	        			// An IOException from close propagates to the constructor's retry logic.
	        			ois.close();
	        		} else if (file != null) {
	        			file.close();
	        		}
		        }
		}
	 }

	private void deleteDataFile() {
		mContext.deleteFile(DATA_FILE);
	}
	
	public String toString() {
		// 500 is only the initial capacity, and the buffer grows as needed.
		StringBuffer sb = new StringBuffer(500);
		sb.append("{").append(getClass().getSimpleName()).append(": ");
		sb.append("Blocked Spots={");
		for (Bssid key : mBlocked) {
		    // Each entry is followed by ", ", including the last one. For example, two BSSIDs a
		    // and b give "{UgmDisplayer: Blocked Spots={a, b, }".
		    sb.append(key).append(", ");
		}
		sb.append("}");
		return sb.toString();
	}
}
