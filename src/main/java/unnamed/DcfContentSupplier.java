/*
 * Reads DCF content for the USB import screen when get() is called. It gathers the installation's
 * app and data directories, the current locale's language, two region labels from resources and
 * the content resolver. It passes these with dcfPath to DcfReader.read and returns that result
 * unchanged.
 */
package unnamed;

import android.content.ContentResolver;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.mapmanager.DcfReader;
import com.altevo.navigator.mapmanager.NavigatorUsbDataImport;
import com.altevo.navigator_pro_truck.R;

import java.util.Locale;
import java.util.function.Supplier;

public final class DcfContentSupplier implements Supplier {
    public final NavigatorUsbDataImport usbDataImport;
    public final String dcfPath;

    public DcfContentSupplier(NavigatorUsbDataImport navigatorUsbDataImport, String dcfPath) {
        this.usbDataImport = navigatorUsbDataImport;
        this.dcfPath = dcfPath;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        NavigatorUsbDataImport.log.info("Reading DCF content started");
        NavigatorUsbDataImport navigatorUsbDataImport = this.usbDataImport;
        // Only the first locale in the configuration's list is used, and only its language code is
        // passed on.
        Locale locale = navigatorUsbDataImport.getResources().getConfiguration().getLocales().get(0);
        NavigatorApplication navigatorApplication = NavigatorApplication.instance;
        // Each flag comes from its own call to isOsmDataSet, and the second is negated. Both are
        // passed to the reader next to the fixed null and boolean arguments.
        boolean isOsmDataSet = navigatorApplication.isOsmDataSet();
        boolean isNotOsmDataSet = !navigatorApplication.isOsmDataSet();
        String appDirPath = navigatorApplication.getInstallation().appDir.getAbsolutePath();
        String dataDirPath = navigatorApplication.getInstallation().getDataDir().getAbsolutePath();
        String language = locale.getLanguage();
        String soundsText = navigatorUsbDataImport.getString(R.string.text_region_sounds);
        String requiredText = navigatorUsbDataImport.getString(R.string.text_region_required);
        ContentResolver contentResolver = navigatorUsbDataImport.getContentResolver();
        return DcfReader.read(appDirPath, this.dcfPath, null, isOsmDataSet, isNotOsmDataSet, false, dataDirPath, language, soundsText, requiredText, true, true, contentResolver);
    }
}
