/*
 * Fades views in and out by attaching alpha animations with setAnimation. setFillAfter keeps the
 * final alpha after each animation ends.
 */
package jp.torbetra.nensho;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

public class A_Anime {
	//指定した時間で表示
	public static void view_appear(View p_cView ,int speed) {
		// Clears any animation still attached before the fade-in is set.
		p_cView.setAnimation(null);
		AlphaAnimation Anim = new AlphaAnimation(0.0F, 1.0F);
		Anim.setDuration(speed);
		Anim.setFillAfter(true);
		p_cView.setAnimation(Anim);
	}

	//指定した時間で消す
	public static void view_disappear(View p_cView ,int speed) {
		AlphaAnimation Anim = new AlphaAnimation(1.0F, 0.0F);
		Anim.setDuration(speed);
		Anim.setFillAfter(true);
		p_cView.setAnimation(Anim);
	}

	//時間をかけて表示させて、指定時間後に消す
	public static void view_appear_disappear(View p_cView ,int time ,int disappear_time) {
		// Passing true makes both child animations share the set's interpolator.
		AnimationSet as = new AnimationSet(true);
		AlphaAnimation Anim = new AlphaAnimation(0.0F, 1.0F);
		Anim.setDuration(time);
		Anim.setFillAfter(true);
		as.addAnimation(Anim);

		// This fade-out has zero duration, so at its start offset the view drops to invisible at
		// once instead of fading.
		AlphaAnimation Anim2 = new AlphaAnimation(1.0F, 0.0F);
		Anim2.setDuration(0);
		Anim2.setFillAfter(true);
		Anim2.setStartOffset(disappear_time);
		as.addAnimation(Anim2);

		as.setDuration(disappear_time);
		as.setFillAfter(true);

		p_cView.setAnimation(as);
	}

}
