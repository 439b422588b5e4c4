package jp.torbetra.nensho;

/**
 * Row model: no picks the banner in CategoryItemAdapter and key_img the key icon.
 */
public class CategoryItem {
    public String title;
    public int no;
    public boolean key_img;
    public boolean enable_next;
}
