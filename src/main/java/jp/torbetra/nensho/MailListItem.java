/*
 * Plain holder for one message row: an image, received text and sent text.
 */
package jp.torbetra.nensho;

import android.graphics.Bitmap;

public class MailListItem {
	public Bitmap image;
	public String recive;
	public String sent;
}
