/*
 * Preloads each Sound's raw resource into a two-stream SoundPool on the notification audio stream
 * when constructed, and stores the pool's sample id in the enum constant. play looks up that id.
 * release frees the pool and nulls it, so play must only be called before release.
 */
package logic;

import android.media.AudioManager;
import android.media.SoundPool;

import com.bratenor.wefi1.R;
import com.bratenor.wefi1.WeFi;

@SuppressWarnings("deprecation")
public class SoundManager {
	
	private static final int MAX_STREAMS = 2;
	private static final int SRC_QUALITY = 0;
	private SoundPool m_pool;
	private static final int DEFAULT_VOLUME = 1;
	private static final int DEFAULT_PRIORITY = 1;
	private static final int AUDIO_STREAM = AudioManager.STREAM_NOTIFICATION;
	
	
	public enum Sound {
		CONNECTION(R.raw.connect_sound),
		MAPPING(R.raw.mapping_woohoo_sound);
		
		/**
		 * Set by the SoundManager constructor. Because it lives on the enum constant, the most
		 * recently constructed manager's id is the one used.
		 */
		private int soundId;
		private int resourceId;
		Sound(int rsc) {
			resourceId = rsc;
		}
	}
	
	SoundManager()
	{
		
		m_pool = new SoundPool(MAX_STREAMS, AUDIO_STREAM, SRC_QUALITY);
		if(m_pool!=null)
			for (Sound sound : Sound.values()) {
			    sound.soundId = m_pool.load(WeFi.App(), sound.resourceId, DEFAULT_PRIORITY);
			}
	}
	
	public void play(Sound sound)
	{
		// Equal left and right volume, loop count 0 for a single play, and rate 1 for normal
		// speed.
		m_pool.play(sound.soundId, DEFAULT_VOLUME, DEFAULT_VOLUME, DEFAULT_PRIORITY, 0, 1);
	}
	
	void release()
	{
		m_pool.release();
		m_pool = null;
	}
}
