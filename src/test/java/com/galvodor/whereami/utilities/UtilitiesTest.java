/*
 * Runs under Robolectric with AppHarness helpers. The first test starts a LocationProvider, feeds
 * fixes with sendFix and checks which ones reach the listener. The second registers fake networks
 * with the shadow ConnectivityManager and checks how NetworkStatus classifies them and whether it
 * reports roaming and a proxy.
 */
package com.galvodor.whereami.utilities;

import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

import static com.galvodor.whereami.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** LocationProvider's acceptance of fixes and NetworkStatus's network classification. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final List<Location> received = new ArrayList<>();
    /**
     * Held in a field, so the test keeps a strong reference to the listener while the provider
     * runs.
     */
    private final LocationProvider.LocationListener listener = received::add; // held weakly by the provider

    @Test
    public void staleFixesAreDroppedAndTheNetworkProviderStopsAfterOneFix() {
        // Permission and an enabled network provider are set up before the provider is built and
        // started.
        grantLocation();
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationProvider provider = new LocationProvider(app(), listener);
        provider.startLocationUpdates();

        Location stale = fix(MUNICH_LAT, MUNICH_LON, 5, 0);
        // This fix is 181,000 ms old, and even with 5 m accuracy it does not reach the listener.
        stale.setTime(System.currentTimeMillis() - 181_000);
        sendFix(stale);
        assertTrue(received.isEmpty());
        Location first = fix(MUNICH_LAT, MUNICH_LON, 20, 0);
        sendFix(first);
        // A 20 m fix is delivered and also becomes the provider's last good location.
        assertEquals(first, provider.getLastGoodLocation());

        Location network = fix(MUNICH_LAT, MUNICH_LON, 50, 0);
        network.setProvider(LocationManager.NETWORK_PROVIDER);
        sendFix(network);
        Location again = fix(MUNICH_LAT, MUNICH_LON, 50, 0);
        again.setProvider(LocationManager.NETWORK_PROVIDER);
        // The second network fix is dropped, so received holds only the 20 m fix and the first
        // network fix.
        sendFix(again);
        assertEquals(2, received.size());
        assertEquals(LocationManager.NETWORK_PROVIDER, received.get(1).getProvider());

        provider.stopLocationUpdates();
        // After stopLocationUpdates, even an accurate fresh fix leaves the count at 2.
        sendFix(fix(MUNICH_LAT, MUNICH_LON, 5, 0));
        assertEquals(2, received.size());
    }

    /**
     * Clears NOT_VPN and NOT_ROAMING first so that only the capabilities passed in set those
     * flags, then registers the capabilities for a new network with the given id.
     */
    private static Network network(ConnectivityManager cm, int netId, int transport, int... capabilities) {
        Network network = ShadowNetwork.newInstance(netId);
        NetworkCapabilities networkCapabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(networkCapabilities).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        shadowOf(networkCapabilities).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
        shadowOf(networkCapabilities).addTransportType(transport);
        for (int capability : capabilities) shadowOf(networkCapabilities).addCapability(capability);
        shadowOf(cm).setNetworkCapabilities(network, networkCapabilities);
        return network;
    }

    @Test
    public void networksAreClassifiedByTransportVpnRoamingAndProxy() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        launch(true);
        NetworkStatus status = NetworkStatus.getInstance(app());
        int notVpn = NetworkCapabilities.NET_CAPABILITY_NOT_VPN, notRoaming = NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING;

        // A VPN transport classifies as VPN without any capabilities.
        assertEquals(NetworkStatus.VPN, status.getNetworkTypeCompat(network(cm, 11, NetworkCapabilities.TRANSPORT_VPN)));
        Network cellular = network(cm, 12, NetworkCapabilities.TRANSPORT_CELLULAR, notVpn);
        assertEquals(NetworkStatus.CELLULAR, status.getNetworkTypeCompat(cellular));
        assertEquals(1, status.getNetworkTypeCompat(network(cm, 13, NetworkCapabilities.TRANSPORT_WIFI, notVpn, notRoaming)));
        // Cellular without NOT_VPN gives -1, as a null network does.
        assertEquals(-1, status.getNetworkTypeCompat(network(cm, 14, NetworkCapabilities.TRANSPORT_CELLULAR)));
        assertEquals(-1, status.getNetworkTypeCompat(null));

        // cellular lacks NOT_ROAMING, so it counts as roaming; the next network has it and does
        // not.
        assertTrue(status.isRoaming(cellular));
        assertFalse(status.isRoaming(network(cm, 15, NetworkCapabilities.TRANSPORT_CELLULAR, notVpn, notRoaming)));

        assertFalse(status.isProxy(cellular));
        LinkProperties proxied = new LinkProperties();
        proxied.setHttpProxy(ProxyInfo.buildDirectProxy("127.0.0.1", 3128));
        // isProxy turns true only once link properties with an HTTP proxy are attached to the same
        // network.
        shadowOf(cm).setLinkProperties(cellular, proxied);
        assertTrue(status.isProxy(cellular));
    }
}
