/*
 * Reads Apache POI spreadsheets in either .xls or .xlsx form into header-keyed maps, column lists
 * and row counts, and also appends rows to, edits cells in, or creates workbooks. Each method
 * opens its own workbook from a path, finds a sheet by name or index, and treats one row, usually
 * index 0, as the header row whose text becomes the map keys. The map readers use isRowEmpty to
 * drop rows with no non-blank cell. The writers load the whole file into memory, change it, close
 * the input stream and then write the workbook back over the same path. Calls share no state other
 * than the logger.
 */
package er.automation.engine.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Stateless helpers; every method is static and reopens its file on each call, so repeated calls
 * see edits made by earlier writes.
 */
public class ExcelUtils {
    static Logger log = LogManager.getLogger(ExcelUtils.class);

    /**
     * A null row counts as empty. getLastCellNum is one past the last cell index, so cells at 2..4
     * give first=2, last=5 and the loop checks 2, 3 and 4. A row with no cells reports -1 for both
     * bounds, so the loop never runs and the row counts as empty. A cell holding an empty string
     * is not BLANK, so it makes the row non-empty.
     */
    public static boolean isRowEmpty(Row row) {
        if (row == null)
            return true;
        for (int c = row.getFirstCellNum(); c < row.getLastCellNum(); c++) {
            Cell cell = row.getCell(c);
            if (cell != null && cell.getCellType() != CellType.BLANK)
                return false;
        }
        return true;
    }

    /**
     * Returns one map per non-empty data row, keyed by header text, with every value stored as the
     * cell's toString, so a numeric 5 reads back as "5.0". If two header cells share a name, the
     * later column overwrites the earlier one in each record.
     */
    public static List<Map<String, Object>> getExcelDataAsMap(String excelFileName, String sheetName)
            throws EncryptedDocumentException, IOException {
        Workbook wb = WorkbookFactory.create(new File(excelFileName));
        Sheet s = wb.getSheet(sheetName);
        // The column count is the number of physical cells in the header, so a gap in the header
        // row makes it smaller than the header's span.
        int column = s.getRow(0).getPhysicalNumberOfCells();
        int row = s.getLastRowNum();
        System.out.println("Total rows from excel " + row);
        int emptyRow = 0;
        for (int i = 0; i < row; i++) {
            Row r = s.getRow(i);
            if (isRowEmpty(r))
                emptyRow = emptyRow + 1;
        }
        int physicalRow = row - emptyRow;
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        List<String> headerList = new ArrayList<String>();
        for (int i = 0; i < 1; i++) {
            Row r = s.getRow(i);
            for (int j = 0; j < column; j++) {
                String fieldName = r.getCell(j).toString();
                headerList.add(fieldName);
            }
        }
        // getLastRowNum is a zero-based index, so the bound is inclusive: a header plus three data
        // rows gives lastRowNum 3 and i runs 1..3.
        for (int i = 1; i <= row; i++) {
            Row r = s.getRow(i);
            if (isRowEmpty(r))
                continue;
            Map<String, Object> record = new HashMap<String, Object>();
            for (int j = 0; j < column; j++) {
                // Missing cells are created as blanks, so every header key is present and absent
                // values become "".
                String cellValue = r.getCell(j, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).toString();
                record.put(headerList.get(j), cellValue);
            }
            records.add(record);
        }
        return records;
    }

    /**
     * Same as the two-argument reader, but the header sits at startIndex, data starts on the row
     * after it, and the list is returned as the only entry of a map under keyName.
     */
    public static Map<String, List<Map<String, Object>>> getExcelDataAsMap(String excelFileName, String sheetName,
                                                                           int startIndex, String keyName) throws EncryptedDocumentException, IOException {
        Map<String, List<Map<String, Object>>> map = new HashMap<String, List<Map<String, Object>>>();
        Workbook wb = WorkbookFactory.create(new File(excelFileName));
        Sheet s = wb.getSheet(sheetName);
        int column = s.getRow(startIndex).getPhysicalNumberOfCells();
        int row = s.getLastRowNum();
        int emptyRow = 0;
        for (int i = startIndex; i < row; i++) {
            Row r = s.getRow(i);
            if (isRowEmpty(r))
                emptyRow = emptyRow + 1;
        }
        int physicalRow = row - emptyRow;
        System.out.println("Total rows from excel " + physicalRow);
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        List<String> headerList = new ArrayList<String>();
        for (int i = startIndex; i <= startIndex; i++) {
            Row r = s.getRow(i);
            for (int j = 0; j < column; j++) {
                String fieldName = r.getCell(j).toString();
                headerList.add(fieldName);
            }
        }
        for (int i = startIndex + 1; i <= row; i++) {
            Row r = s.getRow(i);
            if (isRowEmpty(r))
                continue;
            Map<String, Object> record = new HashMap<String, Object>();
            for (int j = 0; j < column; j++) {
                String cellValue = r.getCell(j, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).toString();
                // Empty values are left out of the record, so callers must expect keys to be
                // absent rather than mapped to "".
                if (!cellValue.isEmpty())
                    record.put(headerList.get(j), cellValue);
            }
            records.add(record);
        }
        map.put(keyName, records);
        return map;
    }

