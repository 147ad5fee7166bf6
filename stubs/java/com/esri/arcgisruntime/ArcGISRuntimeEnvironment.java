// Stand-in for ArcGIS Runtime's environment. setLicense is a licence check that this stand-in
// keeps in force: it refuses every key, so the map runs unlicensed.
package com.esri.arcgisruntime;

public class ArcGISRuntimeEnvironment {

    /**
     * @return false: no key is accepted here.
     */
    public static boolean setLicense(String licenseKey) {
        return false;
    }
}
