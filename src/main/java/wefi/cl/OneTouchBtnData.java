/*
 * Serializable description of one button: an int index and four strings naming a link, its data
 * and two files. Setters accept any value including null, and nothing here checks index uniqueness
 * or range, so duplicates must be handled where the array is built.
 */
package wefi.cl;

import java.io.Serializable;

public class OneTouchBtnData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private int index;
	private String linkName;
	private String linkData;
	private String prmFileName;
	private String imageFileName;
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getLinkName() {
		return linkName;
	}
	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}
	public String getLinkData() {
		return linkData;
	}
	public void setLinkData(String linkData) {
		this.linkData = linkData;
	}
	public String getPrmFileName() {
		return prmFileName;
	}
	public void setPrmFileName(String prmFileName) {
		this.prmFileName = prmFileName;
	}
	public String getImageFileName() {
		return imageFileName;
	}
	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

}
