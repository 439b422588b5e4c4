package jp.torbetra.nensho_eng;

//アダプター　段数情報
public class TraningItem {
    /**
     * Holds only title and play_ok, without TraningCostumeItem's image and subtitle.
     */
    public String title;   		  	//タイトル
    public boolean	play_ok;

}
