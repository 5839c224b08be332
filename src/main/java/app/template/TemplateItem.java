/*
 * Holds one item's type and prefix, and getPrefix returns an empty string instead of null.
 */
package app.template;

public class TemplateItem {

	private String prefix;

	private String type;

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrefix() {
		return prefix == null ? "" : prefix;
	}

	public String getType() {
		return type;
	}

}
