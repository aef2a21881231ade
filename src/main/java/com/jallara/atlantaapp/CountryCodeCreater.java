/*
 * Imports country names and codes from a spreadsheet into the Firebase Realtime Database. onCreate
 * opens the system file chooser for any file type, and onActivityResult reads the picked file as a
 * binary .xls workbook. Every row of the first sheet after the first is read, and each row with a
 * non-empty name and code is written as CountryCodes/<code> = name.
 */
package com.jallara.atlantaapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;

public class CountryCodeCreater extends AppCompatActivity {

    /**
     * Root reference used to write each imported row.
     */
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference mRoot = firebaseDatabase.getReference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code_creater);
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1234 is the value onActivityResult checks to recognise this pick.
        startActivityForResult(Intent.createChooser(intent, "Select file"), 1234);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI leaves the activity open and writes nothing.
        if (requestCode == 1234 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            Log.v("zxc", "sss");
            InputStream myInput;
            try {
                Log.v("zxc", "" + filePath.getPath());
                myInput = getContentResolver().openInputStream(filePath);
                // POIFS/HSSF read only the binary .xls format. Other files throw, and the
                // exception is printed and shown in a toast by the catch below.
                POIFSFileSystem myFileSystem = new POIFSFileSystem(myInput);
                HSSFWorkbook myWorkBook = new HSSFWorkbook(myFileSystem);
                HSSFSheet mySheet = myWorkBook.getSheetAt(0);
                Iterator<Row> rowIterator = mySheet.rowIterator();
                // Counts the rows the iterator returns, and row 1 is skipped as the header. The
                // iterator skips rows that do not exist in the file, so the first row present is
                // the one skipped.
                int rowno = 0;
                HashMap<String, String> codeMap = new HashMap<>();
                while (rowIterator.hasNext()) {
                    HSSFRow myRow = (HSSFRow) rowIterator.next();
                    Iterator<Cell> cellIterator = myRow.cellIterator();
                    rowno++;
                    if (rowno != 1) {
                        String name="";
                        String code="";
                        // Counts the cells the iterator returns, not column positions. The cell
                        // iterator skips cells that are not defined, so if column A is missing in
                        // a row, the column B cell is read as the name.
                        int colno = 0;
                        while (cellIterator.hasNext()) {
                            Log.v("zxc", "ss");
                            colno++;
                            HSSFCell myCell = (HSSFCell) cellIterator.next();
                            Log.v("asd", "s");
                            Log.d("TAGSS", "Cell Value: " + myCell.toString());
                            switch (colno){
                                case 1:
                                    name= myCell.toString().trim();
                                    break;
                                case 2:
                                    // DataFormatter gives the text as displayed, so a numeric cell
                                    // 91 yields "91", where toString would give "91.0".
                                    code= new DataFormatter().formatCellValue(myCell).trim();
                                    break;
                            }
                        }
                        // Rows lacking a name or code are skipped. The code is the database key,
                        // so when two rows share a code, the later row's name is what remains.
                        if(!name.equals("") && !code.equals("")){
                            // setValue sends the write asynchronously with no completion listener,
                            // so a failed write is not reported here.
                            mRoot.child("CountryCodes").child(code).setValue(name);
                        }
                        Log.v("tagss", codeMap + " ");
                    }
                }
            } catch (Exception e) {
                // Any exception ends the import at that row. Rows already sent are not undone.
                e.printStackTrace();
                Toast.makeText(this, "Import failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
