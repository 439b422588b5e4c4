/*
 * Shows a custom alert dialog in a transparent window that neither the back key nor an outside
 * touch can cancel. Each dialog_message overload records in fields its title, message, list items
 * or custom view, button texts, listeners and an option map. It then calls show_alert, which
 * inflates dialog_alerts, fills it from those fields, applies the options and shows the dialog.
 * Because the fields persist between calls, each overload resets what it does not use, so content
 * from an earlier call on the same instance does not reappear.
 */
package jp.torbetra.nensho;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

public class A_DialogAlert extends Dialog {
		private Activity mActivity;
	    private Context mContext;
	    /**
	     * A null button text hides that button, and a null title or message shows as empty text.
	     */
	    private String d_title=null,d_message=null,positive_button_text=null,cancel_button_text=null;
	    private View view=null;
	    private View.OnClickListener positive_listener=null,cancel_listener=null;
	    /**
	     * Optional layout adjustments keyed by name, applied by the loop in show_alert.
	     */
	    private Map<String,String> option = null;

	   /**
	    * Clears the window background so only the inflated layout is drawn.
	    */
	   protected A_DialogAlert(Context context){
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCancelable(false);
        
       }
	    /**
	     * Passes no cancel listener and no options, so a non-null cancel text shows a button that
	     * simply dismisses.
	     */
	    public void dialog_message(Activity activity,String title,String message,String positive_button,String cancel_button, View.OnClickListener positive_click){
	    	dialog_message(activity,title,message,positive_button,cancel_button,positive_click,null,null);
	    }
	    
	    public void dialog_message(Activity activity,String title,String message,String positive_button,String cancel_button, View.OnClickListener positive_click,View.OnClickListener cancel_click,Map<String,String> option){
		    	mActivity=activity;
		    	d_title=title;
		    	d_message=message;
		    	positive_button_text=positive_button;
		    	cancel_button_text=cancel_button;
		    	view=null;
		    	// Cleared so that a list from an earlier call on this instance is not shown again.
		    	items=null;


				this.cancel_listener=cancel_click;
		    	this.positive_listener=positive_click;
				this.option=option;
				show_alert(activity);

			}

  public AdapterView.OnItemClickListener select_listener=null;
  public String items[];
  
		  /**
		   * Shows a tappable list with both buttons hidden. Nothing here dismisses the dialog on a
		   * tap, so the listener has to do it.
		   */
		  public void dialog_message(Activity activity,String title,String items[],AdapterView.OnItemClickListener listener,Map<String, String> option){
		    	mActivity=activity;
		    	d_title=title;

		    	d_message=null;
		    	view=null;
		    	positive_button_text=null;
		    	cancel_button_text=null;
		    	
		    	select_listener=listener;
		    	this.items=items;
		    	
		    	this.option=option;
		    	
		    	show_alert(activity);
	  }
	   
	    /**
	     * Places v inside the R.id.view container. v must not already have a parent, or addView
	     * throws IllegalStateException.
	     */
	    public void dialog_message(Activity activity,String title,View v,String positive_button,String cancel_button, View.OnClickListener positive_click,View.OnClickListener cancel_click,Map<String,String> option){
	    	mActivity=activity;
	    	d_title=title;
	    	d_message=null;
	    	view=v;
	    	items=null;
	    	positive_button_text=positive_button;
	    	cancel_button_text=cancel_button;
	    	positive_listener=positive_click;
	    	cancel_listener=cancel_click;
	    	this.option = option;

	        show_alert(activity);
	    }

