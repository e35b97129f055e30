package com.altevo.navigator.mapmanager.region;

/**
 * A region of a region list (DCF) together with what the map manager does with it (download or
 * remove) and how that went.
 * <p>
 * The screens name the same data in several ways; the set*() methods keep the names in step:
 * <ul>
 * <li>name: name = caption = path = region (the region path, "Country/Part"), continent = cnt;
 * ini = hierarchyId: the ids from the continent down to the region ("europe_ta/germany_ta");</li>
 * <li>type: type = regionType;</li>
 * <li>server data: release (data version, e.g. 47) = serverRelease = tagBase = availableVersion,
 * build = version = serverVersion = tag = availableBuild = serverDataBuild;</li>
 * <li>data on this device: release = storedRelease = statusBase = savedVersion, build =
 * installedVersion = storedVersion = status = localVersion = savedBuild = localDataBuild, -1 when
 * the region is not installed;</li>
 * <li>result: result = downloadResult = dataDownloadSuccess.</li>
 * </ul>
 */
public class RegionAction extends RegionDcf
{
    public enum ActionType
    {
        ACTION_NONE,
        ACTION_DOWNLOAD,
        ACTION_REMOVE
    }

    public enum DownloadResult
    {
        DOWNLOAD_NOT_STARTED,
        DOWNLOAD_SUCCESS,
        DOWNLOAD_UP_TO_DATE,
        DOWNLOAD_FAILED_MD5,
        DOWNLOAD_FAILED_NOT_ENOUGH_SPACE,
        DOWNLOAD_FAILED_UNKNOWN
    }

    public enum RemoveResult
    {
        REMOVE_NOT_STARTED,
        REMOVE_SUCCESS,
        REMOVE_FAILED
    }

    // names
    public String name;
    public String caption;
    public String path;
    public String ini;
    public String hierarchyId;
    public String dirName;
    public String cnt;

    // ids
    public String id = "";
    public String code = "";
    public String sku = "";
    public String parentSku = "";
    public String country = "";
    public boolean purchasable = false;
    public boolean available = true;

    public RegionDcf.RegionType type = RegionDcf.RegionType.REGION_REGULAR;
    public RegionDcf.RegionType regionType = RegionDcf.RegionType.REGION_REGULAR;

    // server data
    public int serverRelease = -1;
    public int tagBase = -1;
    public int availableVersion = -1;
    public int version = -1;
    public int serverVersion = -1;
    public int tag = -1;
    public int availableBuild = -1;
    public int serverDataBuild = -1;

    // data on this device
    public int storedRelease = -1;
    public int statusBase = -1;
    public int savedVersion = -1;
    public int installedVersion = -1;
    public int storedVersion = -1;
    public int status = -1;
    public int localVersion = -1;
    public int savedBuild = -1;
    public int localDataBuild = -1;

    // sizes in bytes; localSize -1 = not measured yet
    public long size = 0;
    public long serverDataSize = 0;
    public long localSize = -1;
    public long savedSize = 0;
    public long dataDownloadedSize = 0;
    public long downloadedSize = 0;
    public long transferred = 0;

    // files
    public String fileName;
    public String directory;
    public String targetPath;
    public String dataTargetPath;
    public String dataSourcePath;
    public String dataSourceName;
    public String sourceUri;
    public String md5;
    public String eTag;
    public String dataLastModified;

    // results
    public DownloadResult result = DownloadResult.DOWNLOAD_NOT_STARTED;
    public DownloadResult downloadResult = DownloadResult.DOWNLOAD_NOT_STARTED;
    public DownloadResult dataDownloadSuccess = DownloadResult.DOWNLOAD_NOT_STARTED;
    public RemoveResult removeResult = RemoveResult.REMOVE_NOT_STARTED;
    public long downloadStartTime = 0;
    public long downloadEndTime = 0;
    public String errorMessage;
    public String errorDescription;

    public ActionType actionType = ActionType.ACTION_NONE;
    private boolean selected = false;

    public void setName(String continent, String regionPath)
    {
        this.continent = continent;
        this.cnt = continent;
        this.region = regionPath;
        this.name = regionPath;
        this.caption = regionPath;
        this.path = regionPath;
    }

    public void setType(RegionDcf.RegionType type)
    {
        this.type = type;
        this.regionType = type;
    }

    public void setServerData(int release, int build)
    {
        serverRelease = tagBase = availableVersion = release;
        version = serverVersion = tag = availableBuild = serverDataBuild = build;
    }

    public void setStoredData(int release, int build)
    {
        storedRelease = statusBase = savedVersion = release;
        installedVersion = storedVersion = status = localVersion = savedBuild = localDataBuild = build;
    }

    public void setResult(DownloadResult result)
    {
        this.result = this.downloadResult = this.dataDownloadSuccess = result;
    }

    /** Sets the action; selected tells whether the user chose it. */
    public void setAction(ActionType type, boolean selected)
    {
        this.actionType = type;
        this.selected = selected;
    }

    /** Deselects the action when it is of the given type. */
    public void clearAction(ActionType type)
    {
        if (actionType == type)
            selected = false;
    }

    public boolean isActionSet()
    {
        return selected && actionType != ActionType.ACTION_NONE;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public boolean isMarkedForDownload()
    {
        return selected && actionType == ActionType.ACTION_DOWNLOAD;
    }

    public boolean isMarkedForRemoval()
    {
        return selected && actionType == ActionType.ACTION_REMOVE;
    }

    public boolean isInstalled()
    {
        return installedVersion >= 0;
    }

    public boolean shouldDownload()
    {
        return isMarkedForDownload();
    }

    /** The installed file is replaced by the downloaded one. */
    public boolean shouldDelete()
    {
        return isMarkedForDownload() && isInstalled();
    }
}
