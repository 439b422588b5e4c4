// Stand-in for jp.hishidama.zip.ZipFile (hishidama zip library): not served; reads (ZipCrypto) zips through zip4j 1.3.3.
package jp.hishidama.zip;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

public class ZipFile {
	private final net.lingala.zip4j.core.ZipFile zip;
	private final List<ZipEntry> entries = new ArrayList<ZipEntry>();
	private boolean checkCrc;

	public ZipFile(File file, String encoding) throws IOException {
		try {
			zip = new net.lingala.zip4j.core.ZipFile(file);
			zip.setFileNameCharset(encoding);
			for (Object o : zip.getFileHeaders()) {
				ZipEntry entry = new ZipEntry(((FileHeader) o).getFileName());
				entry.header = (FileHeader) o;
				entries.add(entry);
			}
		} catch (ZipException e) {
			throw new IOException(e);
		}
	}

	public void setPassword(byte[] password) throws IOException {
		try {
			zip.setPassword(ZipOutputStream.chars(password));
		} catch (ZipException e) {
			throw new IOException(e);
		}
	}

	public void setCheckCrc(boolean checkCrc) {
		this.checkCrc = checkCrc;
	}

	public int size() {
		return entries.size();
	}

	public Iterator<ZipEntry> getEntriesIterator() {
		return entries.iterator();
	}

	public InputStream getInputStream(ZipEntry entry) throws IOException {
		final ZipInputStream zin;
		try {
			zin = zip.getInputStream(entry.header);
		} catch (ZipException e) {
			throw new IOException(e);
		}
		return new FilterInputStream(zin) {
			@Override
			public void close() throws IOException {
				zin.close(!checkCrc);
			}
		};
	}

	/**
	 * Does nothing in this stub, since zip4j opens the file for each read; the library's ZipFile
	 * closes the zip it holds open.
	 */
	public void close() {
	}
}
