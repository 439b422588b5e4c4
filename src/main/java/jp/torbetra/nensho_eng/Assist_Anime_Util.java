/*
 * Fades a view in from fully transparent to opaque over the given milliseconds and keeps it opaque
 * afterwards.
 */
package jp.torbetra.nensho_eng;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class Assist_Anime_Util {
	/*************************************************************************************/
	// アルファブレンドアニメーション
	/*************************************************************************************/
	public static void view_appear(View v, int dur) {
		
		AlphaAnimation anime = new AlphaAnimation( 0, 1 );							// アルファブレンド設定
		anime.setDuration( dur );                                                   // アニメーション時間(ミリ秒)設定
		anime.setFillAfter( true );                                                  // アニメーション後もTOPにとどまる(アニメーション後表示させっぱなし)
		// setAnimation only attaches the animation; it begins when the view is next drawn, not at
		// this call.
		v.setAnimation(anime);                                                			// setAnimation(アニメーション);
	}
}
