/*
 * Draws a dual-axis line chart onto a caller's Canvas, with calories in gray on the left axis and
 * counts in teal on the right; it is not an Android View. draw_graph stores each series' maximum
 * in fields, then draw paints the white background, a 3-row grid, the axis labels and up to five
 * date labels. The line methods then plot points scaled against those maxima. Every length is a
 * base unit multiplied by g_per, and x and y offset the whole chart.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class GraphView {
	
	private float x = 0;
	private float y = 0;
	/**
	 * Scale applied to every length; for example, 85 base units become 85*g_per pixels.
	 */
	private float g_per =0;
	private int calory = 0;
	private int kaisu = 0;
	private String[] day_txt = null;
	Path calory_path = new Path();
	Path kaisu_path = new Path();
	private Context g_context=null; 
	
	public GraphView(Context context,float x,float y,float w,float h,float per){
		super();
		g_context = context;
		this.x = x;
		this.y = y;
		this.g_per = per;
	}
	private void  draw(Canvas canvas,Paint p,int i){
		int w = 5;
		int h = 3;
		//背景
		canvas.drawColor(Color.WHITE);

		// The grid origin is inset from the given position to leave room for the left labels and
		// the titles above.
		float x = this.x+85*g_per;
		float y = this.y+86*g_per;
		float dia = 100*g_per;
		float dia_w = 120*g_per;
		p.setColor(Color.GRAY);
		p.setStrokeWidth(1.5f*g_per);
		p.setStyle(Paint.Style.STROKE);
		// The grid is w-1 = 4 columns of 120 units by h = 3 rows of 100 units, so 480x300 at g_per
		// 1.
		canvas.drawRect(x,y,x+dia_w*(w-1),y+dia*h, p);
		p.setStrokeWidth(1*g_per);
		for(int ii = 1;ii<(h);ii++){
			canvas.drawLine(x, y+dia*ii,
					x+dia_w*(w-1) , y+dia*ii, p);

		}
		p.setStyle(Paint.Style.FILL_AND_STROKE);

		p.setTextSize(22*g_per);

		//y軸上部カロリー使用量
		Paint.FontMetrics fontMetrics = p.getFontMetrics() ;
		// Baseline shift that centres the text vertically on the given y.
		final float text_subl = -(fontMetrics.ascent + fontMetrics.descent ) / 2f;
		p.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(g_context.getString(R.string.graph_cal),x+ 64*g_per, y-32*g_per+text_subl, p);

		// Left-axis labels step down from the maximum in thirds; for example, a maximum of 900
		// gives 900, 600 and 300, with a fixed 0 on the bottom line.
		final float stp_cal_y = calory/(float)(h-0);
		p.setTextAlign(Paint.Align.RIGHT);
		p.setColor(Color.GRAY);
		for(int ii = 0;ii<(h+1);ii++){
			if(ii != h)
				canvas.drawText(String.format("%5d", Math.round(calory-stp_cal_y*ii)), x-8*g_per, y+ii*dia+text_subl, p);
			else
				canvas.drawText("    0", x-8*g_per, y+ii*dia+text_subl, p);
		}

		//右y軸上部 回数
		p.setColor(Color.rgb(0,158,150));
		canvas.drawText(g_context.getString(R.string.kaisu), x+(w-1)*dia_w, y-32*g_per+text_subl, p);

		final float stp_kaisu = kaisu/(float)(h-0);
		//y軸値
		p.setTextAlign(Paint.Align.LEFT);
		p.setColor(Color.rgb(0,158,150));
		for(int ii = 0;ii<(h+1);ii++){
			if(ii != h)
				canvas.drawText(""+Math.round(kaisu-stp_kaisu*ii), x+ 8*g_per+(w-1)*dia_w, y+ii*dia+text_subl, p);
			else
				canvas.drawText("0", x+ 8*g_per+(w-1)*dia_w, y+ii*dia+text_subl, p);
		}

		//X軸の値 日付
		p.setColor(Color.DKGRAY);
		p.setTextAlign(Paint.Align.CENTER);
		// Five labels line up with the five vertical grid lines. With any other count, only the
		// first, middle and last dates are shown, at left, centre and right, and empty strings
		// mark the skipped slots.
		String[] days = new String[5];
		if(day_txt.length == 5){
			days = day_txt;
		}else{
			days[0]= day_txt[0];
			days[1]= "";
			days[2]= day_txt[day_txt.length /2];
			days[3]= "";
			days[4]= day_txt[day_txt.length -1];
		}

		for(int ii=0;ii<days.length;ii++){
			if(!days[ii].equals(""))
				canvas.drawText(""+days[ii].substring(4).substring(0,2)+"/"+days[ii].substring(4).substring(2), x+ii*dia_w, y+h*dia+text_subl+32*g_per, p);
		}
	
	}
	
	public void draw_graph(Canvas canvas,Paint p ,String[] day_txt,int[] calory, int[] kaisu,int i){

		this.day_txt = day_txt;

		// Maxima start at 0, so negative values never raise them and an all-zero series leaves 0.
		this.calory = 0;
		for(int ii=0;ii<calory.length;ii++){
			if(calory[ii]>this.calory)
				this.calory = calory[ii];
		}
		this.kaisu = 0;
		for(int ii=0;ii<kaisu.length;ii++){
			if(kaisu[ii]>this.kaisu)
				this.kaisu = kaisu[ii];
		}
		
		draw(canvas,p,i);
		// Both paths are fields reused across calls, so they must be emptied before new points are
		// added.
		calory_path.reset();
		kaisu_path.reset();
		
		// Case 0 plots both lines, 1 plots calories only, and 2 to 4 plot counts only; any other
		// value draws just the grid and labels.
		switch(i){
		case 0:
			draw_calory_line(canvas,p,calory,day_txt);
			draw_kaisu_line(canvas,p,kaisu,day_txt);
			break;
		case 1:
			draw_calory_line(canvas,p,calory,day_txt);
			break;
		case 2:
			draw_kaisu_line(canvas,p,kaisu,day_txt);
			break;
		case 3:
			draw_kaisu_line(canvas,p,kaisu,day_txt);
			break;
		case 4:
			draw_kaisu_line(canvas,p,kaisu,day_txt);
			break;
		default:
			break;
		}

	}
	private void draw_calory_line(Canvas canvas,Paint p,int[] calory,String[] day_txt){
		int w = 5;
		int h = 3;
		float x = this.x+85*g_per;
		float y = this.y+86*g_per;
		// Spreads day_txt.length points across the 480-unit width, so 7 labels place points 80
		// units apart; at least two labels are expected.
		float dia_w = 120*g_per*(w-1)/(day_txt.length-1);
		float dia = h*100*g_per;
		p.setColor(Color.GRAY);
		p.setStrokeWidth(4*g_per);
		float x_add = 0;
		float y_add = 0;
		for(int yy=0;yy<calory.length;yy++){
			x_add = yy*dia_w;
			// The offset is the value's distance below the maximum as a share of the 300-unit
			// height; with a maximum of 900, a value of 300 sits 200 units below the top.
			y_add =dia*(this.calory-calory[yy])/this.calory;
			// Dots appear only for fewer than 180 days and only for positive values, while the
			// path still passes through zeros.
			if(day_txt.length < 180){
				if(calory[yy]>0){
					canvas.drawCircle(x+x_add, y+y_add, 4*g_per, p);	
				}
			}
			if(yy==0)
				calory_path.moveTo(x+x_add, y+y_add);
			else{
				calory_path.lineTo(x+x_add, y+y_add);
			}
		}
		p.setStyle(Paint.Style.STROKE);
		canvas.drawPath(calory_path, p);


	}
	private void draw_kaisu_line(Canvas canvas,Paint p,int[] kaisu,String[] day_txt){
		int w = 5;
		int h = 3;
		float x = this.x+85*g_per;
		float y = this.y+86*g_per;
		float dia_w = 120*g_per*(w-1)/(day_txt.length-1);
		float dia = h*100*g_per;
		p.setColor(Color.rgb(0,158,150));
		p.setStrokeWidth(4*g_per);
		float x_add = 0;
		float y_add = 0;

		for(int yy=0;yy<kaisu.length;yy++){
			x_add = yy*dia_w;
			// Same scaling as the calorie line, against the largest count instead.
			y_add =dia*(this.kaisu-kaisu[yy])/this.kaisu;
			if(day_txt.length < 180){
				if(kaisu[yy]>0){
					canvas.drawCircle(x+x_add, y+y_add, 4*g_per, p);	
				}

			}
			if(yy==0)
				kaisu_path.moveTo(x+x_add, y+y_add);
			else{
				kaisu_path.lineTo(x+x_add, y+y_add);
			}
		}
		p.setStyle(Paint.Style.STROKE);
		canvas.drawPath(kaisu_path, p);
	}
}
