package unnamed;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 0: log files, oldest first, by the time stamp in their names (e.g. "navigator_240131_120000.log",
 * read with the given format), or by their modification time when a name holds none.
 */
public final class FileDateComparator implements Comparator<File> {
    private static final Pattern STAMP = Pattern.compile("\\d{6}_\\d{6}");

    public final SimpleDateFormat format;
    public final int type;

    public FileDateComparator(SimpleDateFormat format, int type) {
        this.format = format;
        this.type = type;
    }

    @Override
    public int compare(File first, File second) {
        return Long.compare(time(first), time(second));
    }

    private long time(File file) {
        Matcher m = STAMP.matcher(file.getName());
        if (m.find()) {
            Date date = this.format.parse(m.group(), new ParsePosition(0));
            if (date != null)
                return date.getTime();
        }
        return file.lastModified();
    }
}
