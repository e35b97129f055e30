/*
 * Runs a three-page support wizard. Page 1 collects the choices: email logs, user data and a
 * message, pick a user-data action, and reset settings. Page 2 lists the user-data files, and page
 * 3 lists how each task ended. Checkbox and spinner listeners write the choices into public
 * fields, and executeTasks reads them to kill the main process, back up, delete or restore files,
 * clear preferences, and zip logs and user data for email. onSaveInstanceState stores the page
 * number with the choice and result fields, and in onCreate that page number decides which screen
 * is rebuilt.
 */
package com.altevo.navigator.support_utility;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.Installation;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressLint({"InlinedApi", "SimpleDateFormat", "ApplySharedPref"})
public class SupportActivity extends MpfcActivity
{
	// Ordinals of these constants go into the saved-state Bundle and come back through values(),
	// so reordering the constants changes what a restored state means.
	public enum ActionResult {SKIPPED, SUCCESS, PARTIAL_SUCCESS, FAILED}

	public static final int NO_VALUE = 0;

	// 1 is the task choices, 2 the user-data file list and 3 the results; onCreate treats any
	// value above 3 like 1.
	public int currentPage = 1;

	// With the defaults, only the logs are attached to the mail.
	public boolean attachLogs = true;
	public boolean attachUserData = false;
	public boolean attachMessage = false;
	public String attachMessageText = "";

	// The constants must stay in the order of the user_data_actions_names spinner entries, because
	// the spinner position and the ordinal are used for each other in both directions.
	public enum UserDataAction {NONE, DELETE, BACKUP_AND_DELETE, BACKUP, RESTORE}
	public UserDataAction userDataAction = UserDataAction.NONE;
	// Backup folder name (the first element of a restoreBackups pair) picked in the restore
	// spinner; while it is null, a restore ends as FAILED.
	public String selectedBackupName;
	// Refilled by UserDataActionListener each time RESTORE is chosen; the first element is parsed
	// as a timestamp in executeTasks and the second is the text shown in the spinner.
	public ArrayList<Pair<String, String>> restoreBackups;

	// Each stays SKIPPED unless executeTasks runs the matching step.
	public ActionResult backupResult = ActionResult.SKIPPED;
	public ActionResult deleteResult = ActionResult.SKIPPED;
	public ActionResult restoreResult = ActionResult.SKIPPED;

	public boolean resetSettings = false;
	public ActionResult resetSettingsResult = ActionResult.SKIPPED;

	public boolean killNavigator = false;

	// Reads the preferences on every call, so its result changes once executeTasks clears them;
	// that is why the archive steps use a copy taken before the reset.
	public final String getAppDataDir()
	{
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		String dataDir = p.getString(this.getString(R.string.cfg_app_data_dir), "");
		return dataDir;
	}

