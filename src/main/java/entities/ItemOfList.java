/*
 * Holds one title, set at construction; nothing changes it afterwards.
 */
package entities;

public class ItemOfList {
	private String title;

	public ItemOfList(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
