package com.altevo.navigator.myplaces;

import com.altevo.navigator.NavigatorApplication;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Keeps the favourites tree and stores it in favourites.xml in the app directory (the root, beside
 * the other user data files the backups copy):
 * {@code <favourites><group name="..."><place name="..." lat="..." lon="..." ele="..."/></group></favourites>},
 * with lat/lon in 1/3,600,000 of a degree and ele in metres. The root group has no name.
 */
public class FavouritesManager {
    public static final String FILE_NAME = "favourites.xml";

    public final NavigatorApplication app;
    public SearchableDraggableItem.Group root = new SearchableDraggableItem.Group(null);

    public FavouritesManager(NavigatorApplication app) {
        this.app = app;
    }

    /** Null while the installation has no root directory. */
    public File getFile() {
        File dir = app.getInstallation() != null ? app.getInstallation().appDir : null;
        return dir != null ? new File(dir, FILE_NAME) : null;
    }

    public SearchableDraggableItem.Group getRoot() {
        return root;
    }

    public SearchableDraggableItem.Group getRootGroup() {
        return root;
    }

    /** The top-level items, the same list as getRoot().children. */
    public ArrayList<SearchableDraggableItem> getItems() {
        return root.children;
    }

    /** Removes the group with everything in it from its parent, and saves. */
    public void deleteGroup(SearchableDraggableItem.Group group) {
        if (group == null || group.parent == null) return;
        group.parent.children.remove(group);
        save();
    }

    /** Replaces the tree by the file's content. A missing or unreadable file leaves an empty tree. */
    public synchronized void load() {
        // The root object stays the same, so adapters holding it see the loaded items.
        root.children.clear();
        File file = getFile();
        if (file == null || !file.exists()) return;
        try (InputStream in = new FileInputStream(file)) {
            read(in, root);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean save() {
        File file = getFile();
        if (file == null) return false;
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            write(out, root);
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }

    public static void read(InputStream in, SearchableDraggableItem.Group root) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(in, "UTF-8");
        SearchableDraggableItem.Group current = root;
        boolean inRoot = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("favourites")) {
                    inRoot = true;
                } else if (inRoot && tag.equals("group")) {
                    SearchableDraggableItem.Group group = new SearchableDraggableItem.Group(current);
                    group.name = attr(parser, "name", "");
                    current.children.add(group);
                    current = group;
                } else if (inRoot && tag.equals("place")) {
                    SearchableDraggableItem.FavouritePlace place = new SearchableDraggableItem.FavouritePlace(current);
                    place.name = attr(parser, "name", "");
                    try {
                        place.latitude = Integer.parseInt(attr(parser, "lat", "0"));
                        place.longitude = Integer.parseInt(attr(parser, "lon", "0"));
                        place.elevation = Double.parseDouble(attr(parser, "ele", "0"));
                    } catch (NumberFormatException e) {
                        // A malformed value drops only this place; the rest of the file still loads.
                        e.printStackTrace();
                        continue;
                    }
                    current.children.add(place);
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (parser.getName().equals("group") && current.parent != null) current = current.parent;
            }
        }
    }

    private static String attr(XmlPullParser parser, String name, String def) {
        String v = parser.getAttributeValue(null, name);
        return v != null ? v : def;
    }

    public static void write(OutputStream out, SearchableDraggableItem.Group root) throws Exception {
        XmlSerializer s = XmlPullParserFactory.newInstance().newSerializer();
        s.setOutput(out, "UTF-8");
        s.startDocument("UTF-8", true);
        s.startTag(null, "favourites");
        writeChildren(s, root);
        s.endTag(null, "favourites");
        s.endDocument();
        s.flush();
    }

    private static void writeChildren(XmlSerializer s, SearchableDraggableItem.Group group) throws Exception {
        for (SearchableDraggableItem item : group.children) {
            if (item instanceof SearchableDraggableItem.Group) {
                s.startTag(null, "group");
                s.attribute(null, "name", item.name != null ? item.name : "");
                writeChildren(s, (SearchableDraggableItem.Group) item);
                s.endTag(null, "group");
            } else if (item instanceof SearchableDraggableItem.FavouritePlace) {
                SearchableDraggableItem.FavouritePlace place = (SearchableDraggableItem.FavouritePlace) item;
                s.startTag(null, "place");
                s.attribute(null, "name", place.name != null ? place.name : "");
                s.attribute(null, "lat", Integer.toString(place.latitude));
                s.attribute(null, "lon", Integer.toString(place.longitude));
                s.attribute(null, "ele", Double.toString(place.elevation));
                s.endTag(null, "place");
            }
        }
    }
}
