/*
 * Serializable bean carrying an infoType code, a category id, a title and a description, all plain
 * settable values.
 */
package wefi.cl;

import java.io.Serializable;

public class PublicInfoReq implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Unlike category, infoType has no id type noted, and any int is stored as given, 0 when
	 * unset.
	 */
	private int infoType;
	private int category;		// TCategory id
	private String title;
	private String description;
	
	public int getInfoType() {
		return infoType;
	}
	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
