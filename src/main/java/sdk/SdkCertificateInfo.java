/*
 * Holds the expiration time, maximum level and unique id read from an SDK key, and checks a
 * requested level against them. The key string loses its last five characters, is decrypted from
 * Base64 with a fixed RSA public key, and the resulting text is split on commas into three fields.
 * Any failure is logged and leaves the fields null, which isValid then reports as INVALID_KEY.
 */
package sdk;

import android.text.format.Time;

import com.bratenor.sdk.common.WeFiResults;
import com.bratenor.sdk.util.RsaMethods;
import com.bratenor.sdk.util.SdkLog;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

public class SdkCertificateInfo {
	private static final String s_Seperator = ",";
	
	private static final BigInteger s_mod = 
			new BigInteger("84750435675222964113627084315280287353103538243030432027981073199550048124419");
	private static final BigInteger s_exp = 
			new BigInteger("65537");
	
	/**
	 * Built once when the class loads, from s_mod and s_exp; it stays null if key creation throws.
	 */
	private static final PublicKey s_pubKey = createPublicKey();
	
	private Integer m_maxLevel;
	private Long m_uniqueId;
	private Time m_expirationDate;
	
	public SdkCertificateInfo(String encryptedKey) {
		extractEncryptedKey(encryptedKey);
	}

	private void extractEncryptedKey(String encryptedKey) {
		try {
			// Drops the final five characters before decryption; a key shorter than that throws
			// here and is caught and logged below.
			String pureEncdKey = encryptedKey.substring(0, encryptedKey.length() - 5);
			String pureEncdKey1 = new String(pureEncdKey.getBytes(), "ASCII");
			
			RsaMethods rm = new RsaMethods(s_pubKey, null, "ASCII");
			String cert = rm.decryptBase64ToString(pureEncdKey1);
			
			extractText(cert);
		} catch (Exception e) {
			SdkLog.Err(e);
		}
	}

	private boolean containOnlyValidChars(String txt) {
		String sourceTxt = txt, ValidChars[] = {"0","1","2","3","4","5","6","7","8","9"};
		for (String chr : ValidChars) {
			sourceTxt = sourceTxt.replace(chr, "");
		}
		return (sourceTxt.length()==0);
	}

	private void extractText(String txt) {
		// Cleared first so that a failed or partial parse never leaves values from an earlier key.
		m_expirationDate = null;
		m_uniqueId = null;
		m_maxLevel = null;
		
		try {
			String[] sections = txt.split(s_Seperator);
			Time expTime;
			Integer maxLevel;
			Long uniqueId;
			
			sections[0]=sections[0].replace(s_Seperator,"");
			
			expTime = new Time();
			// The first field must consist only of decimal digits before it is parsed as a time;
			// otherwise nothing is stored.
			if(containOnlyValidChars(sections[0])) {
				expTime.parse(sections[0]);
			
				SdkLog.Log("sections[0]="+sections[0]+", expTime="+expTime.toString());
				
				sections[1]=sections[1].replace(s_Seperator,"");
				maxLevel = new Integer(sections[1]);
				
				SdkLog.Log("sections[1]="+sections[1]+", maxLevel="+maxLevel.toString());
				
				sections[2]=sections[2].replace(s_Seperator,"");
				uniqueId = Long.valueOf(sections[2]);
				
				SdkLog.Log("sections[2]="+sections[2]+", uniqueId="+uniqueId.toString());
				
				// Fields are assigned only after all three sections have parsed, so a bad second
				// or third section, or fewer than three sections, leaves all three null.
				m_expirationDate = expTime;
				m_maxLevel = maxLevel;
				m_uniqueId = uniqueId;
			}
			else
			{
				SdkLog.Log("sections[0] is not valid!");
			}
		} catch (Exception e) {
			SdkLog.Err(e);
		}
	}

	public SdkCertificateInfo(Long id, Time exp) {
		m_uniqueId = id;
		m_expirationDate = exp;
	}

	public void setUniqueId(Long uniqueId) { m_uniqueId = uniqueId; }
	public Long uniqueId() { return m_uniqueId; }
	
	public void setExpirationDate(Time expirationDate) { m_expirationDate = expirationDate; }
	public Time expirationDate() { return m_expirationDate; }
	
	private boolean levelMatch(Integer level) {
		boolean res;
		
		// Example: level 0b0100 against max 0b0110 gives xor 0b0010 and and 0, so it matches;
		// level 0b0110 against max 0b0100 gives xor 0b0010 and and 0b0010, so it fails.
		int mLvl = (int)m_maxLevel;
		int lvl = (int)level;
		int xor = lvl ^ mLvl;
		int and = xor & lvl;
		
		// every requested level bit must also be set in the certificate level
		if (and==0) { res = true; }
		else { 
			SdkLog.Log(5,"Certificate key level is lower than requested functionality key!"); 
			res = false;
		}
		return res;
	}

	public boolean isExpired() {
		boolean res;
		Time nowTime = new Time();
		nowTime.set(System.currentTimeMillis());

		// The key counts as expired at its exact expiration instant too, since only a strictly
		// later expiration passes.
		if (m_expirationDate.after(nowTime)) 
		{ res = false; }
		else
		{
			SdkLog.Log(5,"Sdk key expired");
			res = true; 
		}
		return res;
	}

	public WeFiResults isValid(Integer level) {
		WeFiResults valid;
		
		// validate infos are all set
		if ((m_expirationDate != null)&&(m_maxLevel != null)&&(m_uniqueId != null)) {
			valid = WeFiResults.OK;
			// Expiry is checked before level, so an expired key reports KEY_EXPIRED even when its
			// level is also too low.
			if(isExpired()) { 
				valid = WeFiResults.KEY_EXPIRED;
			}
			else if (!levelMatch(level)) {
				valid = WeFiResults.KEY_LEVEL_TOO_LOW;
			}
		}
		else { valid = WeFiResults.INVALID_KEY; }
		
		return valid;
	}

	private static PublicKey createPublicKey() {
		PublicKey pubKey = null;
		try {
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(s_mod, s_exp);
			KeyFactory fact = KeyFactory.getInstance("RSA");
			pubKey = fact.generatePublic(keySpec);
		}
		catch (Exception e) {
			SdkLog.Err(e);
		}
		return pubKey;
	}

}
