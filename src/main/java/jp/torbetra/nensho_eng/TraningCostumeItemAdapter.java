/*
 * List adapter that fills each traning_costume_item row from a TraningCostumeItem: title and
 * subtitle text, the image's background resource, and a google_play image shown only for items
 * whose play_ok is false. Rows passed back as convertView are reused instead of inflated again.
 */
package jp.torbetra.nensho_eng;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TraningCostumeItemAdapter extends ArrayAdapter<TraningCostumeItem>{
    private LayoutInflater inflater;

    //このListViewを埋めるデータ（layout設定をTraningItemに）
    public TraningCostumeItemAdapter( Context context, int rid, List<TraningCostumeItem> list ){
        super( context, rid, list );

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // getView を override する
    public View getView(final int position, View convertView, ViewGroup parent ){
        View view = convertView;
        if( view == null ){
            // Inflated with a null parent, so the root layout parameters of the row layout are not
            // applied.
            view = inflater.inflate( R.layout.traning_costume_item, null );
        }

        // 表示すべきデータの取得
        TraningCostumeItem item = this.getItem(position);


        // A null item returns the view untouched, so a reused row keeps whatever it showed before.
        if( item != null ){
            TextView title = (TextView)view.findViewById(R.id.title);
            if(title != null){
                title.setText(item.title);
            }
            ImageView img = (ImageView)view.findViewById(R.id.image);
            if(img != null){
                // image_no is used as a drawable resource id and set as the background.
                img.setBackgroundResource(item.image_no);
            }
            TextView sub_title = (TextView)view.findViewById(R.id.sub_title);
            if(sub_title != null){
                sub_title.setText(item.subtitle);

            }
            ImageView google_play = (ImageView)view.findViewById(R.id.google_play);
            if(google_play != null){
                // GONE also frees the image's space, so rows with play_ok true lay out as if it
                // were absent.
                if(item.play_ok){
                    google_play.setVisibility(View.GONE);
                }
                else{
                    google_play.setVisibility(View.VISIBLE);
                }

            }



        }

        return view;
    }

}
