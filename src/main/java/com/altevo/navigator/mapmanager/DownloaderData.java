package com.altevo.navigator.mapmanager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.altevo.navigator.Base;
import com.altevo.navigator.Installation;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.R;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.utils.CommonDlgs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.bitlet.wetorrent.Metafile;
import org.bitlet.wetorrent.Torrent;
import org.bitlet.wetorrent.disk.PlainFileSystemTorrentDisk;
import org.bitlet.wetorrent.disk.TorrentDisk;
import org.bitlet.wetorrent.peer.IncomingPeerListener;

@SuppressWarnings("deprecation")
public class DownloaderData
{
	private static final int NOTIFICATION_ID = 55;

	private static final int mPeerListenerPort = 6881;
	private static long mDownloadTimeout = 60000;          // download timeout in milliseconds if there is no data arriving to application


	private DownloadFragment mDownloadFragment;
	private boolean mDownloadNewData = true;
	private boolean mDownloadUpdatedData = true;
	private DownloadFragment.DataDownloadType mDataDownloadType = DownloadFragment.DataDownloadType.DOWNLOAD_TORRENTS;

	private boolean mBlockShowingProgress = false;
	private List<RegionAction> mRegionsList = null;
	private String mTargetPath = null;
	private String mTempPath = null;                       // path where the download and MD5 verification is done - if it cannot be created, the target directory is used
	private boolean mNotEnoughSpace = false;

	private IncomingPeerListener mPeerListener = null;
	private static TorrentDisk mTorrentDisk;

	private String mTorrentDirectory = null;
	private File mTorrentOutputFile = null;
	private Torrent mTorrent = null;
	/** False once the map server has no torrent file for a region: the download goes on (and resumes) directly. */
	private boolean mTorrentsOffered = true;

	NotificationCompat.Builder builder = null;
	NotificationManagerCompat notificationManager = null;

	/**
	 * Receives the log, progress and end of a download (called on the download thread). Each
	 * listener implements the methods it needs.
	 */
	public interface DownloaderListener
	{
		default void onLog(String logText) {}
		default void onException(Throwable e) {}
		default void onDownloadStatus(boolean completed) {}
		default void onDownloadInfo(String partProgress, String total, String downloadedSize, String remainingSize, String downloadedTextProgress, boolean isPartProgress) {}
		default void onTargetDirectoryFailed() {}
		default void onProceed() {}
		default void onDownloadStatus(String status, String name, String progress, String total, String details, boolean visible) {}
		default void onDownloadFinished(boolean success) {}
		default void onDirectoryError() {}
		default void onError(Throwable t) {}
		default void onMessage(String message) {}
	}

	/** Null while no screen shows the download (it goes on). */
	public volatile DownloaderListener listener = null;
	/** True while a download runs. */
	public static volatile boolean downloading = false;

	private boolean mActionsCanceled = false;
	synchronized void      setActionsCanceled(boolean canceled) { mActionsCanceled = canceled; }
	// the user's cancel answer in the download wizard also stops the download
	private synchronized boolean areActionsCanceled() { return mActionsCanceled || DownloadFragment.wizardStatus == DownloadFragment.WizardStatus.STATUS_CANCELED; }

	// DownloaderData ctor
	DownloaderData(DownloadFragment downloadFragment)
	{
		setDownloadFragment(downloadFragment);
		listener = downloadFragment;
	}

	/** A downloader for a screen other than the map manager's (the car's download screen). */
	public DownloaderData(DownloaderListener listener)
	{
		this.listener = listener;
	}

	/** Hands a failure on to the listener (the car's screen shows it, the map manager logs it); logged here without one. */
	private void report(Throwable ex, String message)
	{
		DownloaderListener l = listener;
		if (l == null && ex != null)
			MapManagerActivity.log.logException(ex);
		else if (l == null)
			MapManagerActivity.log.message(message);
		else if (ex != null)
		{
			l.onException(ex);
			l.onError(ex);
		}
		else
		{
			l.onLog(message);
			l.onMessage(message);
		}
	}

	// set the DownloadFragment reference from downloadFragment
	void setDownloadFragment(DownloadFragment downloadFragment) { mDownloadFragment = downloadFragment; }

