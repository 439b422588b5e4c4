/*
 * Binds GallaryItem rows to a three-cell layout, loading each thumbnail from the app's assets
 * through Picasso with rounded corners and a loading placeholder. Each cell's tag is its slot
 * number, the row position times three plus the column. The shared click listener uses that tag as
 * the index into GallaryActivity's slot arrays. Empty cells lose their listeners and show the
 * trans drawable, and every cell is made square at a third of the stored display width.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.List;

public class GallaryAdapter extends ArrayAdapter<GallaryItem> {
    private LayoutInflater inflater;
    private int g_position = 0;

    public GallaryAdapter(Context context, int resourceid, List<GallaryItem> objects) {
        super(context, resourceid, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.gallary_item, null);
        }

        g_position = position;

        GallaryItem item = this.getItem(position);
        if (item != null) {
            ImageView image_1 = (ImageView)view.findViewById(R.id.image0);
            // Example: row 2 tags its cells 6, 7 and 8.
            image_1.setTag( position * 3 );
            image_1 = parameter(image_1, item.thumb[0], item.listener);

            ImageView image_2 = (ImageView)view.findViewById(R.id.image1);
            image_2.setTag( position * 3  + 1);
            image_2 = parameter(image_2, item.thumb[1], item.listener);

            ImageView image_3 = (ImageView)view.findViewById(R.id.image2);
            image_3.setTag( position * 3  + 2);
            image_3 = parameter(image_3, item.thumb[2], item.listener);

        }

        return view;

    }

    private ImageView parameter(ImageView image, String filename, View.OnClickListener listener){
        Log.v("Comment","filename:"+filename);
        if(filename != null){
            Picasso.with(getContext())
                    .load("file:///android_asset/" + filename)
                    .transform(new RoundedTransformation(  15,0))
                    .placeholder(R.drawable.progress_animation)
                    .into(image);

            image.setOnClickListener(listener);
        }
        else {
            // The listeners are cleared because a recycled view may still carry those of a filled
            // cell.
            image.setOnClickListener(null);
            image.setOnLongClickListener(null);
            // Without a click listener, this tag on an empty cell is not reached by
            // on_photo_click.
            image.setTag(999999);
            image.setImageResource(R.drawable.trans);

        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image.getLayoutParams();
        // The int cast applies before the division, so a width of 1080 gives 360-pixel square
        // cells.
        lp.width = (int) TitleActivity.g_disp_w / 3 ;
        lp.height = (int) TitleActivity.g_disp_w / 3 ;

        image.setLayoutParams(lp);


        return image;
    }

}
