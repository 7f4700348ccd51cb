/*
 * Edits one profile's clock IP address and description, and can search the local network for
 * clocks. The constructor loads the profile's file into a local WC24hSettings if the file exists,
 * fills the two text fields, and wires up the address list and the Save, Cancel and Find buttons.
 * Find starts an IpFinder, which sends a UDP discovery broadcast on port 2424 from a background
 * thread and, for about ten seconds, adds each address that replies to the list on the UI thread.
 * Tapping a list entry copies that address into the IP field. Save needs a non-empty IP and writes
 * to this profile's file.
 */
package com.example.wc24h;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Enumeration;

class ProfileDialog extends Dialog {
    private int selectedProfile;
    private MainActivity mContext = null;
    private ListView list;
    private EditText ipEdit;
    private SelectionListAdapter listAdapter;
    private EditText description;

    ProfileDialog(final MainActivity context, File dir, int profileId) {
        super(context, R.style.dialog_custom_style);
        mContext = context;
        selectedProfile = profileId;
        setContentView(R.layout.profile_dialog);

        // With no file, the fields show this object's initial ipaddress and description.
        final WC24hSettings settings = new WC24hSettings();
        File file = new File(dir, MainActivity.getProfileFileName(profileId));
        if (file.exists()) {
            settings.loadData(MainActivity.getSettingsDirFile(mContext), MainActivity.getProfileFileName(selectedProfile));
        }

        ipEdit = ((EditText)findViewById(R.id.ipEdit));
        ipEdit.setText(settings.ipaddress);
        description = ((EditText)findViewById(R.id.descrText));
        description.setText(settings.description);

        list = (ListView) findViewById(R.id.ip_list);
        listAdapter = new SelectionListAdapter(mContext);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.w("WC24h", listAdapter.getItem(position));
                // selected drives the highlight colour in SelectionListAdapter.getView.
                listAdapter.selected = position;
                ipEdit.setText(listAdapter.getItem(position));
                listAdapter.notifyDataSetChanged();
            }
        });

        ((Button)findViewById(R.id.save_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ipValue = ipEdit.getText().toString().trim();
                // The value is trimmed first, so input of only spaces counts as empty and the
                // dialog stays open.
                if (ipValue.contentEquals("")) {
                    new InfoDialog(mContext, R.string.ip_address_must_be_set).show();
                } else {
                    // The active slot saves the main activity's current settings; another slot
                    // keeps the settings loaded from its own file.
                    WC24hSettings target = selectedProfile == mContext.getSharedPreferences("com.example.wc24h", Context.MODE_PRIVATE)
                            .getInt("com.example.wc24h.selected_profile", 0) ? mContext.wc24hsettings : settings;
                    // Only the address and description are replaced, and every other field of
                    // target is saved as it stands.
                    target.ipaddress = ipValue;
                    target.description = description.getText().toString();
                    target.saveData(MainActivity.getSettingsDirFile(mContext), MainActivity.getProfileFileName(selectedProfile));
                    dismiss();
                }
            }
        });

        ((Button)findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((Button) findViewById(R.id.find_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mContext.isNetworkAvailable(mContext)) {
                    new InfoDialog(mContext, R.string.no_network_info).show();
                } else {

                    // The selection is reset before the list is cleared, so no stale index stays
                    // highlighted among the new results.
                    listAdapter.selected = -1;
                    listAdapter.clear();
                    listAdapter.notifyDataSetInvalidated();
                    // A new task is made for each click because an AsyncTask instance can be
                    // executed only once.
                    IpFinder ipFinder = new IpFinder(mContext);
                    ipFinder.execute();
                }
            }
        });
        ((TextView)findViewById(R.id.title)).setText(mContext.getString(R.string.Profile_N, selectedProfile+1));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs the discovery in doInBackground, so the network is not used on the UI thread. The list
     * is changed only through runOnUiThread.
     */
    private class IpFinder extends AsyncTask<String, Integer, Long> {
        MainActivity mainActivity;

        IpFinder(MainActivity mainActivity)
        {
            this.mainActivity = mainActivity;
        }
        @Override
        protected Long doInBackground(String... params) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A Toast must be shown from the UI thread, so it is posted there from the
                    // worker thread.
                    Toast.makeText(mainActivity.getBaseContext(), R.string.searching_for_the_wordclock, Toast.LENGTH_SHORT).show();
                }
            });

            Log.w("WC24h", "Broadcasting to find ip address...");
            // Each char is cast to one byte, and the trailing \0 is sent as part of the packet.
            char[] message = "UDISCOVER_WC24h\0".toCharArray();

            DatagramSocket c;
            int sendPort = 2424;
            try {
                // Find the server using UDP broadcast
                //Open a random port to send the package
                c = new DatagramSocket();
                c.setBroadcast(true);
                // receive() gives up after 1000 ms, so the wait loop below rechecks its deadline
                // at least once a second.
                c.setSoTimeout(1000);

                byte[] sendData = new byte[message.length];
                for(int i=0; i<message.length; i++)
                {
                    sendData[i] = (byte)message[i];
                }

                // Broadcast the message over all the network interfaces
                Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements())
                {
                    NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();

                    // Interfaces that are down and the loopback interface are skipped.
                    if (networkInterface.isLoopback() || !networkInterface.isUp())
                    {
                        continue; // Don't want to broadcast to the loopback interface
                    }

                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses())
                    {
                        InetAddress broadcast = interfaceAddress.getBroadcast();
                        // Addresses with no broadcast address, such as IPv6 ones, return null and
                        // are skipped.
                        if (broadcast == null)
                        {
                            continue;
                        }

                        // Use this address
                        try
                        {
                            // A failed send on one address is ignored, so the remaining interfaces
                            // are still tried.
                            c.send(new DatagramPacket(sendData, sendData.length, broadcast, sendPort));
                        } catch (Exception e)
                        {
                        }

                        Log.w("WC24h", "Request packet sent to " + broadcast.getHostAddress() + " via interface " + networkInterface.getDisplayName());
                    }
                }

                // Wait for a response
                byte[] recvBuf = new byte[1500];
                DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
                // Replies are collected for about 10 seconds, and timeouts inside that window just
                // restart the wait.
                long endTime = System.currentTimeMillis()+10000;
                while (endTime>System.currentTimeMillis())
                {
                    try {
                        c.receive(receivePacket);
                        Log.w("WC24h", "Received broadcast response from : " + receivePacket.getAddress().getHostAddress());

                        // getData() returns the whole 1500-byte buffer, and trim() strips the
                        // trailing zero bytes because it removes every char up to U+0020.
                        String p = new String(receivePacket.getData());
                        p = p.trim();
                        Log.w("WC24h", "Received message: " + p);
                        // Only an exact match is accepted. Each matching reply adds an entry, so a
                        // clock that answers twice appears twice.
                        if (p.equals("URESPONSE_WC2h")) {
                            // The adapter may only change on the UI thread, so the address is
                            // added there; it is read here, as receivePacket is reused by the
                            // next receive.
                            final String address = receivePacket.getAddress().getHostAddress();
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listAdapter.add(address);
                                    listAdapter.notifyDataSetInvalidated();
                                }
                            });
                        }
                    }catch (SocketTimeoutException e) {
                        Log.w("WC24h", "Broadcast timeout...");
                        continue;
                    }

                }

                Log.w("WC24h", "Broadcast end");
                // The socket is closed only when the wait loop ends normally.
                c.close();
            } catch (IOException ex)
            {
                // An IOException ends the search, and only the log records it.
                Log.e("WC24h", "", ex);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {}

        @Override
        protected void onPostExecute(Long result) {
        }
    }
}
