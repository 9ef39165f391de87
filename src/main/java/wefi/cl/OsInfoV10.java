/*
 * Immutable serializable record of operating system details. It is filled once through the
 * constructor and read only through getters, and ReqRegisterV10 carries it as osInfo.
 */
package wefi.cl;

import java.io.Serializable;

public class OsInfoV10 implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private int osCode;			// TOsCode id
	private int osMaj;
	private int osMin;
	private short osSp;			// service pack
	private int osBuild;
	private int osRev;
	private String osEdit;
	private int language;
	
	/**
	 * Takes every field in one call because there are no setters, and stores each argument as
	 * given. Since osSp is a short, a caller holding an int must cast it.
	 */
	public OsInfoV10(int osCode, int osMaj, int osMin, short osSp, int osBuild, int osRev, String osEdit, int language) {
		this.osCode = osCode;
		this.osMaj = osMaj;
		this.osMin = osMin;
		this.osSp = osSp;
		this.osBuild = osBuild;
		this.osRev = osRev;
		this.osEdit = osEdit;
		this.language = language;
	}
	
	public int getOsCode() {
		return osCode;
	}
	public int getOsMaj() {
		return osMaj;
	}
	public int getOsMin() {
		return osMin;
	}
	public short getOsSp() {
		return osSp;
	}
	public int getOsBuild() {
		return osBuild;
	}
	public int getOsRev() {
		return osRev;
	}
	public String getOsEdit() {
		return osEdit;
	}
	public int getLanguage() {
		return language;
	}
}
