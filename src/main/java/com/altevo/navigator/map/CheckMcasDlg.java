/*
 * Runs an integrity check of map files inside a dialog. The action button starts a worker thread
 * that hands one or two map directories to LibTerrierUtils.checkSignaturePlusMcas, while a second
 * thread polls a shared AtomicInteger to drive the progress bar. Once that counter turns positive,
 * the poller posts the result to the UI thread. Failed files ending in .mca are gathered in
 * mcaFiles, and the user may delete them all. The dismissed flag stops the poller, skipEnabled
 * must be set before the dialog is created, and nothing is shown until the dialog has an owner
 * activity.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.Installation;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Dialog for checking integrity of the MCA map files.
 */
public  class CheckMcasDlg extends AlertDialog
{
  /**
   * The dialog stays in INITIAL_INFO until the action button is pressed and in CHECKING_MCAS while
   * the threads run. It moves to FINISHED once the result has been posted; from there the button
   * closes the dialog or runs the check again.
   */
  public enum Status {
    INITIAL_INFO,
    CHECKING_MCAS,
    FINISHED
  }

  /**
   * Counter value meaning no file has been reported yet, which the poller ignores. Negative values
   * are progress and a positive value means every directory is done.
   */
  public static final int NO_ACTION = 0;

  public ProgressBar progressBar;
  public ProgressBar waitingProgress;
  public TextView infoText;
  public Button   actionButton;

  public Status status;
  /**
   * Read only in onCreate, so it has to be set before the dialog is first shown.
   */
  public boolean skipEnabled; // set true to display also the Skip button
  /**
   * Polled every 100 ms by the status thread, which returns as soon as it is true; onStart clears
   * it again.
   */
  public boolean dismissed;
  public Installation installation;

  public MapActivity mapActivity;
  /** Settings of the start-up check: keys checked too, no messages, closed when done. */
  public boolean checkKeys;
  public boolean silent;
  public boolean closeOnFinish;

  public CheckMcasDlg( Context context, int theme )
  {
    super(context,theme);
  }


