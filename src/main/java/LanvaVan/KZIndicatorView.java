/*
 * Paints a row of dots, one of them highlighted, into a bitmap the size of the view and shows it
 * as the view's image. init_inidicatior stores the settings in fields but draws only once the view
 * has a measured size. onSizeChanged then replays the stored settings, so a call made before
 * layout still shows up. Below limit dots, each position gets its own circle; at limit or more, a
 * thick line with one highlighted point replaces them.
 */
package LanvaVan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class KZIndicatorView extends ImageView {
    private int num=3;
    private float radius=10;
    private int hide_color=Color.BLACK;
    private int disp_color=Color.WHITE;
    private float width=0;
    private float height=0;
    private int select_no=0;
    private final int limit=20;
    public KZIndicatorView(Context context) {
        super(context);
    }

    public KZIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KZIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(w>=1&&h>=1) {
            init_inidicatior(num, radius, hide_color, disp_color, select_no);
        }
    }

    public void init_inidicatior(int num,float radius,int hide_color,int disp_color,int select_no) {
        this.num=num;
        this.hide_color=hide_color;
        this.disp_color=disp_color;
        this.radius=radius;
        this.select_no=select_no;
        float set_w=getMeasuredWidth();
        float set_h=getMeasuredHeight();
        // Before measurement the size is 0, so the settings are kept but nothing is drawn until
        // onSizeChanged calls back in.
        if (set_w<1||set_h<1) {
            return;
        }
        width=set_w;
        height=set_h;
        draw_indicator(select_no);
    }

    public void draw_indicator(int select_no){
        float start_x=radius/2.0f+1;
        float start_y=height/2.0f-radius/2.0f+1;
        float end_x=width-radius/2.0f-1;
        // Spreads num centres evenly from start_x to end_x. For example, width 100, radius 10 and
        // num 3 give start 6, end 94 and gap 44; a single dot gets gap 0.
        float set_gap=num>1?(end_x-start_x)/(num-1):0;
        Bitmap paint_bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(paint_bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Paint paint=new Paint();
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if(limit>num) {
            for (int ii = 0; ii < num; ii++) {
                if (select_no == ii) {
                    //描画 選択の色
                    paint.setColor(disp_color);
                } else {
                    //描画 非選択の色
                    paint.setColor(hide_color);
                }
                // The circle's radius is radius/2, so the radius field acts as the dot's diameter.
                canvas.drawCircle(start_x + ii * set_gap, start_y, radius / 2.0f, paint);
            }
        }else{
            //数が多い場合は線と点で描画
            paint.setStrokeWidth(radius);
            paint.setColor(hide_color);
            canvas.drawLine(start_x,start_y,end_x,start_y,paint);
            paint.setColor(disp_color);
            // With a round cap and stroke width radius, this point shows as a dot of diameter
            // radius on the line.
            canvas.drawPoint(start_x+select_no*set_gap,start_y,paint);
        }
        setImageBitmap(paint_bitmap);
    }
}
