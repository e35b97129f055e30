package unnamed;

import com.altevo.navigator.mapmanager.region.RegionAction;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders by a text with the collator; the type selects the text. 2: regions by name.
 */
public final class CollatorComparator implements Comparator<Object> {
    public final Collator collator;
    public final int type;

    public CollatorComparator(Collator collator, int type) {
        this.collator = collator;
        this.type = type;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.type) {
            case 2:
            default:
                return this.collator.compare(((RegionAction) a).name, ((RegionAction) b).name);
        }
    }
}
