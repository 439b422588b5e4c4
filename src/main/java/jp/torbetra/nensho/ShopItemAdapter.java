/*
 * Turns each EpisodeItem into a shop_item row: a title, a drawable icon found by name, a
 * description whose "#n" markers become line breaks, and an action area chosen from purchased and
 * next. Owned rows show either a disabled purchased label or, when next is set, a forward arrow.
 * Unowned rows show an enabled button with the price, tagged with the item and wired to the item's
 * listener.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ShopItemAdapter extends ArrayAdapter<EpisodeItem> {

    // ****************************************************************************
    // プライベート変数
    private Context g_context;

    // 描画用オブジェクト
    private LayoutInflater inflater;

    // ****************************************************************************
    // コンストラクタ
    public ShopItemAdapter(Context context, int textViewResourceId, List<EpisodeItem> objects) {
        super(context, textViewResourceId, objects);

        g_context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // ****************************************************************************
    // セル描画
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 特定の行(position)のデータを得る
        EpisodeItem item = getItem(position);

        // convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
        if (null == convertView) {
            // XMLに定義したLyoutをViewとして生成
            convertView = inflater.inflate(R.layout.shop_item, null);
        }

        if (item != null) {

            // タイトルを描画
            TextView title = (TextView)convertView.findViewById(R.id.title);
            title.setText(item.title);

            // アイコンを描画
            ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
            // getIdentifier returns 0 when no drawable has the name held in icon_name.
            int icon_id = getContext().getResources().getIdentifier(item.icon_name, "drawable", getContext().getPackageName());
            icon.setImageResource(icon_id);

            // 説明文を描画
            TextView detail = (TextView)convertView.findViewById(R.id.description);
            // episode must not be null here, since replace is called on it directly.
            detail.setText(item.episode.replace("#n","\n"));

            // 取得ボタンを描画
            final Button purchase_button = (Button)convertView.findViewById(R.id.purchase_button);

            // 矢印を描画
            ImageView purchase_arrow     = (ImageView)convertView.findViewById(R.id.purchase_arrow);
            // Rows are recycled, so the arrow is hidden and the button listener reset on every
            // bind; otherwise a reused view could keep a previous row's arrow or click handler.
            purchase_arrow.setVisibility(View.INVISIBLE);

            // 購入済みの場合
            if(item.purchased){

                if(!item.next) {
                    purchase_button.setTextColor(Color.BLACK);
                    purchase_button.setVisibility(View.VISIBLE);
                    purchase_button.setText(R.string.purchased);
                    purchase_button.setEnabled(false);
                    purchase_button.setOnClickListener(null);
                }
                else {

                    purchase_button.setVisibility(View.INVISIBLE);
                    purchase_button.setOnClickListener(null);
                    purchase_arrow.setVisibility(View.VISIBLE);
                }
            }
            // 未購入の場合
            else {

                purchase_button.setVisibility(View.VISIBLE);
                purchase_button.setTextColor(Color.WHITE);
                purchase_button.setText(item.price);
                purchase_button.setEnabled(true);
                // The tag carries the row so the shared listener can read its product code and
                // price.
                purchase_button.setTag(item);
                // リスナーをセット
                purchase_button.setOnClickListener(item.listener);
            }

        }

        return convertView;
    }

}
