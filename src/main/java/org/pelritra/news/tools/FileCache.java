/*
 * Writes objects as UTF-8 JSON with Gson into named files under one folder, and reads them back
 * with a Type the caller gives. Both directions log failures and swallow them: save reports
 * nothing, and load answers null.
 */
package org.pelritra.news.tools;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;

/**
 * Keeps objects as JSON files under one folder, the app's files.
 */
public class FileCache {

	private final File dir;
	private final Gson gson = new Gson();

	public FileCache(File dir) {
		this.dir = dir;
	}

	public void save(String name, Object data) {
		// Each save replaces the whole file. Closing the writer at the end of the try block is
		// what flushes the JSON to disk.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "UTF-8")) {
			gson.toJson(data, writer);
		} catch (IOException e) {
			Log.e("FileCache", "save(" + name + "): " + e.getMessage());
		}
	}

	/**
	 * Gives null when the file is missing or unreadable.
	 */
	public Object load(String name, Type type) {
		File file = new File(dir, name);
		if (!file.exists()) {
			return null;
		}
		try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			// A Type rather than a Class lets callers ask for generic shapes such as a list of
			// articles. The caller must cast the result. A partly written file makes fromJson
			// throw, and load turns that into null.
			return gson.fromJson(reader, type);
		} catch (IOException | JsonParseException e) {
			Log.e("FileCache", "load(" + name + "): " + e.getMessage());
			return null;
		}
	}
}
