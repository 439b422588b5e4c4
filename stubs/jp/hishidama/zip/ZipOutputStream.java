// Stand-in for jp.hishidama.zip.ZipOutputStream (hishidama zip library): not served; writes MS932-named, optionally ZipCrypto-encrypted entries through zip4j 1.3.3.
package jp.hishidama.zip;

import java.io.IOException;
import java.io.OutputStream;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipOutputStream extends OutputStream {
	private final net.lingala.zip4j.io.ZipOutputStream out;
	private char[] password;

	public ZipOutputStream(OutputStream os) {
		ZipModel model = new ZipModel();
		model.setFileNameCharset("MS932");
		out = new net.lingala.zip4j.io.ZipOutputStream(os, model);
	}

	// zip4j's ZipCrypto takes each char's low byte: one char per password byte
	static char[] chars(byte[] bytes) {
		char[] c = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			c[i] = (char) (bytes[i] & 0xff);
		}
		return c;
	}

	public void setPassword(byte[] password) {
		this.password = chars(password);
	}

	public void putNextEntry(ZipEntry entry) throws IOException {
		ZipParameters p = new ZipParameters();
		p.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		p.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		p.setSourceExternalStream(true);
		p.setFileNameInZip(entry.getName());
		if (password != null) {
			p.setEncryptFiles(true);
			p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			p.setPassword(password);
		}
		try {
			out.putNextEntry(null, p);
		} catch (ZipException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void closeEntry() throws IOException {
		try {
			out.closeEntry();
		} catch (ZipException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void close() throws IOException {
		try {
			out.finish();
		} catch (ZipException e) {
			throw new IOException(e);
		}
		out.close();
	}
}