	// Adds one row per task in a fixed order: email, delete, backup, restore, reset settings. A
	// task shows its stored result only when it was chosen; otherwise its row reads skipped.
	// PARTIAL_SUCCESS gets the same failed text as FAILED, but the adapter keeps the result, so it
	// is colored red.
	public final void showResults()
	{
		setContentView(R.layout.support_results);
		currentPage = 3;

		ResultsListAdapter adapter = new ResultsListAdapter(this, R.layout.support_result_listview_item);

		// Email is marked SUCCESS whenever any attachment or message was chosen; no outcome of the
		// send itself is checked here.
		if(attachLogs || attachUserData || attachMessage)
			adapter.add(new Pair<>(getResources().getString(R.string.result_name_email), new ActionResultWithText(ActionResult.SUCCESS, getResources().getString(R.string.result_passed_to_email_client))));
		else
			adapter.add(new Pair<>(getResources().getString(R.string.result_name_email), new ActionResultWithText(ActionResult.SKIPPED, getResources().getString(R.string.result_skipped))));

		// Delete covers both DELETE and BACKUP_AND_DELETE. In the latter it stays SKIPPED when the
		// backup did not succeed, because executeTasks then does not delete.
		if((userDataAction == UserDataAction.BACKUP_AND_DELETE) || (userDataAction == UserDataAction.DELETE))
		{
			if(deleteResult != ActionResult.SKIPPED)
			{
				switch(deleteResult)
				{
					case SUCCESS:
						adapter.add(new Pair<>(getResources().getString(R.string.result_name_user_data_delete), new ActionResultWithText(deleteResult, getResources().getString(R.string.result_succeeded))));
						break;
					case PARTIAL_SUCCESS:
					case FAILED:
						adapter.add(new Pair<>(getResources().getString(R.string.result_name_user_data_delete), new ActionResultWithText(deleteResult, getResources().getString(R.string.result_failed))));
						break;
					default:
						adapter.add(new Pair<>(getResources().getString(R.string.result_name_user_data_delete), new ActionResultWithText(deleteResult, getResources().getString(R.string.result_skipped))));
				}
			}
			else
				adapter.add(new Pair<>(getResources().getString(R.string.result_name_user_data_delete), new ActionResultWithText(ActionResult.SKIPPED, getResources().getString(R.string.result_skipped))));
		}
		else
			adapter.add(new Pair<>(getResources().getString(R.string.result_name_user_data_delete), new ActionResultWithText(ActionResult.SKIPPED, getResources().getString(R.string.result_skipped))));

		if((userDataAction == UserDataAction.BACKUP_AND_DELETE) || (userDataAction == UserDataAction.BACKUP))
		{
			if(backupResult != ActionResult.SKIPPED)
			{
				switch(backupResult)
				{
					case SUCCESS:
						adapter.add(new Pair<>(getResources().getString(R.string.result_name_user_data_backup), new ActionResultWithText(backupResult, getResources().getString(R.string.result_succeeded))));
						break;
					case PARTIAL_SUCCESS:
					case FAILED:
						adapter.add(new Pair<>(getResources().getString(R.string.result_name_user_data_backup), new ActionResultWithText(backupResult, getResources().getString(R.string.result_failed))));
						break;
					default:
						adapter.add(new Pair<>(getResources().getString(R.string.result_name_user_data_backup), new ActionResultWithText(backupResult, getResources().getString(R.string.result_skipped))));
				}
			}
			else
				adapter.add(new Pair<>(getResources().getString(R.string.result_name_user_data_backup), new ActionResultWithText(ActionResult.SKIPPED, getResources().getString(R.string.result_skipped))));
		}
		else
			adapter.add(new Pair<>(getResources().getString(R.string.result_name_user_data_backup), new ActionResultWithText(ActionResult.SKIPPED, getResources().getString(R.string.result_skipped))));

		// In the skipped fallback here restoreResult itself is passed, which is SKIPPED at that
		// point, so the row matches the other skipped rows.
		if(userDataAction == UserDataAction.RESTORE)
		{
			if(restoreResult != ActionResult.SKIPPED)
			{
				switch(restoreResult)
				{
					case SUCCESS:
						adapter.add(new Pair<>(getResources().getString(R.string.result_name_user_data_restore), new ActionResultWithText(restoreResult, getResources().getString(R.string.result_succeeded))));
						break;
					case PARTIAL_SUCCESS:
					case FAILED:
						adapter.add(new Pair<>(getResources().getString(R.string.result_name_user_data_restore), new ActionResultWithText(restoreResult, getResources().getString(R.string.result_failed))));
						break;
					default:
						adapter.add(new Pair<>(getResources().getString(R.string.result_name_user_data_restore), new ActionResultWithText(restoreResult, getResources().getString(R.string.result_skipped))));
				}
			}
			else
				adapter.add(new Pair<>(getResources().getString(R.string.result_name_user_data_restore), new ActionResultWithText(restoreResult, getResources().getString(R.string.result_skipped))));
		}
		else
			adapter.add(new Pair<>(getResources().getString(R.string.result_name_user_data_restore), new ActionResultWithText(ActionResult.SKIPPED, getResources().getString(R.string.result_skipped))));

		// executeTasks sets resetSettingsResult on each run, and the restored-state path reads it
		// back, so the switch sees the outcome of the reset.
		if(resetSettings)
		{
			switch(resetSettingsResult)
			{
				case SUCCESS:
					adapter.add(new Pair<>(getResources().getString(R.string.result_name_reset_settings), new ActionResultWithText(resetSettingsResult, getResources().getString(R.string.result_succeeded))));
					break;
				case PARTIAL_SUCCESS:
				case FAILED:
					adapter.add(new Pair<>(getResources().getString(R.string.result_name_reset_settings), new ActionResultWithText(resetSettingsResult, getResources().getString(R.string.result_failed))));
					break;
				default:
					adapter.add(new Pair<>(getResources().getString(R.string.result_name_reset_settings), new ActionResultWithText(resetSettingsResult, getResources().getString(R.string.result_skipped))));
			}
		}
		else
			adapter.add(new Pair<>(getResources().getString(R.string.result_name_reset_settings), new ActionResultWithText(ActionResult.SKIPPED, getResources().getString(R.string.result_skipped))));

		ListView listView = (ListView)findViewById(R.id.resultsListView);
		listView.setAdapter(adapter);
	}

