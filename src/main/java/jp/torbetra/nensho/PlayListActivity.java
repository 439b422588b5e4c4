/*
 * Holds only two goal-category constants and no behavior.
 */
package jp.torbetra.nensho;

// 目標(past_data)の種類: 4 はアプリ起動、5 はトレーニングの連続日数
public class PlayListActivity {
	public static final int goal_category_app = 4;
	public static final int goal_category_traning = 5;
}
