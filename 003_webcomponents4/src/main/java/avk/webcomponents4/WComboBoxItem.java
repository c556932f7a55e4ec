/*
 * Holds a title and an optional value for one combo-box entry; getValue falls back to the title
 * when no value is set.
 */
package avk.webcomponents4;

public class WComboBoxItem extends WComponent {

	private String title;
	private String value;

	public String getTitle() {
		return title;
	}

	public void setTitle(String argTitle) {
		title = argTitle;
	}

	public Object getValue() {
		if (value == null) {
			return title;
		} else {
			return value;
		}
	}

	public void setValue(String argValue) {
		value = argValue;
	}
}
