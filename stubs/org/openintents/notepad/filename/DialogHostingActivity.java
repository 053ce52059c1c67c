// Stand-in for the OI file dialog's host activity: with dialog id 2 it lists the files of the
// folder in its data Uri and answers RESULT_OK with the chosen file's Uri.
package org.openintents.notepad.filename;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.openintents.notepad.util.FileUriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DialogHostingActivity extends Activity implements AdapterView.OnItemClickListener {
	private final List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Holo_Light_Dialog);
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		Uri folder = getIntent().getData();
		if (folder == null || getIntent().getIntExtra("org.openintents.notepad.extra.dialog_id", 0) != 2) {
			finish();
			return;
		}
		File dir = FileUriUtils.getFile(folder);
		File[] all = dir.listFiles();
		if (all != null)
			for (File f : all)
				if (f.isFile())
					files.add(f);
		if (files.isEmpty()) {
			Toast.makeText(this, "没有可打开的文件", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Collections.sort(files);
		List<String> names = new ArrayList<String>();
		for (File f : files)
			names.add(f.getName());
		setTitle(dir.getPath());
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setResult(RESULT_OK, new Intent().setData(FileUriUtils.getUri(files.get(position).getPath())));
		finish();
	}
}
