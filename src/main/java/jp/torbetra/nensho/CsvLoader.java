/*
 * Parses a tab-separated text file into one flat array with three entries per line, so entry 3n is
 * a key, 3n+1 its value and 3n+2 its type.
 */
package jp.torbetra.nensho;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

// read_and_save_all_preferences が書いた「キー\t値\t型」の行を読み、キー,値,型の順に並べて返す
public class CsvLoader {

	public String[] getdata(File file) {
		ArrayList<String> list = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int first = line.indexOf('\t');
				int last = line.lastIndexOf('\t');
				// A line with fewer than two tabs is skipped. Extra tabs stay in the value, so
				// "k\ta\tb\tint" yields k, "a\tb" and int.
				if (first < 0 || first == last) {
					continue;
				}
				list.add(line.substring(0, first));
				list.add(line.substring(first + 1, last));
				list.add(line.substring(last + 1));
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A missing or unreadable file returns null, while an empty file returns an empty
			// array.
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}
}
