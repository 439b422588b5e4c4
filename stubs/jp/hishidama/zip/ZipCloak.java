// Stand-in for jp.hishidama.zip.ZipCloak (hishidama zip library): not served; rewrites a zip with ZipCrypto-encrypted entries (MS932 names) via zip4j 1.3.3.
package jp.hishidama.zip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZipCloak {
	private final File src;

	public ZipCloak(File src) {
		this.src = src;
	}

	public void encrypt(File dest, byte[] password) throws IOException {
		ZipFile in = new ZipFile(src, "MS932");
		in.setPassword(password);
		List<ZipEntry> entries = new ArrayList<ZipEntry>();
		List<byte[]> data = new ArrayList<byte[]>();
		byte[] buf = new byte[1024];
		for (Iterator<ZipEntry> it = in.getEntriesIterator(); it.hasNext();) {
			ZipEntry e = it.next();
			InputStream is = in.getInputStream(e);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int n;
			while ((n = is.read(buf)) != -1) {
				b.write(buf, 0, n);
			}
			is.close();
			entries.add(e);
			data.add(b.toByteArray());
		}
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest));
		out.setPassword(password);
		for (int i = 0; i < entries.size(); i++) {
			out.putNextEntry(new ZipEntry(entries.get(i).getName()));
			out.write(data.get(i), 0, data.get(i).length);
			out.closeEntry();
		}
		out.close();
	}
}
