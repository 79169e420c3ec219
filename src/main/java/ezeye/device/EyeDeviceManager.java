package ezeye.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * The app's saved devices. The store is a properties file at storeFile, five keys a device:
 * NAME.host, NAME.port, NAME.user, NAME.password and NAME.autoid.
 */
public class EyeDeviceManager
{
	/** Where the store lies: the app sets it before it first asks for the manager. */
	public static File storeFile = null;

	private static EyeDeviceManager sInstance = null;
	private HashMap<String, EyeDeviceInfo> mDevices = new HashMap<String, EyeDeviceInfo>();

	public static synchronized EyeDeviceManager getInstance()
	{
		if(sInstance == null)
		{
			sInstance = new EyeDeviceManager();
			sInstance.loadStoreAll();
		}
		return sInstance;
	}

	public synchronized EyeDeviceInfo getDeviceInfo(String _name)
	{
		return mDevices.get(_name);
	}

	/** Reads every device again. A device already held is updated in place, so whoever holds it keeps it. */
	public synchronized void loadStoreAll()
	{
		Properties store = readStore();
		for(String key : store.stringPropertyNames())
		{
			if(!key.endsWith(".host"))
			{
				continue;
			}
			String name = key.substring(0, key.length() - ".host".length());
			EyeDeviceInfo info = mDevices.get(name);
			if(info == null)
			{
				info = new EyeDeviceInfo();
				mDevices.put(name, info);
			}
			info.mHost = store.getProperty(name + ".host");
			info.mPort = Integer.parseInt(store.getProperty(name + ".port", "0"));
			info.mUser = store.getProperty(name + ".user");
			info.mPassword = store.getProperty(name + ".password");
			info.mAutoid = store.getProperty(name + ".autoid");
		}
	}

	/** Writes the device saved under _name to the store, beside the others there. */
	public synchronized void saveStore(String _name)
	{
		EyeDeviceInfo info = mDevices.get(_name);
		if(info == null || storeFile == null)
		{
			return;
		}
		Properties store = readStore();
		put(store, _name + ".host", info.mHost);
		put(store, _name + ".port", String.valueOf(info.mPort));
		put(store, _name + ".user", info.mUser);
		put(store, _name + ".password", info.mPassword);
		put(store, _name + ".autoid", info.mAutoid);
		try(OutputStream out = new FileOutputStream(storeFile))
		{
			store.store(out, null);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private static void put(Properties _store, String _key, String _value)
	{
		if(_value != null)
		{
			_store.setProperty(_key, _value);
		}
	}

	private static Properties readStore()
	{
		Properties store = new Properties();
		if(storeFile != null && storeFile.exists())
		{
			try(InputStream in = new FileInputStream(storeFile))
			{
				store.load(in);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return store;
	}
}
