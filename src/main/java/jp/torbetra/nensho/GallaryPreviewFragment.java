/*
 * Builds one gallery page. It loads the asset named by GallaryActivity.image_arr at index
 * mContent, taking it from ImageCache when present, scales it so it covers the display size, and
 * shows it centred in a white RelativeLayout. Pages are meant to be made through newInstance,
 * since mContent is set only there and otherwise stays 0.
 */
package jp.torbetra.nensho;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

public final class GallaryPreviewFragment extends Fragment {

	// 表示用テクスチャ
	private Bitmap bmp=null;
	private ImageView img =null;
	private int mContent = 0;

	public static GallaryPreviewFragment newInstance(int no){
		GallaryPreviewFragment fragment = new GallaryPreviewFragment();
		fragment.mContent = no;
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		img = new ImageView(getActivity());
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		final int view_w = (int) TitleActivity.g_disp_w;
		final int view_h = (int) TitleActivity.g_disp_h;

		// The cache is checked first, keyed by asset path; on a miss the asset is decoded and
		// stored under the same path.
		bmp = ImageCache.getImage(GallaryActivity.image_arr.get(mContent));
		if(bmp == null){
			try {
				InputStream ims = getActivity().getResources().getAssets().open(GallaryActivity.image_arr.get(mContent));
				bmp = BitmapFactory.decodeStream(ims);
				ims.close();
				ImageCache.setImage(GallaryActivity.image_arr.get(mContent),bmp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// アス比維持する画像の横幅・縦幅算出

		float bmp_w = bmp.getWidth() ;
		float bmp_h = bmp.getHeight() ;
		float scale_w,scale_h;
		scale_w = view_w/bmp_w;
		scale_h = view_h/bmp_h;
		
		// The larger of the two ratios is taken so that both sides reach at least the display
		// size. For example, a 1000x500 image on a 1080x1920 display gives ratios 1.08 and 3.84,
		// so the bitmap becomes 3840x1920 and CENTER_CROP trims the sides.
		final float mag = (scale_w>scale_h ? scale_w:scale_h);
		bmp_w *=mag;
		bmp_h *=mag;
		bmp = Bitmap.createScaledBitmap(bmp, (int)bmp_w, (int)bmp_h, false);
		img.setImageBitmap(bmp);
		RelativeLayout layout = new RelativeLayout(this.getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(img);
		// Clearing after each build means no decoded image is kept, so each later page creation
		// decodes its asset again.
		ImageCache.removeAllImage();
		return layout;

	}
	/**
	 * Returns the ImageView made in onCreateView, which is null before the view exists.
	 */
	public ImageView getImageView(){
		return img;
	}
}
