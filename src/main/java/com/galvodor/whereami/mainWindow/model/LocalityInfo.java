/*
 * Groups the administrative and informative region lists of one location and compares two such
 * groups.
 */
package com.galvodor.whereami.mainWindow.model;

import java.util.ArrayList;

public class LocalityInfo {
    public ArrayList<AdministrativeModel> administrative = new ArrayList<>();
    public ArrayList<AdministrativeModel> informative = new ArrayList<>();

    /**
     * informative keeps its empty default list when this constructor is used.
     */
    public LocalityInfo(ArrayList<AdministrativeModel> administrative) {
        this.administrative = administrative;
    }

    public LocalityInfo(ArrayList<AdministrativeModel> administrative, ArrayList<AdministrativeModel> informative) {
        this.administrative = administrative;
        this.informative = informative;
    }

    /**
     * Equal only when both pairs of lists have the same sizes and their entries match pairwise in
     * order, so the same regions in a different order compare unequal; obj must not be null.
     */
    boolean isEqual(LocalityInfo obj) {
        if (administrative.size() != obj.administrative.size()
                || informative.size() != obj.informative.size())
            return false;
        else {
            for (int i = 0; i < administrative.size(); i++) {
                if (!administrative.get(i).isEqual(obj.administrative.get(i))) {
                    return false;
                }
            }
            for (int i = 0; i < informative.size(); i++) {
                if (!informative.get(i).isEqual(obj.informative.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }
}