	// Kills the current process after finishing, so the next start of this screen begins in a new
	// process.
	public void finishButtonClicked(View view)
	{
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// Only entries of UserData.userDataFiles whose selected flag is set are later backed up or
	// deleted by executeTasks.
	public final void showUserDataPage()
	{
		setContentView(R.layout.support_user_data);
		currentPage = 2;
		final ListView listView = (ListView)findViewById(R.id.userDatalistView);
		ArrayList<UserData.UserDataFile> tmpFiles = UserData.getUserDataFiles((getResources()));
		UserDataListAdapter adapter = new UserDataListAdapter(this, 0, tmpFiles);
		adapter.items = tmpFiles;
		listView.setAdapter(adapter);
	}

	// The theme must be set before super.onCreate so that the views created afterwards use it.
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		setTheme(MpfcActivity.getThemeStyle(this));
		super.onCreate(savedInstanceState);

		// After a recreation the wizard resumes on the page that was showing; on a first start
		// currentPage keeps its initial 1.
		if(savedInstanceState != null)
			currentPage = savedInstanceState.getInt("current_page");

		if((currentPage == 1) || (currentPage > 3))
		{
			String sAppDataDir = getAppDataDir();
			// Without an existing data directory there is nothing to work on, so a dialog is shown
			// and its Ok button finishes the activity.
			if((sAppDataDir == null) || !new File(sAppDataDir).exists())
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.message_no_navigator);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finish();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();

				// Returns before any layout is set, so the dialog is all that is shown.
				return;
			}

			setContentView(R.layout.support_tasks);
			currentPage = 1;

			final CheckBox emailLogsCheckBox = (CheckBox)findViewById(R.id.emailLogsCheckBox);
			final CheckBox emailUserDataCheckBox = (CheckBox)findViewById(R.id.emailUserDataCheckBox);
			final CheckBox attachMessageCheckBox = (CheckBox)findViewById(R.id.attachMailMessageCheckBox);
			final EditText mailMessageEditText = (EditText)findViewById(R.id.mailMessageEditText);
			final Spinner userDataActionSpinner = (Spinner)findViewById(R.id.userDataActionSpinner);
			final TextView selectBackupTextView = (TextView)findViewById(R.id.selectBackupTextView);
			final Spinner backupsListSpinner = (Spinner)findViewById(R.id.backupsListSpinner);
			final CheckBox resetSettingsCheckBox = (CheckBox)findViewById(R.id.resetSettingsCheckBox);
			final CheckBox killNavigatorCheckBox = (CheckBox)findViewById(R.id.killNavigatorCheckBox);

			// Widgets start from the field values, and the listeners below keep those fields in
			// step with the user's later changes.
			emailLogsCheckBox.setChecked(attachLogs);
			emailUserDataCheckBox.setChecked(attachUserData);
			attachMessageCheckBox.setChecked(attachMessage);
			mailMessageEditText.setText(attachMessageText);
			mailMessageEditText.setVisibility(attachMessageCheckBox.isChecked() ? View.VISIBLE : View.GONE);

			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.user_data_actions_names, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			userDataActionSpinner.setAdapter(adapter);

			// The enum ordinal doubles as the spinner position, e.g. RESTORE, ordinal 4, selects
			// the fifth entry.
			userDataActionSpinner.setSelection(userDataAction.ordinal());

			resetSettingsCheckBox.setChecked(resetSettings);
			killNavigatorCheckBox.setChecked(killNavigator);
			killNavigatorCheckBox.setChecked(false);
			killNavigatorCheckBox.setVisibility(View.GONE);

			emailLogsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					attachLogs = isChecked;
				}
			});

			emailUserDataCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					attachUserData = isChecked;
				}
			});

			attachMessageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					attachMessage = isChecked;
					// The message box is visible only while the option is checked; hiding it keeps
					// its text in attachMessageText.
					mailMessageEditText.setVisibility(attachMessage ? View.VISIBLE : View.GONE);
				}
			});

			mailMessageEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable editable)
				{
					attachMessageText = editable.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
											  int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count)
				{
				}
			});

			// The listener writes userDataAction, restoreBackups and selectedBackupName straight
			// into this activity.
			userDataActionSpinner.setOnItemSelectedListener(new UserDataActionListener(this, selectBackupTextView, backupsListSpinner));

			resetSettingsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					resetSettings = isChecked;
				}
			});

			killNavigatorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					killNavigator = isChecked;
				}
			});
		}
		else if(currentPage == 2)
		{
			showUserDataPage();
		}
		else if(currentPage == 3)
		{
			// Only the results page reads the saved choices and results back, because showResults
			// builds its rows from them; each stored ordinal is turned back into its enum constant
			// by index.
			attachLogs = savedInstanceState.getBoolean("attach_logs");
			attachUserData = savedInstanceState.getBoolean("attach_user_data");
			attachMessage = savedInstanceState.getBoolean("attach_message");
			attachMessageText = savedInstanceState.getString("attach_message_text");
			userDataAction = UserDataAction.values()[savedInstanceState.getInt("user_data_action")];
			backupResult = ActionResult.values()[savedInstanceState.getInt("backup_data_result")];
			deleteResult = ActionResult.values()[savedInstanceState.getInt("delete_data_result")];
			restoreResult = ActionResult.values()[savedInstanceState.getInt("restore_data_result")];
			resetSettings = savedInstanceState.getBoolean("reset_settings");
			resetSettingsResult = ActionResult.values()[savedInstanceState.getInt("reset_settings_result")];
			killNavigator = savedInstanceState.getBoolean("kill_navigator");

			showResults();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		// Everything showResults depends on is stored, with enums stored as ordinals.
		super.onSaveInstanceState(outState);
		outState.putInt("current_page", currentPage);
		outState.putBoolean("attach_logs", attachLogs);
		outState.putBoolean("attach_user_data", attachUserData);
		outState.putBoolean("attach_message", attachMessage);
		outState.putString("attach_message_text", attachMessageText);
		outState.putInt("user_data_action", userDataAction.ordinal());
		outState.putInt("backup_data_result", backupResult.ordinal());
		outState.putInt("delete_data_result", deleteResult.ordinal());
		outState.putInt("restore_data_result", restoreResult.ordinal());
		outState.putBoolean("reset_settings", resetSettings);
		outState.putInt("reset_settings_result", resetSettingsResult.ordinal());
		outState.putBoolean("kill_navigator", killNavigator);
	}

	// From page 1 the file-list page is skipped when no user-data action is chosen, since there
	// are no files to pick; on page 3 the click does nothing.
	public void nextButtonClicked(View view)
	{
		if(currentPage == 1)
		{
			if(userDataAction == UserDataAction.NONE)
				executeTasks();
			else
				showUserDataPage();
		}
		else if(currentPage == 2)
			executeTasks();
	}


	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only this request code leads to the results page; any other result goes to the
		// superclass.
		if(requestCode == 666)
			showResults();
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	// Runs the chosen tasks in a fixed order: kill the main process, then either restore or back
	// up and delete, then reset settings, then zip logs and user data into the temp folder and
	// pass them with the message to EmailData.sendEmail. Outcomes go into the result fields that
	// showResults reads. When nothing at all was chosen (a message counts only if its trimmed text
	// is not empty), a dialog is shown and no task runs.
	public final void executeTasks()
	{
		if(!attachLogs && !attachUserData && (userDataAction == UserDataAction.NONE) && (!attachMessage || (attachMessageText.trim().isEmpty())) && !resetSettings && !killNavigator)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.message_no_action);
			builder.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					dialogInterface.dismiss();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		else
		{
	// kill navigator if requested
			if(killNavigator)
			{
				final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				final List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
				for(final ActivityManager.RunningAppProcessInfo info : procList)
				{
					// Only the navigator's main process (named after the package) is signalled;
					// this screen runs in its own process, whose name has a suffix.
					if(info.processName.equals(getPackageName()))
					{
						android.os.Process.sendSignal(info.pid, android.os.Process.SIGNAL_KILL); //Process.SIGNAL_KILL=9
						android.os.Process.killProcess(info.pid);
					}
				}
			}

	// execute selected user data tasks
			if(userDataAction == UserDataAction.RESTORE)
			{
				if(selectedBackupName == null)
					restoreResult = ActionResult.FAILED;	// no backup selected
				else
				{
					try
					{
						File backupsDir = new File(getAppDataDir(), "backup");
						// The name must follow the same yyyyMMddHHmmss pattern used when backups
						// are created below; parsing it and formatting it again gives the folder
						// name, and a name that does not parse ends as FAILED.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
						Date dt = formatter.parse(selectedBackupName);
						File backupDir = new File(backupsDir, formatter.format(dt.getTime()));
						if(backupDir.exists() && backupDir.isDirectory())
						{
							String appDataDir = getAppDataDir();
							// The ActionResult returned by the copy back into the data directory
							// is stored as it is.
							restoreResult = UserData.copyUserFiles(backupDir.getAbsolutePath(), appDataDir);
						}
						else
							restoreResult = ActionResult.FAILED;
					}
					catch(ParseException e)
					{
						restoreResult = ActionResult.FAILED;
						e.printStackTrace();
					}
				}
			}
			else
			{
				if((userDataAction == UserDataAction.BACKUP_AND_DELETE) || (userDataAction == UserDataAction.BACKUP))
				{
					String appDataDir = getAppDataDir();

					// copy the selected user data files into a new time-stamped folder under "backup"
					File backupsDir = new File(appDataDir, "backup");
					ActionResult result;
					// The backup root is created on first use; if it neither exists nor can be
					// made, the whole backup is FAILED.
					if(backupsDir.exists() || backupsDir.mkdir())
					{
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
						File backupDir = new File(backupsDir, formatter.format(Calendar.getInstance().getTime()));
						// mkdir returns false when a folder with this name already exists, e.g.
						// for two backups within the same second, and the backup is then FAILED.
						if(backupDir.mkdir())
						{
							int successful = 0;
							int failed = 0;
							for(UserData.UserDataFile f : UserData.userDataFiles)
							{
								if(!f.selected)
									continue;

								File source = new File(appDataDir, f.name);
								File target = new File(backupDir, f.name);
								// Selected files that are missing from the data directory are
								// neither copied nor counted.
								if(source.exists())
								{
									if(UserData.copyFile(source, target))
										successful++;
									else
										failed++;
								}
							}

							// For example, 3 copied and 0 failed gives SUCCESS, 0 and 0 (nothing
							// to copy) also gives SUCCESS, 0 and 2 gives FAILED, and 2 and 1 gives
							// PARTIAL_SUCCESS.
							if(((successful > 0) && (failed == 0)) || ((successful == 0) && (failed == 0)))
								result = ActionResult.SUCCESS;
							else if((successful == 0) && (failed > 0))
								result = ActionResult.FAILED;
							else
								result = ActionResult.PARTIAL_SUCCESS;
						}
						else
							result = ActionResult.FAILED;
					}
					else
						result = ActionResult.FAILED;
					backupResult = result;
				}

				// In BACKUP_AND_DELETE this runs after the backup block, so files are copied
				// before they are removed. It runs only when backupResult is SUCCESS.
				if(((userDataAction == UserDataAction.BACKUP_AND_DELETE) && (backupResult == ActionResult.SUCCESS)) || (userDataAction == UserDataAction.DELETE))
				{
					String appDataDir = getAppDataDir();

					int successful = 0;
					int failed = 0;
					for(UserData.UserDataFile f : UserData.userDataFiles)
					{
						if(!f.selected)
							continue;

						File ff = new File(appDataDir, f.name);
						if(ff.exists())
						{
							if(ff.delete())
								successful++;
							else
								failed++;
						}
					}

					// Counted the same way as the backup, e.g. 2 deleted and 1 not deleted gives
					// PARTIAL_SUCCESS.
					if((successful > 0) && (failed == 0))
						deleteResult = ActionResult.SUCCESS;
					else if((successful == 0) && (failed > 0))
						deleteResult = ActionResult.FAILED;
					else if((successful > 0) && (failed > 0))
						deleteResult = ActionResult.PARTIAL_SUCCESS;
					else if((successful == 0) && (failed == 0))
						deleteResult = ActionResult.SUCCESS;	// no file to delete
				}
			}

			// The archives below use the data directory as it was before any reset.
			String dataDirBeforeReset = getAppDataDir();

	// reset settings if requested
			if(resetSettings)
			{
				final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
				// commit writes at once and reports whether it worked, and that decides the
				// result; clear removes every key in the default preferences, including the data
				// directory path.
				if(!p.edit().clear().commit())
					resetSettingsResult = ActionResult.FAILED;
				else
					resetSettingsResult = ActionResult.SUCCESS;
			}
			else
				resetSettingsResult = ActionResult.SKIPPED;

			// logs stays null when log zipping is off or throws, and sendEmail then receives null
			// for it.
			File logs = null;
			if(attachLogs)
			{
				String zipDirString = new File(dataDirBeforeReset, "temp").getAbsolutePath();
				String logDirString = new File(dataDirBeforeReset, "log").getAbsolutePath();
				String zippedLogFileFullName = "";
				ZipOutputStream zipStream = null;
				FileInputStream inStream = null;
				try
				{
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
					Calendar calendar = Calendar.getInstance();
					// The archive name carries the current time to the second; if the temp folder
					// is missing, the FileOutputStream throws and logs stays null.
					zippedLogFileFullName = new File(zipDirString, "logs_" + formatter.format(calendar.getTime()) + ".zip").getAbsolutePath();
					zipStream = new ZipOutputStream(new FileOutputStream(zippedLogFileFullName));
					byte[] buf = new byte[4096];

					File dir = new File(logDirString);
					// Each file directly in the log folder is stored flat under its own name; if
					// the folder is missing, listFiles returns null and the resulting exception
					// leaves logs null.
					for(File f : dir.listFiles())
					{
						ZipEntry ze = new ZipEntry(f.getName());
						zipStream.putNextEntry(ze);

						inStream = new FileInputStream(f);

						int len;
						while((len = inStream.read(buf)) > 0)
							zipStream.write(buf, 0, len);

						// Each input is closed before the next file is opened; on an exception the
						// catch closes the last one along with the archive.
						inStream.close();
					}
					zipStream.flush();
					zipStream.close();

					logs = new File(zippedLogFileFullName);
				}
				catch(Exception ex)
				{
					logs = null;
					ex.printStackTrace();
					Installation.closeQuietly(inStream);
					Installation.closeQuietly(zipStream);
				}
			}

			File userData = null;
			if(attachUserData)
			{
				Resources r = this.getResources();

				String dataDirString = new File(dataDirBeforeReset, "temp").getAbsolutePath();
				String appDataDirString = dataDirBeforeReset;
				String zippedDataFileFullName = "";
				ZipOutputStream zipStream = null;
				FileInputStream inStream = null;
				try
				{
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
					Calendar calendar = Calendar.getInstance();
					zippedDataFileFullName = new File(dataDirString, "user_data_" + formatter.format(calendar.getTime()) + ".zip").getAbsolutePath();
					zipStream = new ZipOutputStream(new FileOutputStream(zippedDataFileFullName));
					byte[] buf = new byte[4096];

					// Unlike backup and delete, every listed user-data file is zipped whether or
					// not it is selected, skipping only those absent from the directory.
					ArrayList<UserData.UserDataFile> userDataFiles = UserData.getUserDataFiles(r);
					for(UserData.UserDataFile ff : userDataFiles)
					{
						File f = new File(appDataDirString, ff.name);
						if(!f.exists())
							continue;

						ZipEntry ze = new ZipEntry(f.getName());
						zipStream.putNextEntry(ze);

						inStream = new FileInputStream(f);

						int len;
						while((len = inStream.read(buf)) > 0)
							zipStream.write(buf, 0, len);

						inStream.close();
					}
					zipStream.flush();
					zipStream.close();

					userData = new File(zippedDataFileFullName);
				}
				catch(Exception ex)
				{
					userData = null;
					ex.printStackTrace();
					Installation.closeQuietly(inStream);
					Installation.closeQuietly(zipStream);
				}
			}

			// The message goes out trimmed when the option is on and as null otherwise, even if
			// the trimmed text is empty.
			String message = attachMessage ? attachMessageText.trim() : null;

			// With nothing to email, the results page is shown right away; otherwise showing it is
			// left to onActivityResult.
			if(attachLogs || attachUserData || attachMessage)
				EmailData.sendEmail(this, logs, userData, message);
			else
				showResults();
		}
	}

	// Pairs a result with the status text shown beside it; as an inner class it needs a
	// SupportActivity instance to be created.
	public class ActionResultWithText
	{
		public final ActionResult result;
		public final String text;
		public ActionResultWithText(ActionResult result, String text)
		{
			this.result = result;
			this.text = text;
		}
	}
}