	    private void show_alert(Activity activity){
	    	mContext = activity;
	    	
	        LayoutInflater inflater = LayoutInflater.from(activity);
	        // Inflated fresh on each call, so repeated calls on one instance replace the previous
	        // content.
	        View layout = inflater.inflate(R.layout.dialog_alerts, null);

	        // positive button
	        Button positive_button = (Button)layout.findViewById(R.id.positive_button);
	        // Without a listener the button just dismisses. An IllegalArgumentException from
	        // dismiss, raised when the window is no longer attached, is ignored.
	        if(positive_listener!=null){
	            positive_button.setOnClickListener(positive_listener);
	            
	        }else{
	            positive_button.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    try { dismiss(); } catch (IllegalArgumentException e) {}
	                }
	            });
	        }
	        // A null text hides the button even when a listener was set.
	        if(positive_button_text!=null){
	            positive_button.setText(positive_button_text);
	        }else{
	        	positive_button.setVisibility(View.GONE);
	        }
	        
	        Button cancel_button = (Button)layout.findViewById(R.id.cancel_button);
	        // The cancel button gets a listener only when it is visible.
	        if(cancel_button_text==null){
	            cancel_button.setVisibility(View.GONE);
	        }else{
	            cancel_button.setText(cancel_button_text);
	            
	            if(cancel_listener!=null){
	            	cancel_button.setOnClickListener(cancel_listener);
	            }else{
	                cancel_button.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        try { dismiss(); } catch (IllegalArgumentException e) {}
	                    }
	                });
	            }

	        }
	        // set title
	        FontFitTextView title_view = (FontFitTextView)layout.findViewById(R.id.title);
	        if(d_title!=null){
	        	  title_view.setText(d_title);
	        }else{
	        	    title_view.setText("");
	        }
	       
	        // set message
	        TextView message_view = (TextView)layout.findViewById(R.id.message);
	        if(d_message!=null){
	        	message_view.setText(d_message);
	        }else{
	        	message_view.setText("");
	        }
	        
	        //simple view
	        if(items!=null){
	        	set_simple_view(layout);
	        }
	        
	        // set view.
	        if( view != null ){
	            RelativeLayout rl = (RelativeLayout)layout.findViewById(R.id.view);
	            rl.addView(view);
	        }

	      	  // Each key is handled on its own, and unrecognised keys are ignored.
	      	  if(option!=null){
	      		  for(String key : option.keySet()){
	      			  String value = option.get(key);
	      			  if(key.equals("type")){
		      				View v=layout.findViewById(R.id.base);
		      				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)v.getLayoutParams();
		      				// Height becomes width times the value. For example, a width of 600
		      				// with "0.75" gives 450, and the value must parse as a float.
		      				rlp.height = (int)(rlp.width * Float.parseFloat(value));
		      				v.setLayoutParams(rlp);
	      			  }else if(key.equals("title_text_align")){
	      				  // Unrecognised values fall back to CENTER, as they do for the message
	      				  // alignment below.
	      				  if(value.equals("center"))	title_view.setGravity(Gravity.CENTER);
	      				  else if(value.equals("left"))	title_view.setGravity(Gravity.LEFT);
	      				  else if(value.equals("right"))	title_view.setGravity(Gravity.RIGHT);
	      				  else if(value.equals("center_horizontal"))		title_view.setGravity(Gravity.CENTER_HORIZONTAL);
	      				  else if(value.equals("center_vertical"))		title_view.setGravity(Gravity.CENTER_VERTICAL);
	      				  else title_view.setGravity(Gravity.CENTER);
	      			  }else if(key.equals("message_text_align")){
	      				  if(value.equals("center"))	message_view.setGravity(Gravity.CENTER);
	      				  else if(value.equals("left"))	message_view.setGravity(Gravity.LEFT);
	      				  else if(value.equals("right"))	message_view.setGravity(Gravity.RIGHT);
	      				  else if(value.equals("center_horizontal"))		message_view.setGravity(Gravity.CENTER_HORIZONTAL);
	      				  else if(value.equals("center_vertical"))		message_view.setGravity(Gravity.CENTER_VERTICAL);
	      				  else message_view.setGravity(Gravity.CENTER);
	      			  }else if(key.equals("dialog_position")){
	      				  // top and bottom pin the base view to that edge and centre it
	      				  // horizontally. Any other value centres it in the parent.
	      				  if(value.equals("top")){	
		      				View v = layout.findViewById(R.id.base);
	      					RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		    	            prams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		    	            prams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		    	            v.setLayoutParams(prams);
	      				  }
	    	            else if(value.equals("bottom")){
		      				View v = layout.findViewById(R.id.base);
	      					RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		    	            prams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		    	            prams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		    	            v.setLayoutParams(prams);
	      				  }
	    	            else{
		      				View v = layout.findViewById(R.id.base);
	      					RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		    	            prams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		    	            v.setLayoutParams(prams);
	      				  }
	      			  }else if(key.equals("keyboard_appear")){
	      		     // The value names an id resource looked up at runtime in this package, e.g.
	      		     // "input" resolves to R.id.input. It must identify an EditText in the dialog
	      		     // layout.
	      		     EditText et = (EditText)layout.findViewById(mContext.getResources().getIdentifier(value,"id",mContext.getPackageName()));
	      		     et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	      		            @Override
	      		            public void onFocusChange(View v, boolean hasFocus) {
	      		                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	      		                // Losing focus hides the soft keyboard, and gaining it forces the
	      		                // keyboard open.
	      		                if(!hasFocus) {
	      		                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	      		                } else {
	      		                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	      		                }
	      		            }
	      		     });
		     	       et.requestFocus();
	      			  }
	      		  }
	      	  }
	        
	        // show alert.
	        setContentView(layout);
	        show();
	    }
	    
	    /**
	     * Fills the layout's list_view from items with black-text rows and routes taps to
	     * select_listener.
	     */
	    private void set_simple_view(View view){
	    	 final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1){
	    		    @Override
	    		    public View getView(int position, View convertView, ViewGroup parent){
	    		        TextView v = (TextView)super.getView(position, convertView, parent);
	    		        v.setTextColor(Color.BLACK);
	    		        return v;
	    		    }
	    		};
	    		for(String str:items) adapter.add(str);
	  
	    	  final ListView list_view = (ListView)view.findViewById(R.id.list_view);
	      	list_view.setVisibility(ListView.VISIBLE);
	      	list_view.setScrollingCacheEnabled(false);
	      	// A zero cache colour hint keeps the list background transparent while scrolling.
	      	list_view.setCacheColorHint(0x00000000);
	      	// Single choice mode, so at most one row is checked at a time.
	      	list_view.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	      	list_view.setClickable(true);
	      	list_view.setFocusable(true);
	      	list_view.setFocusableInTouchMode(true);
	      	list_view.setSoundEffectsEnabled(false);
	      	list_view.setItemsCanFocus(true);
	    	list_view.setVerticalScrollBarEnabled(false);
	    	list_view.setAdapter(adapter);
	    	 list_view.setOnItemClickListener(select_listener);
	     }

}
