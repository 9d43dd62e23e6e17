/*
 * Holds one sound row: the name shown, a 1-based picture number that ItemListBaseAdapter turns
 * into a drawable, and an int link.
 */
package funny.gun.sound;

public class ItemDetails {
	private String name;
	private int imageNumber;
	private int link;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getImageNumber() {
		return imageNumber;
	}
	public void setImageNumber(int imageNumber) {
		this.imageNumber = imageNumber;
	}
	public int getLink() {
		return link;
	}
	public void setLink(int link) {
		this.link = link;
	}
}
