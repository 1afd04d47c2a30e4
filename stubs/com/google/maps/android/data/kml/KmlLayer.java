/* Stand-in for the Maps utility library's KML layer (its map needs Google Play services, which this host
   lacks): reads the placemarks' names and points from a KML resource and puts them on the stand-in map. */
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KmlLayer {
    private final GoogleMap map;
    private final List<MarkerOptions> placemarks = new ArrayList<>();

    /** Fails when the resource is missing or is not well-formed KML. */
    public KmlLayer(GoogleMap map, int resourceId, Context context) throws XmlPullParserException, IOException {
        this.map = map;
        try (InputStream stream = context.getResources().openRawResource(resourceId)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            String name = null;
            String element = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    element = parser.getName();
                    if ("Placemark".equals(element)) {
                        name = null;
                    }
                } else if (event == XmlPullParser.TEXT && "name".equals(element)) {
                    name = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "coordinates".equals(element)) {
                    String[] lngLat = parser.getText().trim().split(",");
                    placemarks.add(new MarkerOptions().title(name)
                            .position(new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]))));
                } else if (event == XmlPullParser.END_TAG) {
                    element = null;
                }
            }
        }
    }

    public void addLayerToMap() {
        for (MarkerOptions placemark : placemarks) {
            map.addMarker(placemark);
        }
    }
}
