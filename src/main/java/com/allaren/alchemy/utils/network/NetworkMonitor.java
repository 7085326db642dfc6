/*
 * Tracks whether the device has a network and whether that network is mobile, as a lazily created
 * singleton. A receiver registered on the application context for connectivity broadcasts calls
 * updateState. updateState reads the active network, posts a ConnectionEvent on RxBus when
 * availability flips and stores both flags. Listening starts through setListening or through the
 * first isAvailable call.
 */
package com.allaren.alchemy.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.allaren.alchemy.App;
import com.allaren.alchemy.model.event.ConnectionEvent;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.base.util.RxBus;

import java.lang.ref.WeakReference;

public class NetworkMonitor
{
    /**
     * Holds the monitor weakly, so a registered receiver does not keep it reachable; once it is
     * collected, broadcasts are ignored.
     */
    private static class NetworkReceiver extends BroadcastReceiver
    {
        private Context appContext;
        private WeakReference<NetworkMonitor> monitor;

        public NetworkReceiver(Context context, NetworkMonitor monitor)
        {
            this.appContext = context.getApplicationContext();
            this.monitor = new WeakReference<>(monitor);
        }

        private void register()
        {
            try
            {
                appContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        private void unregister()
        {
            try
            {
                appContext.unregisterReceiver(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                NetworkMonitor nm = monitor.get();
                if (nm != null)
                {
                    nm.updateState(context);
                }
            }
        }
    }

    private static NetworkMonitor instance;

    private NetworkReceiver receiver;

    private boolean mobile;
    /**
     * Starts true, so isAvailable reports connected until an update says otherwise, and the first
     * update that finds no network posts an event.
     */
    private boolean available = true;

    private boolean listening;

    private NetworkMonitor(Context context)
    {
        context = AndroidUtils.resolveContext(context);

        receiver = new NetworkReceiver(context, this);
    }

    public static NetworkMonitor getInstance()
    {
        // The lock is taken only while instance is still null, and the second check inside it
        // stops two threads from both creating an instance.
        if (instance == null)
        {
            synchronized (NetworkMonitor.class)
            {
                if (instance == null)
                {
                    instance = new NetworkMonitor(App.appContext);
                }
            }
        }
        return instance;
    }

    private void updateState(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
        {
            // Without a ConnectivityManager both flags become true and no event is posted.
            mobile = true;
            available = true;
        }
        else
        {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            mobile = networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;

            boolean newState = networkInfo != null
                    && networkInfo.isAvailable()
                    && networkInfo.isConnectedOrConnecting();

            // Only a change posts an event; e.g. going from true to false posts
            // ConnectionEvent(false), and repeated false broadcasts post nothing.
            if (available != newState)
            {
                RxBus.getInstance().post(new ConnectionEvent(newState));
            }

            available = newState;
        }
    }

    public void setListening(boolean listening)
    {
        if (this.listening != listening)
        {
            this.listening = listening;

            if (this.listening)
            {
                // State is read before registering, so the flags are current before the first
                // broadcast arrives.
                updateState(receiver.appContext);
                receiver.register();
            }
            else
            {

                // On stop, mobile is cleared but available keeps its last value.
                mobile = false;

                receiver.unregister();
            }
        }
    }

    /**
     * 是否蜂窝网络移动数据
     */
    public boolean isMobile()
    {
        return mobile;
    }

    /**
     * 是否连接网络
     */
    public boolean isAvailable()
    {
        // Reading availability starts listening if it is off, so callers need not call
        // setListening first.
        if (!isListening())
        {
            setListening(true);
        }

        return available;
    }

    public boolean isListening()
    {
        return listening;
    }
}
