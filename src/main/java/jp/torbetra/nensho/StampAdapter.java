/*
 * Shows GallaryItem rows of three thumbnails each, downloading every image with Picasso from one
 * of three base addresses picked at random. The constructor hands the same address list to
 * A_DownloadAssist. getView tags each image with a running index and passes it to parameter, which
 * loads the picture, sets the click listener and dims images whose file name has no true flag
 * saved in A_Data. Cells with no file name are made transparent and unclickable. Every cell is
 * sized to a square one third of TitleActivity.g_disp_w wide.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

public class StampAdapter extends ArrayAdapter<GallaryItem> {

    // ****************************************************************************
    // プライベート変数

    private int g_position = 0;

    // 描画用オブジェクト
    private LayoutInflater inflater;

    // 画像データ取得先URL
    private String[] urls = {
            "https://assets.example/app/stamp01/",
            "http://203.0.113.10/test_patcher/nensho_1/stamp01/",
            "http://203.0.113.11/nensho_1/stamp01/"
    };

    // =======================================================================================
    // コンストラクター
    public StampAdapter(Context context, int textViewResourceId, List<GallaryItem> objects) {
        super(context, textViewResourceId, objects);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A_DownloadAssist receives the same three base addresses that parameter picks from.
        A_DownloadAssist.use_download_server(context, urls);
    }

    // =======================================================================================
    // getView 単体のリストアイテムを描画する(listの１セルあたりのデータ)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
        if (null == convertView) {

            // XMLに定義したLyoutをViewとして生成
            convertView = inflater.inflate(R.layout.gallary_item, null);
        }

        // 行Positionを退避
        g_position = position;

        // 特定の行(position)のデータを得る
        GallaryItem item = getItem(position);

        // アイテムがある場合
        if ( item != null) {

            // 画像タグ設定
            ImageView image0 = (ImageView)convertView.findViewById(R.id.image0);
            // The tag is the thumbnail's overall index, row × 3 + column; e.g. row 4 gives 12, 13
            // and 14 for its three images.
            image0.setTag(g_position * 3 + 0);

            // 初期化
            parameter(image0, item.thumb[0], item.listener);

            // 画像タグ設定
            ImageView image1 = (ImageView)convertView.findViewById(R.id.image1);
            image1.setTag(g_position * 3 + 1);

            // 初期化
            parameter(image1, item.thumb[1], item.listener);

            // 画像タグ設定
            ImageView image2 = (ImageView)convertView.findViewById(R.id.image2);
            image2.setTag(g_position * 3 + 2);

            // 初期化
            parameter(image2, item.thumb[2], item.listener);

        }
        // アイテムがない場合
        else {

            // Without an item only the pictures are cleared; tags, listeners and alpha are left as
            // they were.
            ImageView image0 = (ImageView)convertView.findViewById(R.id.image0);
            ImageView image1 = (ImageView)convertView.findViewById(R.id.image1);
            ImageView image2 = (ImageView)convertView.findViewById(R.id.image2);

            image0.setImageDrawable(null);
            image1.setImageDrawable(null);
            image2.setImageDrawable(null);

        }

        // リストSubItem一行切り分け
        return convertView;
    }

    // ========================================================================================================
    // 画像データをImageVuewに設定
    private ImageView parameter(ImageView image, String path, View.OnClickListener listener){

        // 画像ファイル名がある場合
        if (path != null) {

            //　ランダムで画像取得元を決定する
            Random r = new Random();
            // nextInt(3) gives 0, 1 or 2 with equal odds: 0 selects urls[1], 1 selects urls[2] and
            // 2 keeps urls[0]; the file name is appended to the chosen base.
            int rand = r.nextInt(3);
            String url = urls[0];
            if(rand == 0) url = urls[1];
            else if(rand == 1) url = urls[2];

            // Picassoでインターネット上から画像をダウンロードして表示する
            Picasso.with(getContext())
                    // URL
                    .load(url + path)
                    // 角丸対応
                    .transform(new RoundedTransformation(15, 0))
                    // ダウンロード中の代替画像
                    .placeholder(R.drawable.progress_animation)
                    // 表示させるImageView
                    .into(image);

            // ボタンリスナーをつける
            image.setOnClickListener(listener);

            // 購読済みの場合はアルファ値を1
            if(A_Data.loadBooleanData(getContext(), path, false) == true) image.setAlpha(1.0f);
            // 未購読の場合はアルファ値を0.5
            else image.setAlpha(0.5f);
        }
        // 画像ファイル名が無い場合(アルファ値を0にすることで表示しない)
        else {

            // アルファ値を0にして不可視に
            image.setAlpha(0.0f);

            // ボタンリスナを解除
            image.setOnClickListener(null);

            // ロングクリック処理を解除
            image.setOnLongClickListener(null);

            // タグを999999にして参照できなくする
            image.setTag(999999);

            // 透明画像を指定
            image.setImageResource(R.drawable.trans);
            // Only this branch sets the background; the loaded branch leaves the view's background
            // unchanged.
            image.setBackgroundResource(R.drawable.trans);
        }

        // レイアウトパラメーターを取得
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)image.getLayoutParams();

        // 横幅サイズを3等分する
        params.width  = (int)TitleActivity.g_disp_w / 3;
        // Width and height both take a third of the stored display width, so each cell is square;
        // e.g. a g_disp_w of 1080 gives 360 by 360.
        params.height = (int)TitleActivity.g_disp_w / 3;
        image.setLayoutParams(params);

        // Returns the same ImageView it was given; getView does not use the result.
        return image;
    }

}
