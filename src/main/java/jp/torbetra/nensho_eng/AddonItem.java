/*
 * Plain row data for the add-on list: three display strings plus an enabled flag.
 */
package jp.torbetra.nensho_eng;

public class AddonItem {
	public String title;
	public String sub_title;
	public String price;
	public boolean enabled;
}
