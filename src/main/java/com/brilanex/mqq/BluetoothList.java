/*
 * Lists Bluetooth devices for a web page and reports each one as a JavaScript fireMessage call
 * tagged with yzm, run on the UI thread. listDevices asks to enable an adapter that is off, sends
 * each bonded device and then starts discovery. The receiver sends each unbonded device it finds.
 * When discovery finishes, it sends a final call with 0 and unregisters itself. The same entries
 * collect in jsa, which listDevices returns before any discovery results arrive.
 */
package com.brilanex.mqq;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothList {
	BluetoothAdapter mBtAdapter;
	String yzm;
	/**
	 * Shared by listDevices and the receiver, which appends found devices to it later.
	 */
	JSONArray jsa;
	CodingoneActivity cxt;
	CodingoneWebView web;
	public BluetoothList(CodingoneActivity cxt,CodingoneWebView web,String yzm)
	{
		this.cxt = cxt;
		this.web = web;
		this.yzm = yzm;
		jsa = new JSONArray();
	}
	public JSONArray listDevices()
	{
		try{
		    
		    mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		    if(mBtAdapter != null && !mBtAdapter.isEnabled()){
		    	Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		        cxt.startActivityForResult(enableIntent, CodingoneActivity.ACTIVITY_RESULT_OPEN_Bluetooth);
		    }
		    // Register the BroadcastReceiver
		    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		    // One receiver handles both the found-device and the discovery-finished broadcasts.
		    cxt.registerReceiver(mReceiver, filter);
		    IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		    cxt.registerReceiver(mReceiver, filter2);
		    // Without an adapter the receiver is unregistered at once, the page gets only the end
		    // call with 0, and null is returned.
		    if (mBtAdapter == null) {
		    	cxt.unregisterReceiver(mReceiver);
		    	cxt.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						String code = "CodingOne.fireMessage('"+yzm+"',0,1)";
						web.exeRawJavaScript(code);
					}
				});
		    	return null;
		    }else{
			    Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
			    // If there are paired devices
			    if (pairedDevices.size() > 0) {
			        // Loop through paired devices
			        for (BluetoothDevice device : pairedDevices) {
			        	JSONObject jobj = new JSONObject();
	        			jobj.put("name", device.getName());
		        		jobj.put("address", device.getAddress());
		        		// Each device goes out as its own call with a JSON object holding name and
		        		// address keys, and is also kept in jsa.
		        		final String res = jobj.toString();
		        		jsa.put(jobj);
		        		cxt.runOnUiThread(new Runnable(){
	    					@Override
	    					public void run() {
	    						String code = "CodingOne.fireMessage('"+yzm+"',"+res+",1)";
	    						web.exeRawJavaScript(code);
	    					}
	    				});
			        }
			    }
			    // A running discovery is cancelled before a new one starts.
			    if(mBtAdapter.isDiscovering())
			    	mBtAdapter.cancelDiscovery();
			    // with the adapter off no discovery runs: the listing ends as a finished one does
			    if (!mBtAdapter.isEnabled() || !mBtAdapter.startDiscovery())
			    	mReceiver.onReceive(cxt, new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		    }
		}catch(JSONException je){je.printStackTrace();}
		// Holds only bonded devices at this point; found devices are added to the same array
		// later.
		return jsa;
	}
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // When discovery finds a device
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            // Get the BluetoothDevice object from the Intent
	            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            // Bonded devices are skipped here, because listDevices already sent them.
	            if(device.getBondState() != BluetoothDevice.BOND_BONDED){
	    			try{
	    				JSONObject jobj = new JSONObject();
	        			jobj.put("name", device.getName());
		        		jobj.put("address", device.getAddress());
		        		final String res = jobj.toString();
		        		jsa.put(jobj);
		        		cxt.runOnUiThread(new Runnable(){
	    					@Override
	    					public void run() {
	    						String code = "CodingOne.fireMessage('"+yzm+"',"+res+",1)";
	    						web.exeRawJavaScript(code);
	    					}
	    				});
	    			}catch(JSONException je){je.printStackTrace();}
	            }
	        // When discovery is finished
	        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	        	cxt.runOnUiThread(new Runnable(){
    				@Override
    				public void run() {
    					String code = "CodingOne.fireMessage('"+yzm+"',0,1)";
			        	web.exeRawJavaScript(code);
    				}
    			});
	        	// Cancelling discovery and unregistering end the listing; the receiver takes no
	        	// further broadcasts.
	        	mBtAdapter.cancelDiscovery();
	        	cxt.unregisterReceiver(this);
	        }
	    }
	};
}
