/*
 * Plain holder of public fields for one costume entry, with a no-argument constructor.
 */
package jp.torbetra.nensho;

public class TraningCostumeItem {

	public int no;
	public int image_no;
	public int addon_type;
	
	public String title;
	public boolean selected;
	public String subtitle;
	public String etc;
	
	public boolean enabled;
	public String addon_code;
	
	
	public TraningCostumeItem() {}

}
