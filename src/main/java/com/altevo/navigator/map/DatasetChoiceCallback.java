package com.altevo.navigator.map;

/**
 * Answer of the data set dialog: the free (OSM) or the commercial data set was chosen.
 */
public interface DatasetChoiceCallback extends DataSetDlg.onClick
{
    void onDataSetSelected(String aDataSetId);

    default void onFreeDataset()
    {
        onDataSetSelected("earth_osm");
    }

    default void onCommercialDataset()
    {
        onDataSetSelected("earth_ta");
    }
}
