// Stand-in for jp.hishidama.zip.ZipEntry (hishidama zip library): not served; an entry's name, and zip4j's header when read.
package jp.hishidama.zip;

import net.lingala.zip4j.model.FileHeader;

public class ZipEntry {
	private final String name;
	FileHeader header;

	public ZipEntry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
