/*
 * Row data for TraningCostumeItemAdapter; play_ok true hides the google_play image.
 */
package jp.torbetra.nensho_eng;

//アダプター　段数情報
public class TraningCostumeItem {
    public String title;   		  	//タイトル
    public int			image_no;
    public String		subtitle;
    public boolean	play_ok;

}
