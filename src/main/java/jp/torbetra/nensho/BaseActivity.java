/*
 * Runs A_DB.check_db on this activity at creation and again on every resume, each after the
 * superclass step.
 */
package jp.torbetra.nensho;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       A_DB.check_db(this);
   }
   
   @Override
   public void onResume() {
       super.onResume();

       A_DB.check_db(this);
   }


}