  @Override
  public void onCreate( Bundle ignored ) {
    LayoutInflater inflater = getLayoutInflater();
    View view = inflater.inflate(R.layout.dialog_check_mcas, null);
    this.setView(view);

    setTitle(R.string.mca_check_title);
    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    waitingProgress =  (ProgressBar) view.findViewById(R.id.waiting_progress);
    // Hidden until a check starts.
    waitingProgress.setVisibility(View.GONE);
    infoText = (TextView)view.findViewById(R.id.text);
    Button skipButton = (Button)view.findViewById(R.id.skip);
    skipButton.setText(R.string.map_toolbar_short_skip_waypoint);
    if ( skipEnabled)
      skipButton.setOnClickListener(v -> { dismissed = true; dismiss(); });
    else
      skipButton.setVisibility(View.GONE);

    actionButton = (Button)view.findViewById(R.id.button);
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // CHECKING_MCAS has no case, so taps during a running check start nothing.
        switch (status) {
          case INITIAL_INFO:
            status = Status.CHECKING_MCAS;
            startCheckMcas();
            break;
          case FINISHED:
            // After a finished check the button closes the dialog if no .mca file failed;
            // otherwise it runs the whole check again.
            if (mcaFiles.isEmpty())
              CheckMcasDlg.this.dismiss();
            else
              startCheckMcas();
            break;
        }
      }
    });
    // AlertDialog builds its content in super.onCreate, so the view, title and listeners are set
    // before this call.
    super.onCreate( ignored );
  }

  @Override
  public void onStart() {
    // Resets to the start screen each time the dialog is shown, so a reused instance begins at
    // INITIAL_INFO and a new poller is not stopped by an old dismissed value.
    progressBar.setVisibility(View.GONE);
    waitingProgress.setVisibility(View.GONE);
    infoText.setText(R.string.mca_check_info);
    status = Status.INITIAL_INFO;
    actionButton.setText(R.string.mca_check_start);
    setCancelable(true);
    dismissed = false;
    super.onStart();
  }

  /**
   * The worker replaces mcaFiles with a fresh list at the start of every check, and the checker
   * callback fills it with File objects.
   */
  public ArrayList checkedFiles;
  public ArrayList mcaFiles;

  /** Directories of the current check that have not finished yet. */
  private final AtomicInteger dirsPending = new AtomicInteger();

  private void startCheckMcas() {
    status = Status.CHECKING_MCAS;
    progressBar.setVisibility(View.VISIBLE);
    waitingProgress.setVisibility(View.VISIBLE);
    infoText.setText(R.string.mca_checking_info);
    // Back presses and outside touches cannot close the dialog while files are checked; onStart
    // makes it cancelable again.
    setCancelable(false);
    // Written by the checker callbacks and directoryDone, and read by the poller and the progress
    // runnable.
    final AtomicInteger counter = new AtomicInteger(NO_ACTION);
    new Thread(new Runnable() {
      @Override
      public void run() {
        mcaFiles = new ArrayList();
        counter.set(NO_ACTION);
        // Held at one until every directory has been handed over.
        dirsPending.set(1);
        File maps;
        // A non-empty PATH_FIRST_MAP selects a maps directory found through the other-installation
        // lookup; otherwise the application's own maps directory is used.
        if (Const.Paths.PATH_FIRST_MAP.length() != 0)
          maps = Installation.findOtherInstallationPath(
              NavigatorApplication.instance.getContext(), Installation.MAPS, Const.Paths.PATH_FIRST_MAP);
        else
          maps = Installation.getMapsDir(getContext());
        checkDirectory(maps, counter);
        File baseMaps = NavigatorApplication.instance.getContext().getExternalFilesDir(Platform.Android.PAYED_MAP_FOLDER);
        // The paid-map folder is checked only when it exists and differs from the first directory,
        // so no directory is checked twice.
        if (baseMaps != null && !baseMaps.equals(maps))
          checkDirectory(baseMaps, counter);
        directoryDone(counter);
      }
    }).start();
    // checker of finished status
    new Thread(new Runnable() {
      @Override
      public void run() {
        while (true) {
          try {
            Thread.sleep(100);
          } catch (Exception ex) {
          }

          if (dismissed)
            return;

          // runOnUiThread needs the owner activity, so until one is set the loop just keeps
          // polling.
          if (CheckMcasDlg.this.getOwnerActivity() == null)
            // no activity to post the status changes to yet
            continue;

          int count = counter.get();
          // Zero means nothing has been reported yet, so the loop waits for the next poll.
          if (count != NO_ACTION) {
            if (count > 0) {
              CheckMcasDlg.this.getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  status = Status.FINISHED;
                  // With no failed .mca file, the passed message is shown and this dialog closes
                  // at once, leaving the message on screen.
                  if (mcaFiles.isEmpty())
                  {
                    CommonDlgs.createMessageDialogByRes(
                        getContext(),
                        0,
                        R.string.mca_check_passed,
                        0,
                        new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                            dismissed = true;
                          }
                        }).show();

                    (CheckMcasDlg.this).dismiss();
                    return;
                  }
                  // For failed files a.mca, b.mca, c.mca and d.mca the text ends with "
                  // (a.mca,b.mca,c.mca,...)"; at most three names are listed.
                  String sMessage = CheckMcasDlg.this.getContext().getString(R.string.mca_check_failed) + " (";
                  for (int i = 0; i < Math.min(mcaFiles.size(), 3); i++) {
                    if (i > 0)
                      sMessage += ",";
                    sMessage += ((File) mcaFiles.get(i)).getName();
                  }
                  if (mcaFiles.size() > 3)
                    sMessage += ",...";
                  sMessage += ")";

                  CommonDlgs.createYesNoDialog(
                      CheckMcasDlg.this.getContext(),
                      CheckMcasDlg.this.getContext().getString(R.string.app_name),
                      sMessage,
                      new CommonDlgs.onQuestionButton()
                      {
                        @Override
                        public void onResult( boolean canceled )
                        {
                          dismiss();
                          dismissed = true;
                        }

                        @Override
                        public void onPositive()
                        {
                          // fileDeleted stays true only if every File.delete call returned true; a
                          // single failure selects the warning dialog.
                          boolean fileDeleted=true;
                          boolean anyDeletedFile=false;
                          for (int i=0; i<mcaFiles.size();i++)
                          {
                            boolean deleted = ((File)mcaFiles.get( i )).delete();
                            fileDeleted = (deleted && fileDeleted);
                            anyDeletedFile = anyDeletedFile|deleted;
                          }
                          if (fileDeleted)
                          {
                            CommonDlgs.createMessageDialogByRes(
                                getContext(),
                                0,
                                R.string.mca_all_files_deleted,
                                0,
                                new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                    CheckMcasDlg.this.dismiss();
                                    dismissed = true;
                                  }
                                }).show();
                          }
                          else
                          {
                            CommonDlgs.createWarningDialogWithListener(
                                getContext(),
                                R.string.mca_files_delete_failed,
                                new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                    CheckMcasDlg.this.dismiss();
                                    dismissed = true;
                                  }
                                }).show();
                          }
                        }

                        @Override
                        public void onNegative(){
                          dismiss();
                          dismissed = true;
                        }
                      }).show();
                }
              });
              // The poller ends once the result is posted, so the result dialogs appear only once
              // per check.
              return;
            }
            CheckMcasDlg.this.getOwnerActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Sets -500 times the counter value read when this runnable runs, so -300 gives
                // 150000; the bar's range comes from the layout.
                progressBar.setProgress( -500 * counter.get());
              }
            });
          }
        }
      }
    }).start();
  }

  /** Marks one directory done; the counter turns positive only after the last one. */
  private void directoryDone(AtomicInteger counter) {
    // Reaching zero sets the counter to 1, which the poller reads as finished.
    if (dirsPending.decrementAndGet() == 0)
      counter.set(1);
  }

  /**
   * Reports through the shared counter: positive when every directory is done, negative thousandths
   * while it is in progress.
   */
  private void checkDirectory(File maps, final AtomicInteger counter) {
    // Each call is matched by exactly one directoryDone: for a null directory, for zero files, or
    // when the last file index is reported.
    dirsPending.incrementAndGet();
    if (maps == null) {
      // should not happen, but let's be safe
      directoryDone(counter);
      return;
    }
    LibTerrierUtils.checkSignaturePlusMcas(maps.getAbsolutePath(), new LibTerrierUtils.SignaturePlusCheckCallback() {
      // Volatile so the total written in started is seen by checked even if the library calls them
      // on different threads.
      volatile int nFilesToCheck;
      @Override
      public void started(int iNumberOfFiles) {
        nFilesToCheck = iNumberOfFiles;
        // With no files no checked call can complete the directory, so it is marked done here.
        if (nFilesToCheck == 0)
          directoryDone(counter);
      }

      public void checked(int nCurrentFileIndex, boolean bSuccess, String file, String sFilePath) {
        // Only failed .mca files are collected for deletion; every other file still advances the
        // progress.
        if (file.toLowerCase().endsWith(".mca"))
          if (!bSuccess) {
            mcaFiles.add(new File(sFilePath, file));
          }
        if (nFilesToCheck > 0) {
          // File index 3 of 10 gives -300, and the last index gives -1000 just before
          // directoryDone may turn the counter to 1.
          counter.set(-1000 * nCurrentFileIndex / nFilesToCheck);
          if (nCurrentFileIndex == nFilesToCheck)
            directoryDone(counter);
        }
      }
    });
  }

  @Override
  public void onBackPressed()
  {
    backPressed = true;

    // The base class cancels the dialog only while it is cancelable, so a back press during a
    // check leaves it open.
    super.onBackPressed();

    // checkPending is cleared before waking the waiters, so a later back press does not wake them
    // again.
    if ( checkPending )
    {
      checkPending = false;
      NavigatorApplication.instance.wakeWaiters();
    }
  }

  public boolean backPressed; // set in onBackPressed

  public boolean checkPending;

  public boolean checkAllowed;
}
