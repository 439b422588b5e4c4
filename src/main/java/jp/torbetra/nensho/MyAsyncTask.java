/*
 * Background task that does no work and returns a null result.
 */
package jp.torbetra.nensho;

import android.os.AsyncTask;

public class MyAsyncTask extends AsyncTask<Void, Void, String> {

	@Override
	protected String doInBackground(Void... params) {
		return null;
	}

}
