/*
 * Edits a team name received in the TEAM_NAME extra and, when save is chosen, returns editedName
 * under the same key with RESULT_OK. The clear button and the text watcher get the activity itself
 * as their handle.
 */
package com.pelrofen.camcard.teamwork;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.logagent.LogAgent;

public class TeamNameEditActivity extends ActionBarActivity {

	EditText nameEdit;

	private ImageView deleteButton;

	MenuItem saveMenuItem;

	String originalName;

	String editedName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_team_name_edit);

		nameEdit = (EditText) findViewById(R.id.et_team_name);
		deleteButton = (ImageView) findViewById(R.id.iv_team_name_delete);

		if (getIntent() != null) {
			originalName = getIntent().getStringExtra("TEAM_NAME");
			// The initial text is set before the watcher is attached, so it does not fire the
			// watcher.
			nameEdit.setText(originalName);
		}

		deleteButton.setOnClickListener(new ClearTextClickListener(this));
		nameEdit.addTextChangedListener(new TeamNameTextWatcher(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add, menu);
		saveMenuItem = menu.findItem(R.id.menu_save);
		// The save item starts hidden and is kept in a field so it can be changed later.
		saveMenuItem.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_save) {
			// editedName is only read in this class; the log and the result carry whatever value
			// it holds at save time.
			LogAgent.action("CCTeamWorkSetting", "click_edit_name_done", LogAgent.json()
					.add("name", editedName)
					.get());
			Intent intent = new Intent();
			intent.putExtra("TEAM_NAME", editedName);
			setResult(RESULT_OK, intent);
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
}
