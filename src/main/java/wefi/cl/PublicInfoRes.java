/*
 * Serializable bean returning a category id with a name and a description. Compared with
 * PublicInfoReq, it has name in place of title and has no infoType.
 */
package wefi.cl;

import java.io.Serializable;

public class PublicInfoRes implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private int category;		// TCategory id
	private String name;
	private String description;
	
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
