/*
 * Mutable record of one menu entry: an id, title, URL and template id, all strings that stay null
 * until set; lists of these are stored per spot tag.
 */
package unnamed;

public class MenuInfo {
	private String menuId;
	private String title;
	private String url;
	private String templateId;
	public String getMenuId() {
		return menuId;
	}
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getTemplateId() {
		return templateId;
	}
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	
}
