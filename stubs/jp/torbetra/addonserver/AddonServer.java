// Stand-in for the add-on download server (A_DownloadAssist's voice packs, StampAdapter's stamp images),
// which cannot be had here. Serves on 127.0.0.1 (the app's "download_server" setting points at it):
//   /<pack>.zip  a voice pack: a zip (no password, as A_DownloadAssist unzips; written with the zip stand-in) holding
//                the files that the pack's table in db_sql/nensho.sql lists (column file, .m4a as .ogg), each a placeholder .ogg
//   /<name>.png  a stamp image (placeholder png)
package jp.torbetra.addonserver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipOutputStream;

public class AddonServer {

	private static final String SQL = "src/main/assets/db_sql/nensho.sql";

	private static HttpServer server;
	private static final Map<String, List<String>> packs = new HashMap<String, List<String>>();
	private static final Map<String, byte[]> zips = new HashMap<String, byte[]>();
	private static byte[] voice;
	private static byte[] stamp;

	/** Starts the server (once) and returns its address, e.g. http://127.0.0.1:PORT/ */
	public static synchronized String start() throws IOException {
		if (server == null) {
			voice = read("/addonserver/voice.ogg");
			stamp = read("/addonserver/stamp.png");
			read_packs();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", AddonServer::serve);
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	// every table with a column "file" is a pack of that name
	private static void read_packs() throws IOException {
		String sql = new String(Files.readAllBytes(Paths.get(SQL)), StandardCharsets.UTF_8);
		SQLiteDatabase db = SQLiteDatabase.create(null);
		for (String s : sql.split(";\n")) {
			if (s.trim().length() > 0) db.execSQL(s);
		}
		Cursor tables = db.rawQuery("select name from sqlite_master where type = 'table'", null);
		while (tables.moveToNext()) {
			String name = tables.getString(0);
			Cursor c = db.rawQuery("select * from " + name, null);
			int col = c.getColumnIndex("file");
			List<String> files = new ArrayList<String>();
			while (col >= 0 && c.moveToNext()) files.add(c.getString(col).replace(".m4a", ".ogg"));
			c.close();
			if (!files.isEmpty()) packs.put(name, files);
		}
		tables.close();
		db.close();
	}

	private static void serve(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath();
		name = name.substring(name.lastIndexOf('/') + 1);
		byte[] body = null;
		if (name.endsWith(".png")) {
			body = stamp;
		} else if (name.endsWith(".zip")) {
			body = zip(name.substring(0, name.length() - 4));
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private static synchronized byte[] zip(String pack) throws IOException {
		if (!packs.containsKey(pack)) return null;
		if (!zips.containsKey(pack)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(bytes);
			for (String file : packs.get(pack)) {
				out.putNextEntry(new ZipEntry(file));
				out.write(voice, 0, voice.length);
				out.closeEntry();
			}
			out.close();
			zips.put(pack, bytes.toByteArray());
		}
		return zips.get(pack);
	}

	private static byte[] read(String resource) throws IOException {
		InputStream in = AddonServer.class.getResourceAsStream(resource);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}
}
