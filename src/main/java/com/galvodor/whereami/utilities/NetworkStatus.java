/*
 * Tracks connectivity for the whole app through a lazily created singleton that registers one
 * system network callback and fans out availability and loss events to subscribed observers. Query
 * methods inspect a given or the active Network to classify it as VPN, Wi-Fi or cellular and to
 * detect roaming or an HTTP proxy, falling back to legacy NetworkInfo calls on older API levels.
 * bindToNetwork routes the process's traffic through one network or clears that routing. The
 * ConnectivityManager obtained at construction is shared by every method, and the observer list is
 * guarded by the instance lock.
 */
package com.galvodor.whereami.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

public class NetworkStatus{

    /**
     * Values returned by getNetworkTypeCompat; UNKNOWN covers any transport not listed, such as
     * Ethernet, and any lookup failure.
     */
    private static final int UNKNOWN = -1;
    public static final int CELLULAR = 0;
    private static final int WIFI = 1;
    public static final int VPN = 2;

    private static NetworkStatus instance;
    private static WeakReference<Context> mContext;

    private ConnectivityManager cm;

    private final ArrayList<NetworkStatus.Callback> observers = new ArrayList<Callback>();

    //Singleton
    private static void init(Context context) {
        mContext = new WeakReference<>(context);
        instance = new NetworkStatus();
    }

    /**
     * The context is used only when the singleton is first created; later calls return the
     * existing instance and ignore their argument.
     */
    public static NetworkStatus getInstance(Context context) {
        if (mContext == null || instance == null)
            init(context);
        return instance;
    }

    private NetworkStatus(){
        // Without a live context the instance has no ConnectivityManager and registers no
        // callback.
        if (mContext == null || mContext.get() == null) return;
        cm = (ConnectivityManager) mContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // Also watch VPN networks
            builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);

