/*
 * Watches a short window of location fixes and calls back once each time speed rises from a
 * standstill to driving. Each addAndCheck runs under the lock and stores a fix. Once the queue
 * holds three fixes, it marks a stop if no fix exceeds the threshold, then notifies if no fix
 * falls below it.
 */
package com.galvodor.whereami.mainWindow.view.drivingModeFragment;

import android.location.Location;

import com.galvodor.whereami.utilities.CircularQueue;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DriveModeQueue {
    private Lock lock = new ReentrantLock();
    private CircularQueue<Location> queue;
    private float speedThreshold = 2.777F; // equal to 10 km/h

    private int queueCapacity = 3;
    private WeakReference<Callback> callback;
    /**
     * Starts true, so the first full window of moving fixes notifies. For example, speeds 1,1,1
     * set it, then 3,3,3 clear it and call startedMoving.
     */
    private boolean hasRecentlyStopped = true;

    public  DriveModeQueue (Callback callback) {
        this.callback = new WeakReference<Callback>(callback);
        queue = new CircularQueue<Location>(queueCapacity);
    }

    public void addAndCheck(Location location) {
        lock.lock();
        try {
            queue.add(location);
            if (queue.size() == queueCapacity) {
                checkIfStopped();
                notifyIfStartedMoving();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    private void notifyIfStartedMoving() {
        if (isMoving() && hasRecentlyStopped) {
            hasRecentlyStopped = false;
            callback.get().startedMoving();
        }
    }

    private void checkIfStopped() {
        for (Location location : queue) {
            if (location.getSpeed() > speedThreshold) {
                return;
            }
        }
        hasRecentlyStopped = true;
    }

    private boolean isMoving() {
        for (Location location : queue) {
            if (location.getSpeed() < speedThreshold) {
                return false;
            }
        }
        return true;
    }

    public interface Callback {
        void startedMoving();
    }
}