    /**
     * Counts rows that physically exist on the first sheet, minus one for the header. A header
     * plus four data rows with a gap between them gives 5 - 1 = 4. An empty sheet gives -1.
     */
    public static int getRowCount(String path) throws IOException {
        Workbook wb = WorkbookFactory.create(new File(path));
        Sheet s = wb.getSheetAt(0);
        int physicalRow = s.getPhysicalNumberOfRows();
        return physicalRow - 1;
    }

    /**
     * Subtracts empty rows found among indices 0..lastRowNum-1 from lastRowNum. For rows 0..5 with
     * row 3 empty, the loop finds one empty row and returns 5 - 1 = 4, the number of non-empty
     * data rows.
     */
    public static int getRowCount(String path, String sheetName) throws IOException {
        Workbook wb = WorkbookFactory.create(new File(path));
        Sheet s = wb.getSheet(sheetName);
        int row = s.getLastRowNum();
        int emptyRow = 0;
        for (int i = 0; i < row; i++) {
            Row r = s.getRow(i);
            if (isRowEmpty(r))
                emptyRow = emptyRow + 1;
        }
        return row - emptyRow;
    }

    /**
     * The value is resolved through AutomationUtils.getTestData before writing. The path is
     * relative to src/test/resources/test-data/ under the working directory, only .xlsx content is
     * accepted, and only the first sheet is edited.
     */
    public static void updateExcelCellValue(String filePath, String value, int row, int col) {
        value = AutomationUtils.getTestData(value);
        FileInputStream file = null;
        try {
            file = new FileInputStream("src/test/resources/test-data/" + filePath);
            XSSFWorkbook workbook = new XSSFWorkbook(file);
            XSSFSheet sheet = workbook.getSheetAt(0);
            // Row and column are zero-based, and CellUtil creates the row or cell when it does not
            // yet exist, so writing past the current data works.
            Cell cell = CellUtil.getCell(CellUtil.getRow(row, sheet), col);
            cell.setCellValue(value);
            // The input is closed before the output stream reopens the same file for overwriting.
            file.close();
            FileOutputStream outFile = new FileOutputStream("src/test/resources/test-data/" + filePath);
            workbook.write(outFile);
            outFile.close();
            log.info("Excel file cell updated successfully");
        } catch (IOException e) {
            // IOException is rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Collects one column from every existing row after the header, in row order. Rows that were
     * never created are skipped, but missing cells in existing rows add "".
     */
    public static List<String> getColumnData(String excelFileName, String sheetName, int column) throws IOException {
        Workbook wb = WorkbookFactory.create(new File(excelFileName));
        Sheet s = wb.getSheet(sheetName);
        int row = s.getLastRowNum() + 1;

        List<String> colList = new ArrayList<String>();
        for (int i = 1; i < row; i++) {
            Row r = s.getRow(i);
            if (r == null)
                continue;
            String cellValue = r.getCell(column, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).toString();
            colList.add(cellValue);
        }
        return colList;
    }

    /**
     * The HashSet removes duplicates, including repeated "" from missing cells, and the returned
     * list has no defined order.
     */
    public static List<String> getUniqueColumnData(String excelFileName, String sheetName, int column)
            throws IOException {
        Workbook wb = WorkbookFactory.create(new File(excelFileName));
        Sheet s = wb.getSheet(sheetName);
        int row = s.getLastRowNum() + 1;

        Set<String> colData = new HashSet<String>();
        for (int i = 1; i < row; i++) {
            Row r = s.getRow(i);
            if (r == null)
                continue;
            String cellValue = r.getCell(column, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).toString();
            colData.add(cellValue);
        }
        return new ArrayList<String>(colData);
    }

    /**
     * Appends dataToWrite as a new row under the sheet's last row. The array needs at least as
     * many entries as the header row's getLastCellNum, or indexing it throws.
     */
    public static void writeExcel(String fileName, String sheetName, String[] dataToWrite) throws IOException {
        log.info("Writing data to excel file");
        File file = new File(fileName);
        FileInputStream inputStream = new FileInputStream(file);
        Workbook workbook = null;
        // A file name without a dot makes lastIndexOf return -1, and substring then throws. The
        // match is case-sensitive, so ".XLSX" selects neither branch.
        String fileExtensionName = fileName.substring(fileName.lastIndexOf("."));

        // Check condition if the file is xlsx file
        if (fileExtensionName.equals(".xlsx")) {
            workbook = new XSSFWorkbook(inputStream);
        }
        // Check condition if the file is xls file
        else if (fileExtensionName.equals(".xls")) {
            workbook = new HSSFWorkbook(inputStream);
        }
        // The assert only runs when assertions are enabled; otherwise an unmatched extension fails
        // later with a NullPointerException on the null workbook.
        assert workbook != null;
        Sheet sheet = workbook.getSheet(sheetName);

        // count a number of rows
        int rowCount = sheet.getLastRowNum() - sheet.getFirstRowNum();
        // The header row's width decides how many cells the new row gets.
        Row row = sheet.getRow(0);

        //create a new row and append it at last of sheet
        Row newRow = sheet.createRow(rowCount + 1);
        for (int j = 0; j < row.getLastCellNum(); j++) {
            // fill data in row
            Cell cell = newRow.createCell(j);
            cell.setCellValue(dataToWrite[j]);
        }
        // close input stream
        inputStream.close();

        // crate an output stream
        FileOutputStream outputStream = new FileOutputStream(file);
        // write the data in the file
        workbook.write(outputStream);
        // close output stream
        outputStream.close();
    }

    /**
     * Always writes the binary .xls format, whatever extension filename has, and overwrites any
     * existing file with a sheet holding only the header row.
     */
    public static void createExcelFile(String filename, String sheetName) throws IOException {
        try {

            // Create an empty workbook
            HSSFWorkbook workbook = new HSSFWorkbook();

            //Create an empty sheet with the given name
            HSSFSheet sheet = workbook.createSheet(sheetName);

            //Create row and put some cells in it. Rows are 0 based.
            HSSFRow rowHead = sheet.createRow(0);
            // The six header names occupy columns 0 to 5 in this order.
            rowHead.createCell(0).setCellValue("AssetType");
            rowHead.createCell(1).setCellValue("Location");
            rowHead.createCell(2).setCellValue("AssetMovement");
            rowHead.createCell(3).setCellValue("AssetId");
            rowHead.createCell(4).setCellValue("SourceDestination");
            rowHead.createCell(5).setCellValue("NewDestination");

            //Write the workbook in file system
            FileOutputStream fileOut = new FileOutputStream(filename);
            workbook.write(fileOut);
            fileOut.close();

            //Close workbook
            workbook.close();
            log.info("Your excel file has been generated!");

        } catch (FileNotFoundException e) {
            throw e;
        }
    }

    /**
     * Same collection as getUniqueColumnData, returned as a LinkedList, so duplicates are removed
     * and the order is likewise undefined.
     */
    public static LinkedList<String> getUniqueColumnRecorde(String excelFileName, String sheetName, int column)
            throws IOException {
        Workbook wb = WorkbookFactory.create(new File(excelFileName));
        Sheet s = wb.getSheet(sheetName);
        int row = s.getLastRowNum() + 1;

        Set<String> colData = new HashSet<String>();
        for (int i = 1; i < row; i++) {
            Row r = s.getRow(i);
            if (r == null)
                continue;
            String cellValue = r.getCell(column, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).toString();
            colData.add(cellValue);
        }
        return new LinkedList<String>(colData);
    }

    /**
     * Unlike the other readers, this one does not skip empty rows, and it stores "NA" instead of
     * "" for anything it cannot read.
     */
    public static List<Map<String, Object>> getExcelDataAsMap2(String excelFileName, String sheetName)
            throws EncryptedDocumentException, IOException {
        Workbook wb = WorkbookFactory.create(new File(excelFileName));
        Sheet s = wb.getSheet(sheetName);
        // The header row needs at least fourteen physical cells; otherwise headerList.get(13)
        // below throws IndexOutOfBoundsException, which is not caught.
        int column = s.getRow(0).getPhysicalNumberOfCells();
        int row = s.getLastRowNum();
        int emptyRow = 0;
        // emptyRow stays 0, so physicalRow equals lastRowNum and every index up to it is visited.
        int physicalRow = row - emptyRow;
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        List<String> headerList = new ArrayList<String>();
        for (int i = 0; i < 1; i++) {
            Row r = s.getRow(i);
            for (int j = 0; j < column; j++) {
                String fieldName = r.getCell(j).toString();
                headerList.add(fieldName);
            }
        }
        // Only columns 0, 1 and 13 are read; missing cells are stored as "NA"
        for (int i = 1; i <= physicalRow; i++) {
            // A missing row is null, so each of the three lookups throws NullPointerException and
            // the record becomes three "NA" values instead of being skipped.
            Row r = s.getRow(i);
            Map<String, Object> record = new HashMap<String, Object>();
            try {
                // getCell without a policy returns null for a missing cell, and calling toString
                // on it raises the exception that selects "NA".
                String cellValue = r.getCell(0).toString();
                record.put(headerList.get(0), cellValue);
            } catch (NullPointerException e) {
                record.put(headerList.get(0), "NA");
            }
            try {
                String cellValue = r.getCell(1).toString();
                record.put(headerList.get(1), cellValue);
            } catch (NullPointerException e) {
                record.put(headerList.get(1), "NA");
            }
            try {
                String cellValue = r.getCell(13).toString();
                record.put(headerList.get(13), cellValue);
            } catch (NullPointerException e) {
                record.put(headerList.get(13), "NA");
            }
            records.add(record);
        }
        return records;
    }
}