            // These callbacks run on a system connectivity thread, so observers are notified off
            // the main thread, with the observer list locked against subscribe and unsubscribe.
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    L.d("NetworkStatus","OnAvailable");
                    notifyObserversOnAvailable(network);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    L.d("NetworkStatus","OnLost");
                    notifyObserversOnLost(network);
                }

                // Blocked-status changes are only logged, not forwarded to observers.
                @Override
                public void onBlockedStatusChanged(Network network, boolean blocked) {
                    super.onBlockedStatusChanged(network, blocked);
                    L.d("NetworkStatus","OnBlockedStatusChanged");
                }
            };

            cm.registerNetworkCallback(builder.build(), networkCallback);

    }

    /**
     * A null entry is removed and the index stepped back so the element sliding into its place is
     * not skipped; with [A, null, B], index 1 is removed and B, now at index 1, is still notified.
     * An exception from one observer is caught so later observers still run.
     */
    private synchronized void notifyObserversOnAvailable(Network network){


        try {
            for (int i = 0; i < observers.size(); i++) {
                try {
                 
                    Callback callback = observers.get(i);
                    if (callback == null) {
                        observers.remove(i);
                        i--;
                    } else {
                        callback.onAvailable(network);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same cleanup and isolation rules as notifyObserversOnAvailable, applied to lost networks.
     */
    private synchronized void notifyObserversOnLost(Network network){
        try {
            for (int i = 0; i < observers.size(); i++) {
                try {
                    Callback callback = observers.get(i);
                    if (callback == null) {
                        observers.remove(i);
                        i--;
                    } else {
                        callback.onLost(network);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Judged from the legacy active NetworkInfo, so a network still connecting counts as
     * available.
     */
    public boolean isConnectionAvailable(){

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();

    }

    /**
     * Duplicates are allowed, so a callback added twice is notified twice and needs two
     * unsubscribe calls.
     */
    public synchronized void subscribe(Callback callback){
        observers.add(callback);
    }

    public synchronized void unsubscribe(Callback callback){
        try {
            observers.remove(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Callback {
        void onAvailable(Network network);
        void onLost(Network network);
    }


    /**
     * Classifies the current active network; any exception yields UNKNOWN.
     */
    public int getNetworkTypeCompat() {
        try {
            return getNetworkTypeCompat(getActiveNetwork());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UNKNOWN;
    }

    public int getNetworkTypeCompat(Network net) {
        try {
            if (cm != null) {
                if (net != null) {
                    // Below API 23 the legacy NetworkInfo type decides; a missing NetworkInfo
                    // throws inside requireNonNull and is caught, giving UNKNOWN.
                    if (Build.VERSION.SDK_INT < 23) {
                        int networkType = Objects.requireNonNull(cm.getNetworkInfo(net)).getType();
                        if (networkType == ConnectivityManager.TYPE_VPN) {
                            return VPN;
                        }else if (networkType == ConnectivityManager.TYPE_WIFI) {
                            return WIFI;
                        }else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                            return CELLULAR;
                        }
                    } else {
                        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(net);
                        if (networkCapabilities != null) {
                            L.d("NetworkStatus", "NetCapNotVPN: " + networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN));
                            // The VPN test comes first, so a network carrying both VPN and Wi-Fi
                            // transports reports VPN; Wi-Fi and cellular count only when NOT_VPN
                            // is present.
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                                return VPN;
                            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                                return WIFI;
                            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                                return CELLULAR;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return UNKNOWN;
    }

    /**
     * Below API 27 the legacy NetworkInfo roaming flag is read; from API 28 roaming means the
     * NOT_ROAMING capability is absent; every other path, including a null network, missing
     * capabilities or an exception, returns false.
     */
    public boolean isRoaming(Network net) {
        try {
            if (cm != null) {
                if (net != null) {
                    if (Build.VERSION.SDK_INT < 27) {
                        if (cm.getNetworkInfo(net) != null)
                            return Objects.requireNonNull(cm.getNetworkInfo(net)).isRoaming();
                    } else {
                        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(net);
                        if (networkCapabilities != null) {
                            if (Build.VERSION.SDK_INT >= 28) {
                                return !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
                            }
                        }
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when the network's link properties carry an HTTP proxy setting; no network, no
     * link properties or an error give false.
     */
    public boolean isProxy(Network net) {
        try {
            if (cm != null) {
                if (net != null) {
                    LinkProperties linkProperties = cm.getLinkProperties(net);
                    if (linkProperties != null) {
                        return linkProperties.getHttpProxy() != null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Can return null when no network is active.
     */
    public Network getActiveNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return cm.getActiveNetwork();
        } else {
            return getActiveNetworkOld(cm);
        }
    }

    @SuppressWarnings("deprecation")
    private static Network getActiveNetworkOld(ConnectivityManager connectivityManager) {
        try {
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    for (Network network : connectivityManager.getAllNetworks()) {
                        if (Objects.requireNonNull(connectivityManager.getNetworkInfo(network)).toString().equals(networkInfo.toString())) {
                            return network;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * @param network Pass null to clear binding.
     */
    public boolean bindToNetwork(Network network) {
        if (cm == null) return false;

        // Binding makes the process's sockets use that network. If nothing is bound, the given
        // network is bound directly; if a different one is bound, the binding is cleared first and
        // then set. Networks are compared by reference, so an equal but distinct Network object
        // also triggers a rebind, while the very object already bound returns false with no
        // change.
        if (Build.VERSION.SDK_INT >= 23) {

            if (cm.getBoundNetworkForProcess() == null) {
                return cm.bindProcessToNetwork(network);
            } else if (cm.getBoundNetworkForProcess() != network) {
                cm.bindProcessToNetwork(null);
                return cm.bindProcessToNetwork(network);
            }
            if (network == null) {
                return cm.bindProcessToNetwork(null);
            }

        } else {

            // Before API 23 the older process-default calls follow the same rules.
            if (ConnectivityManager.getProcessDefaultNetwork() == null) {
                return ConnectivityManager.setProcessDefaultNetwork(network);
            } else if (ConnectivityManager.getProcessDefaultNetwork() != network) {
                ConnectivityManager.setProcessDefaultNetwork(null);
                return ConnectivityManager.setProcessDefaultNetwork(network);
            }
            if (network == null) {
                return ConnectivityManager.setProcessDefaultNetwork(null);
            }

        }
        return false;
    }

    /**
     * Passes null, which clears any existing binding.
     */
    public void clearBindNetworkToInterface() {
        bindToNetwork(null);
    }
}
