/*
 * Reads a whole CSV file into rows of string fields with OpenCSV and closes the reader. OpenCSV
 * parse errors are wrapped as IOException, so callers catch only that type.
 */
package er.automation.engine.helpers;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvException;

import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class CsvUtils {

	public static List<String[]> readFile(String path) throws IOException {
		try (CSVReader reader = new CSVReader(new FileReader(path))) {
			return reader.readAll();
		} catch (CsvException e) {
			throw new IOException(e);
		}
	}
}
