/*
 * Plain holder for one add-on entry: code, titles, price text, layout and image numbers, flags and
 * mode.
 */
package jp.torbetra.nensho;

public class AddonItem {

    public String addon_code;
    public String title;
    public String sub_title;
    public String price;

    public int layout_no;
    public int image_no;

    public boolean enabled;

    public String etc;

    public int mode;
}
