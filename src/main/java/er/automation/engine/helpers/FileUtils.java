/*
 * Static helpers over files: reading a whole file as UTF-8 text, copying a directory tree through
 * Commons IO, and deleting a directory while only logging an IO failure instead of throwing it.
 */
package er.automation.engine.helpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileUtils {
	static Logger log = LogManager.getLogger(FileUtils.class);

	public static String readFile(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	public static void copyFolder(File source, File destination) throws IOException {
		// A source that is not a directory, or does not exist, is skipped silently and nothing is
		// copied.
		if (source.isDirectory()) {
			org.apache.commons.io.FileUtils.copyDirectory(source, destination);
		}
	}

	public static void removeScreenShotDir(String path) {
		try {
			org.apache.commons.io.FileUtils.deleteDirectory(new File(path));
		} catch (IOException e) {
			log.info("Screenshot folder not removed : " + e.getMessage());
		}
	}
}
