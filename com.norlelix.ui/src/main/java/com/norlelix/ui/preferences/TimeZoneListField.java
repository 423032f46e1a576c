/*
 * Builds the list of time zone choices from the zone IDs known to the JVM. zoneToString both
 * filters IDs and formats the shown text as the raw UTC offset plus the city part. getItems
 * gathers the accepted zones, and zoneSetToStrings orders them by offset and then by text.
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.config.AmsterdamConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.eclipse.swt.widgets.Composite;

/**
 * Combo box with time zones.
 */
public class TimeZoneListField extends ListField {

    public TimeZoneListField(String name, String labelText, Composite parent, AmsterdamConfig config) {
        super(name, labelText, parent, config);
    }

    protected String getDefaultItem() {
        // Returns null when the JVM default zone fails the filters in zoneToString, for example
        // UTC.
        return zoneToString( TimeZone.getDefault() );
    }

    protected List<String> getItems() {
        // Set membership uses ZoneItem object identity, so two zones with the same shown text both
        // appear.
        Set<ZoneItem> zones = new HashSet<ZoneItem>();
        for (String zone : TimeZone.getAvailableIDs()) {
            addZoneIfValid(zones, TimeZone.getTimeZone(zone));
        }
        return zoneSetToStrings( zones );
    }

    private void addZoneIfValid(Set<ZoneItem> zones, TimeZone zone) {
        String zoneId = zoneToString( zone );
        if( zoneId != null ) {
            zones.add( new ZoneItem( zone, zoneId ) );
        }
    }

    private String zoneToString(TimeZone zone) {
        String zoneId = zone.getID();
        // IDs containing GMT or System are rejected, which drops entries such as Etc/GMT+5.
        if( zoneId.contains( "GMT" ) ) { //$NON-NLS-1$
            return null;
        }
        if( zoneId.contains( "System" ) ) { //$NON-NLS-1$
            return null;
        }

        // Only IDs of exactly two word parts pass, so UTC, America/Argentina/Buenos_Aires and
        // America/Port-au-Prince are dropped while America/New_York is kept, since \w includes
        // underscore but not hyphen.
        if( !zoneId.matches( "\\w+/\\w+" ) ) { //$NON-NLS-1$
            return null;
        }
        
        // Removes the region prefix and uses the raw offset without daylight saving;
        // Europe/Amsterdam with a raw offset of 3600000 ms becomes (GMT+1:00) Amsterdam.
        return "(GMT" + offsetToString( zone.getRawOffset() ) + ") " + zoneId.replaceAll( "\\w+/", "" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    
    private List<String> zoneSetToStrings(Set<ZoneItem> zones) {
        List<String> result = new ArrayList<String>();
        ZoneItem[] items = zones.toArray( new ZoneItem[ 0 ] );
        // Orders by raw offset ascending, then by shown text, so all zones at -5:00 sort
        // alphabetically before those at -4:00.
        Arrays.sort( items, new Comparator<ZoneItem>() {
            public int compare(TimeZoneListField.ZoneItem zone1, TimeZoneListField.ZoneItem zone2) {
                if( zone1.zone.getRawOffset() < zone2.zone.getRawOffset() ) {
                    return -1;
                } else if( zone1.zone.getRawOffset() > zone2.zone.getRawOffset() ) { 
                    return 1;
                } else {
                    return zone1.id.compareTo( zone2.id );
                }
            }
        });
        for( TimeZoneListField.ZoneItem item : items ) {
            result.add( item.id );
        }
        return result;
    }
    
    private String offsetToString( long offset ) {
        // A zero offset gives an empty string, so London shows as (GMT) London.
        if( offset == 0 ) {
            return ""; //$NON-NLS-1$
        }
        
        // Integer division drops minutes: 19800000 ms for Asia/Kolkata gives 5, shown as +5:00; a
        // negative offset such as -18000000 keeps its sign from String.valueOf and shows as -5:00.
        offset = offset / 1000 / 3600;
        String result = String.valueOf( offset );
        if( offset > 0 ) {
            result = "+" + result; //$NON-NLS-1$
        }
        return result + ":00"; //$NON-NLS-1$
    }
    
    /**
     * Pairs a zone with its shown text so sorting can use the offset while the result list holds
     * only text.
     */
    private class ZoneItem {
        TimeZone zone;
        String id;
        
        public ZoneItem(TimeZone zone, String id) {
            super();
            this.zone = zone;
            this.id = id;
        }
    }
}
