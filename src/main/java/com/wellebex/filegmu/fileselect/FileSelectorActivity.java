/*
 * Builds its layout in code, a path label above a list, and keeps two parallel lists in step:
 * entries holds the File objects and the adapter holds their labels, so a clicked position indexes
 * both. show rebuilds both for a directory. A click on a directory calls show again, and a click
 * on a file returns its path to the caller. Back climbs one level at a time until it reaches the
 * storage root, then leaves the screen.
 */
package com.wellebex.filegmu.fileselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.filegmu.JSAPI.LightJSAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user walk the external storage and pick a file. The pick finishes with
 * LightJSAPI.RESULT_SELECT_FILE and the file's absolute path in the "filePath" extra; leaving
 * without a pick gives RESULT_CANCELED. Folders come first, hidden entries are left out, and ".."
 * goes up (never above the storage root).
 */
public class FileSelectorActivity extends Activity {

    public static final String EXTRA_FILE_PATH = "filePath";

    private File rootDir;
    private File currentDir;
    private TextView pathView;
    private ArrayAdapter<String> adapter;
    /**
     * Same order and length as the adapter's labels; index 0 is the parent directory whenever a
     * ".." row is shown.
     */
    private final List<File> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择文件");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        // 12 dp in pixels; at density 3.0, for example, the padding is 36 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        pathView.setPadding(padding, padding, padding, padding);
        root.addView(pathView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(entries.get(position));
            }
        });
        // Height 0 with weight 1 lets the list fill all the space the path label leaves.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // Fixed for the activity's life; neither ".." nor Back goes above it.
        rootDir = Environment.getExternalStorageDirectory();
        show(rootDir);
    }

    private void onEntryClick(File file) {
        if (file.isDirectory()) {
            show(file);
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_FILE_PATH, file.getAbsolutePath());
        // A result code from LightJSAPI rather than RESULT_OK, so the caller has to test for that
        // code.
        setResult(LightJSAPI.RESULT_SELECT_FILE, data);
        finish();
    }

    private void show(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        // Both lists are cleared together so positions stay aligned.
        entries.clear();
        adapter.clear();
        // The root, and a directory without a parent, get no ".." row.
        if (!dir.equals(rootDir) && dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            adapter.add("..");
        }
        // listFiles gives null for an unreadable directory; the list then shows only the ".." row,
        // so the user can still go back.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Directories before files, each group by name ignoring case; a folder "docs" with files
        // "b.pdf" and "A.txt" lists as docs/, A.txt, b.pdf.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File file : files) {
            // Hidden entries are left out of both lists, so they stay aligned.
            if (file.getName().startsWith(".")) {
                continue;
            }
            entries.add(file);
            adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
    }

    @Override
    public void onBackPressed() {
        // Same condition as for the ".." row, so Back goes where ".." would.
        if (currentDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
            show(currentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