	// start download - called from download
	private void downloadInit()
	{
		if  ((mDataDownloadType == DownloadFragment.DataDownloadType.DOWNLOAD_TORRENTS)&&(mPeerListener == null))
		{
			mPeerListener = new IncomingPeerListener(mPeerListenerPort);
			mPeerListener.start();
		}

		Context context = NavigatorApplication.getInstance();
		Intent intent=new Intent(context, MapActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		notificationManager = NotificationManagerCompat.from(context);
		builder  = new NotificationCompat.Builder(context, "Navigator notifications");
		builder.setContentTitle(context.getString(R.string.text_download_progress))
				.setSmallIcon(R.drawable.ic_navigator_status_bar_bitmap)
				.setPriority(NotificationCompat.PRIORITY_LOW)
				.setContentIntent(pendingIntent)
				.setOngoing(true)
				.setProgress(0, 0, true);

		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	// Finish download - stops the peer listener, cancels the actions and removes the notification, only when the Internet is connected
	public void downloadFinish(MapManagerActivity mapManagerActivity)
	{
		if ((mapManagerActivity == null)||(!mapManagerActivity.isNetworkConnected())) return;

		if (mPeerListener != null)
		{
			mPeerListener.interrupt();
			mPeerListener = null;
		}
		setActionsCanceled(true);
		notificationManager.cancel(NOTIFICATION_ID);
	}

	private String b2Mb(String sizeInB) // if VERBOSE_LEVEL is >= 3, return B, in other case MB
	{
		if (Base.VERBOSE_LEVEL >= 3) return sizeInB + " B";
		return (Long.parseLong(sizeInB) / 1048576) + " MB";
	}

	/**
	 * Publish the regions download progress to the download fragment and to the notification
	 * Works with sizes in bytes
	 * @param regionName - region name
	 * @param totalRegionsNumber - total number of regions
	 * @param regionIndex - index of the currently downloaded region
	 * @param regionProgressSize - size of all data to download
	 * @param regionProgressCurrent - size of all data downloaded so far
	 * @param partProgressSize - size of the currently downloaded region
	 * @param partProgressCurrent - current progress of the currently downloaded region
	 */
	private void publishProgress(MapManagerActivity mapManagerActivity, String regionName, String totalRegionsNumber, String regionIndex,
	                             String regionProgressSize, String regionProgressCurrent, String partProgressSize,
	                             String partProgressCurrent, boolean unknownPartProgress, int peersNumber)
	{
		if (mBlockShowingProgress) return;
		mBlockShowingProgress = true;

		DownloaderListener l = listener;
		if (l != null)
		{
			String partText;
			long partSize = Long.parseLong(partProgressSize);
			if (unknownPartProgress)
				partText = NavigatorApplication.getInstance().getString(R.string.text_download_checking_md5);
			else if (partSize >= 0)
				partText = regionName + " (" + b2Mb(partProgressCurrent) + "/" + b2Mb(partProgressSize) + ")";
			else
				partText = regionName + " (" + partProgressCurrent + ")";
			long remaining = Long.parseLong(regionProgressSize) - Long.parseLong(regionProgressCurrent);
			l.onDownloadInfo(partProgressCurrent, regionProgressSize, regionProgressCurrent, Long.toString(Math.max(0, remaining)), partText, unknownPartProgress);
			l.onDownloadStatus(NavigatorApplication.getInstance().getString(R.string.text_download_progress), regionName, regionProgressCurrent, regionProgressSize, partText, true);
		}
		mBlockShowingProgress = false;
		// Update the notification
		long totalRegionsNumberLong;
		int regionProgressCurrentLong;

		totalRegionsNumberLong = Long.parseLong(regionProgressSize);
		regionProgressCurrentLong = (int)((Long.parseLong(regionProgressCurrent))*(1000000.0/totalRegionsNumberLong));

		builder.setContentTitle(regionName);
		builder.setContentText(b2Mb(regionProgressCurrent) + "/" + b2Mb(regionProgressSize));
		builder.setProgress(1000*1000, regionProgressCurrentLong, false);

		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	// Download via torrent - return success or failed
	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	private boolean downloadRegionTorrent(MapManagerActivity mapManagerActivity, String username, String password, RegionAction action, int downloadedRegionsNumber, int totalRegionsNumber, long allDataSizeToDownload, long allDataCurrentDownloaded)
	{
		if (mTorrentDirectory == null) // create directory for torrent only first time
		{
			mTorrentDirectory = new File(mTempPath, "torrent").getAbsolutePath();
			new File(mTorrentDirectory).mkdirs();
		}
		String torrentOutputFileName = new File(mTorrentDirectory, action.dataSourceName).getAbsolutePath() + ".torrent";
		String downloadedMapSourceName = null;
		boolean fail = true;

		try
		{
			Context context = NavigatorApplication.getInstance();
			mBlockShowingProgress = false;
			publishProgress(mapManagerActivity, action.name, Integer.toString(totalRegionsNumber), Integer.toString(downloadedRegionsNumber + 1), Long.toString(allDataSizeToDownload), Long.toString(allDataCurrentDownloaded), "-1", context.getString(R.string.text_initializing_download), false, -1);

			if ((action.dataDownloadedSize == 0) || !((action.dataDownloadedSize != action.serverDataSize) && (new File(mTorrentDirectory, action.dataSourceName).exists())))
			{
				action.dataDownloadedSize = 0;
				action.downloadStartTime = System.currentTimeMillis();
			}

				URL torrentFile = new URL(action.dataSourcePath + action.dataSourceName + ".torrent");
				URLConnection urlConnection = torrentFile.openConnection();
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);

				String userpassword = username + ":" + password;
				String md5 = new String(Base64.encode(userpassword.getBytes(), Base64.NO_WRAP));
				urlConnection.setDoInput(true);
				urlConnection.setRequestProperty("Authorization", "Basic " + md5);
				urlConnection.setRequestProperty("Connection", "Keep-Alive");

				if (mDownloadTimeout > 0)
				{
					urlConnection.setReadTimeout((int) mDownloadTimeout);
				}

				mTorrentOutputFile = new File(torrentOutputFileName);

				try (InputStream stream = new BufferedInputStream(urlConnection.getInputStream());
				     FileOutputStream out = new FileOutputStream(mTorrentOutputFile))
				{

				byte data[] = new byte[16384];
				while (true)
				{
					int readBytes = stream.read(data);
					if (readBytes == -1)
						break;
					if (readBytes <= 0)
					{
						action.errorMessage = "Timeout reading torrent file";
						MapManagerActivity.log.message(action.errorMessage);
						mTorrentOutputFile.delete();
						mTorrentOutputFile = null;
						out.close();
						return false;
					}

					out.write(data, 0, readBytes);
				}

				out.flush();
				out.close();
				stream.close();
				}

				Metafile metafile = new Metafile(new BufferedInputStream(new FileInputStream(new File(torrentOutputFileName))));
				mTorrentDisk = new PlainFileSystemTorrentDisk(metafile, new File(mTorrentDirectory));
				if (mTorrentDisk.init())
				{
					publishProgress(mapManagerActivity, action.name, Integer.toString(totalRegionsNumber), Integer.toString(downloadedRegionsNumber + 1), Long.toString(allDataSizeToDownload), Long.toString(allDataCurrentDownloaded), "-1", context.getString(R.string.text_resuming_download), false, -1);
					mTorrentDisk.resume();
				}

				mTorrent = new Torrent(metafile, mTorrentDisk, mPeerListener);
				mTorrent.startDownload();

			downloadedMapSourceName = new File(mTorrentDirectory, mTorrent.getMetafile().getName()).getAbsolutePath();

			long completed = -1, completedChangedTime = 0, time = 0;
			while (true)
			{
				if ((mTorrent.isCompleted()) || areActionsCanceled())
				{
					fail = false; // if everything was removed - without fail
					break;
				}

				action.dataDownloadedSize = mTorrent.getTorrentDisk().getCompleted();

				if (((time++) % 10) == 0) // update progress only every 10th iteration
				{
					publishProgress(mapManagerActivity, action.name, Integer.toString(totalRegionsNumber), Integer.toString(downloadedRegionsNumber + 1), Long.toString(allDataSizeToDownload), Long.toString(allDataCurrentDownloaded + action.dataDownloadedSize), Long.toString(action.serverDataSize), Long.toString(action.dataDownloadedSize), false, mTorrent.getPeersManager().getActivePeersNumber());
				}

				boolean dataArrived = (action.dataDownloadedSize > completed);
				if (dataArrived)
				{
					completed = action.dataDownloadedSize;
					completedChangedTime = 0;
				}
				else
				{
					// check network connection. If not, cancel
					if ((mapManagerActivity == null) || !mapManagerActivity.isNetworkConnected())
					{
						fail = true;
						break;
					}

					// check for timeout
					long currentTime = System.currentTimeMillis();
					if(completedChangedTime == 0)
					{
						completedChangedTime = currentTime;
					}
					else if ((mDownloadTimeout > 0)&&((completedChangedTime + mDownloadTimeout) < currentTime))
					{
						fail = true;
						action.errorMessage = "Timeout reading data";
						MapManagerActivity.log.message(action.errorMessage);
						break;
					}
				}
				Thread.sleep(dataArrived ? 50 : 250);

				mTorrent.tick(false);
			}
			if (mTorrent.isCompleted())
				publishProgress(mapManagerActivity, action.name, Integer.toString(totalRegionsNumber), Integer.toString(downloadedRegionsNumber + 1), Long.toString(allDataSizeToDownload), Long.toString(allDataCurrentDownloaded + action.serverDataSize), Long.toString(action.serverDataSize), Long.toString(action.serverDataSize), false, -1);
			else
				mTorrent.stopDownload();
		}
		catch (InterruptedException | NoSuchAlgorithmException | FileNotFoundException | OutOfMemoryError ex)
		{
			MapManagerActivity.log.logException(ex);
			if (ex instanceof FileNotFoundException && mTorrentOutputFile != null && !mTorrentOutputFile.exists())
				mTorrentsOffered = false;
			action.errorMessage = ex.getMessage();
			fail = true;
		}
		catch (IOException ex)
		{
			MapManagerActivity.log.logException(ex);
			action.errorMessage = ex.getMessage();
			if ((ex.getMessage() != null) && (ex.getMessage().contains("ENOSPC") || ex.getMessage().contains("space")))
			{
				action.dataDownloadSuccess = RegionAction.DownloadResult.DOWNLOAD_FAILED_NOT_ENOUGH_SPACE;
				mNotEnoughSpace = true;
			}
			else if ((mapManagerActivity == null)||(mapManagerActivity.isNetworkConnected()))
			{
				action.dataDownloadSuccess = RegionAction.DownloadResult.DOWNLOAD_FAILED_UNKNOWN;
			}
			fail = true;
		}
		catch (Exception ex)
		{
			MapManagerActivity.log.logException(ex);
			action.errorMessage = ex.getMessage();
			fail = true;
		}

		if (mTorrent != null)
		{
			mTorrent.interrupt();
			mTorrent = null;
		}
		if (mTorrentOutputFile != null)
		{
			mTorrentOutputFile.delete();
			mTorrentOutputFile = null;
		}

		if (areActionsCanceled())
		{
			action.dataDownloadSuccess = RegionAction.DownloadResult.DOWNLOAD_FAILED_UNKNOWN;
		}
		else
		{
			action.downloadEndTime = System.currentTimeMillis();
			if ((fail)||(downloadedMapSourceName == null))
			{
				if (downloadedMapSourceName != null) new File(downloadedMapSourceName).delete();
				return false;
			}

			File tmp = new File(downloadedMapSourceName);
			File newTarget = new File(mTargetPath, action.dataSourceName);
			if (newTarget.exists())
			{
				newTarget.delete();
			}
			boolean moved = tmp.renameTo(newTarget);
			if (tmp.exists()) tmp.delete();
			if (!moved) return false;
			action.dataDownloadSuccess = RegionAction.DownloadResult.DOWNLOAD_SUCCESS;
		}

		return true;
	}

	// @formatter:off
	// Download via direct download - return success or failed
	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	private boolean downloadRegionDirect(MapManagerActivity mapManagerActivity, String stringUsername, String stringPassword,
	                                     RegionAction action, int downloadIndex, int totalDownloads, long allDataToDownload, long allDownloadedData)
	{
	     String applicationDownloadData;
	     URL torrentFile = null;
	     File tempFile = null;
	     InputStream stream = null;
	     FileOutputStream fileOutput = null;

		 try
	     {
			 if(action.dataSourcePath.startsWith("http://") || action.dataSourcePath.startsWith("https://"))
	             applicationDownloadData = action.dataSourcePath + action.dataSourceName;
	         else
	             applicationDownloadData = "http://" + action.dataSourcePath + action.dataSourceName;

	         torrentFile = new URL(applicationDownloadData);

	         URLConnection urlConnection = torrentFile.openConnection();
	         urlConnection.setConnectTimeout(5000);
	         urlConnection.setReadTimeout(5000);

	         String userpassword = stringUsername + ":" + stringPassword;
	         String md5 = new String(Base64.encode(userpassword.getBytes(), Base64.NO_WRAP));
	         urlConnection.setDoInput(true);
	         urlConnection.setRequestProperty("Authorization", "Basic " + md5);
	         urlConnection.setRequestProperty("Connection", "Keep-Alive");

	         if (action.dataDownloadedSize > 0)
	         {
				 urlConnection.setRequestProperty("Range", "bytes=" + action.dataDownloadedSize + "-");
				 if((action.eTag != null)&&(!action.eTag.isEmpty()))
					 urlConnection.setRequestProperty("If-Range", action.eTag);
				 else
			         urlConnection.setRequestProperty("If-Range", action.dataLastModified);
	         }
	         else
	         {
				 action.dataLastModified = urlConnection.getHeaderField("Last-Modified");
				 action.eTag = urlConnection.getHeaderField("Etag");
			 }

			 stream = new BufferedInputStream(urlConnection.getInputStream());

			 boolean partialRange = (((HttpURLConnection)urlConnection).getResponseCode() == 206);// 206 = partial content

			 String md5Name = new File(mTargetPath, action.dataSourceName).getAbsolutePath();
			 File targetFile = new File(mTempPath, action.dataSourceName);
			 String targetFileName = targetFile.getAbsolutePath() + ".new";
			 tempFile = new File(targetFileName);

			 if((partialRange)&&(tempFile.exists()))
			 {
				 fileOutput = new FileOutputStream(tempFile, true);
			 }
			 else
			 {
				 if(tempFile.exists()) tempFile.delete();
				 if(!tempFile.createNewFile()) return false;
				 action.dataDownloadedSize = 0;
				 action.downloadStartTime = System.currentTimeMillis();
				 fileOutput = new FileOutputStream(tempFile);
			 }

	         byte data[] = new byte[65536];

	         int read = stream.read(data);
	         mBlockShowingProgress = false;

	         while ((read != -1)&&(!areActionsCanceled()))
	         {
	             fileOutput.write(data, 0, read);
	             action.dataDownloadedSize += read;
	             read = stream.read(data);
				 publishProgress(mapManagerActivity, action.name, Integer.toString(totalDownloads), Integer.toString(downloadIndex + 1),
						         Long.toString(allDataToDownload), Long.toString(allDownloadedData + action.dataDownloadedSize),
						         Long.toString(action.serverDataSize),  Long.toString(action.dataDownloadedSize), false, -1);
	         }
	         if(!areActionsCanceled())
				 publishProgress(mapManagerActivity, action.name, Integer.toString(totalDownloads), Integer.toString(downloadIndex + 1),
								 Long.toString(allDataToDownload), Long.toString(allDownloadedData + action.serverDataSize),
								 Long.toString(action.serverDataSize), Long.toString(action.serverDataSize), false, -1);
	         stream.close();
	         fileOutput.close();

	         if(areActionsCanceled())
	         {
				 action.dataDownloadSuccess = RegionAction.DownloadResult.DOWNLOAD_FAILED_UNKNOWN;
		     }
	         else
	         {
				 action.downloadEndTime = System.currentTimeMillis();
				 publishProgress(mapManagerActivity, action.name, Integer.toString(totalDownloads), Integer.toString(downloadIndex + 1),
				                 Long.toString(allDataToDownload), Long.toString(allDownloadedData),
				                 Long.toString(action.serverDataSize), Long.toString(action.serverDataSize), true, -1);

				 String computedCheck = MD5.md5OfFile(targetFileName);
				 if ((computedCheck != null) && (computedCheck.equals(action.md5)))
				 {
					 targetFile = new File(md5Name);
					 if (tempFile.renameTo(targetFile))
						 action.dataDownloadSuccess = RegionAction.DownloadResult.DOWNLOAD_SUCCESS;
				 }
				 else
				 {
					 action.dataDownloadSuccess = RegionAction.DownloadResult.DOWNLOAD_FAILED_MD5;
					 report(null, NavigatorApplication.getInstance().getString(R.string.text_download_failed_md5));
				 }
			 }
         }
         catch (MalformedURLException ex)
         {
			 report(ex, null);
             action.dataDownloadSuccess = RegionAction.DownloadResult.DOWNLOAD_FAILED_UNKNOWN;
			 action.errorMessage = ex.getMessage();
			 if (tempFile != null) tempFile.delete();
         }
         catch (IOException ex)
         {
			 report(ex, null);
			 action.errorMessage = ex.getMessage();
			 if ((ex.getMessage() != null) && (ex.getMessage().contains("ENOSPC") || ex.getMessage().contains("space")))
			 {
				 action.dataDownloadSuccess = RegionAction.DownloadResult.DOWNLOAD_FAILED_NOT_ENOUGH_SPACE;
				 mNotEnoughSpace = true;
			 }
			 else if ((mapManagerActivity == null) || (mapManagerActivity.isNetworkConnected()))
			 {
				 action.dataDownloadSuccess = RegionAction.DownloadResult.DOWNLOAD_FAILED_UNKNOWN;
				 if (tempFile != null) tempFile.delete();
			 }
	    }
	    finally
	    {
			 Installation.closeQuietly(stream);
			 Installation.closeQuietly(fileOutput);
	    }
		return (action.dataDownloadSuccess != RegionAction.DownloadResult.DOWNLOAD_SUCCESS) ? false : true;
	}
	// @formatter:on

	/**
	 * download - download all data sets in a background thread
	 * @param mapManagerActivity mapManagerActivity
	 * @param dataDownloadType download type
	 * @param downloadNewData if new region (map) will be downloaded as new regions
	 * @param downloadUpdatedData if updated region (map) will be downloaded as update
	 * @param targetPath target path to the directory for downloaded files
	 * @param tempPath temporary path for downloaded files - if it cannot be created, targetPath is used instead
	 * @param regionsList regions list to download
	 * @param obsoleteFileList list of obsolete files
	 * @param username username
	 * @param password password
	 * @param torrentsAvailable if the download via torrent is available
	 */
	@SuppressWarnings({"Convert2Lambda", "EmptyCatchBlock"})
	public void download(final MapManagerActivity mapManagerActivity, DownloadFragment.DataDownloadType dataDownloadType, boolean downloadNewData, boolean downloadUpdatedData,
	                     String targetPath, String tempPath, List<RegionAction> regionsList, List<String> obsoleteFileList, String username, String password, boolean torrentsAvailable)
	{
		setActionsCanceled(false);

		if (mDownloadFragment != null && mDownloadFragment.statusText != null) mDownloadFragment.statusText.setText(R.string.text_download_progress);

		// remove obsolete files
		if (obsoleteFileList != null)
		{
			for (String fileName : obsoleteFileList)
			{
				File file;
				try
				{
					file = new File(fileName);
					if (file.exists())
					{
						if (!file.delete())
						{
							MapManagerActivity.log.message("Failed to delete existing obsolete file: " + file);
						}
					}
				}
				catch (Exception ignored) {}
		    }
		}

		// copy the download parameters to the internal class variables
		mDataDownloadType = dataDownloadType;
		mDownloadNewData = downloadNewData;
		mDownloadUpdatedData = downloadUpdatedData;
		mRegionsList = regionsList;
		mTargetPath = targetPath;
		mTempPath = tempPath;

		// check the target directory - if it does not exist, try to create it
		File targetDirectory = new File(mTargetPath);
		if (!targetDirectory.exists())
		{
			targetDirectory.mkdirs();
			if (!targetDirectory.exists())
			{
				//noinspection Convert2Lambda
				DownloaderListener l = listener;
				if (l != null)
				{
					l.onTargetDirectoryFailed();
					l.onDirectoryError();
				}
				readDataFinished(mapManagerActivity, false);
				return;
			}
		}
		// check the temporary directory - if it does not exist, try to create it. If it still does not exist, target directory is used as the temporary directory
		File tempDirectory = new File(mTempPath);
		if (!tempDirectory.exists())
		{
			tempDirectory.mkdirs();
			if (!tempDirectory.exists()) mTempPath = mTargetPath;
		}

		setActionsCanceled(false);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// initialize the counters
				long allDataToDownload = 0;
				long allDownloadedData = 0;
				int totalDownloads = 0;
				int downloadIndex = 0;

				// count data to download
				synchronized (DownloadFragment.regionsLock)
				{
					for (RegionAction downloadAction : mRegionsList)
					{
						// count only regions which should be downloaded, are not downloaded yet, have higher build on server and match the new / updated data settings
						if ((!downloadAction.shouldDownload()) || (downloadAction.dataDownloadSuccess == RegionAction.DownloadResult.DOWNLOAD_SUCCESS) || (downloadAction.localDataBuild >= downloadAction.serverDataBuild) || !((mDownloadNewData && (downloadAction.localDataBuild <= 0)) || (mDownloadUpdatedData && (downloadAction.localDataBuild > 0))))
						{
							continue;
						}
						totalDownloads++;
						allDataToDownload += downloadAction.serverDataSize;
						if (downloadAction.dataDownloadSuccess == RegionAction.DownloadResult.DOWNLOAD_SUCCESS)
						{
							downloadIndex++;
							allDownloadedData += downloadAction.serverDataSize;
						}
					}
				}

				if (totalDownloads == 0)
				{
					readDataFinished(mapManagerActivity, false);
					return;
				}

				downloadInit();

				mNotEnoughSpace = false;
				boolean finished = true;

				// download the data of the regions
				synchronized (DownloadFragment.regionsLock)
				{
					for (RegionAction downloadAction : mRegionsList)
					{
						if (areActionsCanceled())
						{
							finished = false;
							break;
						}

						if ((!downloadAction.shouldDownload()) || (downloadAction.dataDownloadSuccess == RegionAction.DownloadResult.DOWNLOAD_SUCCESS))
						{
							if (downloadAction.dataDownloadSuccess != RegionAction.DownloadResult.DOWNLOAD_SUCCESS)
							{
								downloadAction.dataDownloadSuccess = RegionAction.DownloadResult.DOWNLOAD_NOT_STARTED;
							}
							continue;
						}

						// check if the data are newer and should be downloaded
						if ((downloadAction.localDataBuild > 0) && (downloadAction.localDataBuild >= downloadAction.serverDataBuild))
						{
							// newer data downloaded, skip these
							downloadAction.dataDownloadSuccess = RegionAction.DownloadResult.DOWNLOAD_UP_TO_DATE;
							continue;
						}
						// download new regions only if new data are requested and updated regions only if updates are requested
						if (((downloadAction.localDataBuild <= 0) && (!mDownloadNewData)) || ((downloadAction.localDataBuild > 0) && (!mDownloadUpdatedData)))
						{
							continue;
						}

						if (mNotEnoughSpace)
						{
							downloadAction.dataDownloadSuccess = RegionAction.DownloadResult.DOWNLOAD_FAILED_NOT_ENOUGH_SPACE;
							continue;
						}

						if (downloadAction.shouldDelete()) // delete the previous updated file
						{
							int toDelete = downloadAction.hierarchyId.lastIndexOf("/");
							if (toDelete >= 0)
							{
								String targetFileName = downloadAction.hierarchyId.substring(toDelete) + ".mca";
								new File(downloadAction.dataTargetPath + targetFileName).delete();
							}
						}

						publishProgress(mapManagerActivity, downloadAction.name, Integer.toString(totalDownloads), Integer.toString(downloadIndex + 1), Long.toString(allDataToDownload), Long.toString(allDownloadedData), Long.toString(downloadAction.serverDataSize), "0", false, -1);
						downloadAction.dataDownloadSuccess = RegionAction.DownloadResult.DOWNLOAD_FAILED_UNKNOWN;
						// try to download via torrent if torrents are available
						boolean torrentSuccessful = false;
						if ((mDataDownloadType == DownloadFragment.DataDownloadType.DOWNLOAD_TORRENTS) && torrentsAvailable)
						{
							MapManagerActivity.log.message("Data download started via torrent: " + downloadAction.id + " from " + downloadAction.dataSourcePath);
							torrentSuccessful = downloadRegionTorrent(mapManagerActivity, username, password, downloadAction, downloadIndex, totalDownloads, allDataToDownload, allDownloadedData);
							if (torrentSuccessful)
							{
								MapManagerActivity.log.message("Data download via torrent succeeded");
							}
							else
							{
								MapManagerActivity.log.message("Data download via torrent failed");
							}
						}
						if (!torrentSuccessful) // if torrents are not available or the torrent download failed, try direct data download
						{
							MapManagerActivity.log.message("Data download started via direct download: " + downloadAction.id + " from " + downloadAction.dataSourcePath);
							boolean directSuccessful = downloadRegionDirect(mapManagerActivity, username, password, downloadAction, downloadIndex, totalDownloads, allDataToDownload, allDownloadedData);
							if (directSuccessful)
							{
								MapManagerActivity.log.message("Data download via direct download succeeded");
							}
							else
							{
								MapManagerActivity.log.message("Data download via direct download failed");
							}
							if (!directSuccessful)
							{
								finished = false;
								break;
							}
						}
						downloadIndex++;
						allDownloadedData += downloadAction.serverDataSize;
						publishProgress(mapManagerActivity, downloadAction.name, Integer.toString(totalDownloads), Integer.toString(downloadIndex), Long.toString(allDataToDownload), Long.toString(allDownloadedData), Long.toString(downloadAction.serverDataSize), Long.toString(downloadAction.serverDataSize), true, -1);
					}
				}

				// download finished
				downloadFinish(mapManagerActivity);

				readDataFinished(mapManagerActivity, finished);
			}
		}, "MF DownloaderData::download").start(); // end of the thread action
	}

	/**
	 * Starts (or, after a lost connection, resumes) downloading the regions marked for download.
	 * The map server is asked with the activation code and the app version as Basic credentials.
	 */
	public void start(MapManagerActivity mapManagerActivity, DownloadFragment.DataDownloadType dataDownloadType, boolean downloadNewData, boolean downloadUpdatedData,
	                  String targetPath, String tempPath, List regionsList, List obsoleteFileList, boolean osmDataSet)
	{
		NavigatorApplication app = NavigatorApplication.getInstance();
		downloading = true;
		download(mapManagerActivity, dataDownloadType, downloadNewData, downloadUpdatedData, targetPath, tempPath, (List<RegionAction>) regionsList,
				(List<String>) obsoleteFileList, MapManagerActivity.loadActivationCode(app, false), NavigatorApplication.getAppVersion(app), mTorrentsOffered);
	}

	// notify the download fragment that reading the data finished
	private void readDataFinished(final MapManagerActivity mapManagerActivity, final boolean success)
	{
		// the results and the data now on the device under the names the screens read
		if (mRegionsList != null)
		{
			synchronized (DownloadFragment.regionsLock)
			{
				for (RegionAction action : mRegionsList)
				{
					action.setResult(action.dataDownloadSuccess);
					action.downloadedSize = action.dataDownloadedSize;
					if (action.dataDownloadSuccess == RegionAction.DownloadResult.DOWNLOAD_SUCCESS)
					{
						action.targetPath = mTargetPath;
						action.setStoredData(action.serverRelease, action.serverVersion);
					}
				}
			}
		}
		if (mapManagerActivity == null)
			downloading = false;
		// without the map manager the listener hears of the end on the main thread
		if (mapManagerActivity == null && listener != null)
		{
			DownloaderListener l = listener;
			new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
				l.onDownloadStatus(success);
				l.onDownloadFinished(success);
			});
		}
		if (mapManagerActivity != null)
		{
			mapManagerActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					downloading = false;
					DownloaderListener l = listener;
					if (l != null)
					{
						l.onDownloadStatus(success);
						l.onDownloadFinished(success);
					}
				}
			});
		}
	}
}
