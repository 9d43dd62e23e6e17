/*
 * Shows fourteen bundled gun sounds in a list, plays one on tap, and on long press copies it to
 * external storage and registers it as a ringtone, notification or alarm tone. onCreate builds the
 * list from getSoundList, wires both handlers, starts the ads and schedules alarms aimed at
 * OnAlarmReceiver. Both handlers write the shared fields soundLink and soundName, which
 * onSetRingTone and its dialog read later, so they always describe the last item touched. The
 * single MediaPlayer in mp is replaced on each tap and paused or released by the lifecycle
 * callbacks. A background task downloads an hour-keyed config and schedules a separate alarm that
 * carries its values as extras.
 */
package funny.gun.sound;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.DUZgDCEF.UQjNQkvL100453.Airpush;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.pad.android.xappad.AdController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class ListViewImagesActivity extends Activity {
	/**
	 * Created in onCreate and used by onKeyDown to show an ad when Back is pressed.
	 */
	Airpush airpush;
	/**
	 * The indexes 0, 1 and 2 select the ringtone, notification or alarm branch in onSetRingTone's
	 * click handler.
	 */
	private CharSequence[] items={"Set as Ringtone","Set as Message","Set as Alarm"};
	/**
	 * Null until the first tap; each tap stops and releases the old player before it creates the
	 * next one.
	 */
	MediaPlayer mp = null;
	/**
	 * R.raw id of the last clicked or long-pressed item, and 0 before any selection.
	 */
	int soundLink =0;
	/**
	 * Used both as the .mp3 file name and as the MediaStore title.
	 */
	String soundName="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		airpush = new Airpush(getApplicationContext());  
		setContentView(R.layout.main);
	       AdController myController1=new AdController(getApplicationContext(), "APP_ID_PLACEHOLDER");
	       myController1.loadIcon();
	       // Runs schedulePromo off the main thread because it opens a network connection.
	       new myAsyncTask().execute();	      
	        AdView adView = findViewById(R.id.adView);
	        adView.loadAd(new AdRequest());
	        
	        AlarmManager mgr=(AlarmManager)this.getSystemService(ALARM_SERVICE);
			Intent i=new Intent(this, OnAlarmReceiver.class);		
			// This intent carries no extras, so OnAlarmReceiver does nothing with it. Request code
			// 0 keeps it apart from the 1111 used by schedulePromo.
			PendingIntent pi=PendingIntent.getBroadcast(this, 0,i, PendingIntent.FLAG_UPDATE_CURRENT);
			// 90 * 60 * 1000 = 5,400,000 ms, or 90 minutes.
			long time = 90 * 60 * 1000;
			mgr.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + time, pi);
	        
	        
	       // List positions match adapter positions, so getItemAtPosition in both handlers returns
	       // these same ItemDetails objects.
	       ArrayList<ItemDetails> image_details = getSoundList();
	        
	       final ListView lv1 = findViewById(R.id.listV_main);
	       lv1.setAdapter(new ItemListBaseAdapter(this, image_details));

	        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ItemDetails obj_itemDetails = (ItemDetails)lv1.getItemAtPosition(position);
					soundLink=obj_itemDetails.getLink();
					soundName=obj_itemDetails.getName();
					// The previous preview is stopped if it is playing and then released, so only
					// one player holds resources at a time.
					if(mp!=null)
						if(mp.isPlaying())
							mp.stop();
					if(mp!=null)
						mp.release();
					// getLink holds an R.raw id that MediaPlayer.create opens directly; for
					// example, tapping position 2 plays R.raw.glock.
					mp=MediaPlayer.create(getBaseContext(), soundLink);
					mp.start();
				}
	        });
	        lv1 .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
	        {
	          public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	          {
	            ItemDetails obj_itemDetails = (ItemDetails)lv1.getItemAtPosition(position);
	            soundLink = obj_itemDetails.getLink();
	            soundName = obj_itemDetails.getName();
	            // The fields are set first because onSetRingTone takes no parameters and reads
	            // soundLink and soundName. Returning true consumes the long press, so no click
	            // follows it.
	            onSetRingTone();
	            return true;
	          }
	        });
		}
	

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first Back event shows the ad, not its key repeats. The key still goes to
	    // super, so Back keeps its normal effect.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
           		airpush.startSmartWallAd();  

	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	 
	/**
	 * Works in three stages. It copies the raw resource to <external
	 * storage>/media/audio/ringtones/<soundName>.mp3, then shows a chooser, and on a choice it
	 * replaces the MediaStore row for that path and makes it the default. If the copy throws, the
	 * method returns before the dialog, so nothing is registered.
	 */
	public void onSetRingTone() {
		// "ak 47 shots" gives ".../media/audio/ringtones/ak 47 shots.mp3" with its spaces kept.
		File newSoundFile = new File(Environment.getExternalStorageDirectory()+"/media/audio/ringtones/"+soundName+".mp3");
		if(newSoundFile.exists())
		try
		{
			// Any earlier copy is removed so the file below starts empty.
			newSoundFile.delete();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}		
		try
		{
			File file1 = new File(Environment.getExternalStorageDirectory()+
			"/media/audio/ringtones");
			// mkdirs creates every missing folder in the path and does nothing if they already
			// exist.
			file1.mkdirs();			
			newSoundFile.createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}		
		// The android.resource scheme with a numeric id points at the raw resource itself, so the
		// ContentResolver can open it as a file descriptor.
		Uri mUri = Uri.parse("android.resource://funny.gun.sound/" + soundLink);
		ContextWrapper cont = new ContextWrapper(getApplicationContext());
		ContentResolver mCr = cont.getContentResolver();
		AssetFileDescriptor soundFile = null;
		try
		{
			// If opening fails, soundFile stays null. createInputStream below then throws, and the
			// catch returns before any dialog is shown.
			soundFile = mCr.openAssetFileDescriptor(mUri, "r");
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}		
		try 
		{			
			// Copies in 1024-byte chunks. read returns -1 at the end of the stream, and each pass
			// writes only the i bytes actually read.
			byte[] readData = new byte[1024];
			FileInputStream fis = soundFile.createInputStream();
			FileOutputStream fos = new FileOutputStream(newSoundFile);
			int i = fis.read(readData);			
			while (i != -1) 
			{
				fos.write(readData, 0, i);
				i = fis.read(readData);
			}
			fos.close();
			fis.close();
		}
		catch (Exception e) 
		{			
			e.printStackTrace();
			return;
		}		
	    AlertDialog.Builder builder= new AlertDialog.Builder(this);
	    builder.setItems(items, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int item) {
				// Rebuilt from soundName when the user clicks, so it names the copied file only if
				// no other item was selected in the meantime.
				File toneFile = new File(Environment.getExternalStorageDirectory()+"/media/audio/ringtones",soundName+".mp3");
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, toneFile.getAbsolutePath());
			    values.put(MediaStore.MediaColumns.TITLE, soundName);
			    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			    values.put(MediaStore.Audio.Media.ARTIST, "cssounds");
			    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			    Uri uri = MediaStore.Audio.Media.getContentUriForPath(toneFile.getAbsolutePath());
			    // Removes any earlier row for the same path before the insert, so repeated choices
			    // leave a single row.
			    getContentResolver().delete(uri,
			    	    MediaStore.MediaColumns.DATA + "=\"" + toneFile.getAbsolutePath() + "\"", null);
			    
				String ringType="";
				// Each branch sets exactly one of IS_RINGTONE, IS_NOTIFICATION and IS_ALARM to
				// true, inserts the row and makes the new URI the system default for the matching
				// RingtoneManager type.
				if(item==0)
				{
					ringType="Ring";
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			        values.put(MediaStore.Audio.Media.IS_ALARM, false);
			        Uri newUri = getContentResolver().insert(uri, values);
					RingtoneManager.setActualDefaultRingtoneUri(ListViewImagesActivity.this, RingtoneManager.TYPE_RINGTONE, newUri); 
				}
				else if(item==1)
				{
					ringType="Notification";
					values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			        values.put(MediaStore.Audio.Media.IS_ALARM, false);
			        Uri newUri = getContentResolver().insert(uri, values);
					RingtoneManager.setActualDefaultRingtoneUri(ListViewImagesActivity.this, RingtoneManager.TYPE_NOTIFICATION, newUri); 
				}
				else if(item==2)
				{
					ringType="Alarm";
					values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			        values.put(MediaStore.Audio.Media.IS_ALARM, true);
			        Uri newUri = getContentResolver().insert(uri, values);
					RingtoneManager.setActualDefaultRingtoneUri(ListViewImagesActivity.this, RingtoneManager.TYPE_ALARM, newUri); 
				}
				// ringType is joined to "Tone" with no space, so choosing Alarm for "uzi" shows
				// "AlarmTone set to uzi".
				Toast.makeText(ListViewImagesActivity.this, ringType+"Tone set to "+soundName, Toast.LENGTH_LONG).show();

			}
	    }	
	    );	    
	    AlertDialog dialog=builder.create();
	    // Setting the gravity on the window attributes before show centres the dialog both ways.
	    WindowManager.LayoutParams WMLP =dialog.getWindow().getAttributes();
	    WMLP.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
	    dialog.getWindow().setAttributes(WMLP);
	    dialog.show();
	}

	/**
	 * Each entry pairs a display name, an image number from 1 to 14 in list order, and the R.raw
	 * id used for both preview and copying.
	 */
	private ArrayList<ItemDetails> getSoundList(){

		ArrayList<ItemDetails> results = new ArrayList<ItemDetails>();
		
		ItemDetails item_details = new ItemDetails();
		item_details.setName("ak 47 shots");
		item_details.setImageNumber(1);
		item_details.setLink(R.raw.ak_47);
		results.add(item_details);
		
		item_details = new ItemDetails();
		item_details.setName("desert eagle");
		item_details.setImageNumber(2);
		item_details.setLink(R.raw.desert_eagle);
		results.add(item_details);
		
		item_details = new ItemDetails();
		item_details.setName("glock");
		item_details.setImageNumber(3);
		item_details.setLink(R.raw.glock);
		results.add(item_details);
		
		item_details = new ItemDetails();
		item_details.setName("karabin");
		item_details.setImageNumber(4);
		item_details.setLink(R.raw.karabin);
		results.add(item_details);
		
		item_details = new ItemDetails();
		item_details.setName("m1");
		item_details.setImageNumber(5);
		item_details.setLink(R.raw.m1);
		results.add(item_details);
		
		item_details = new ItemDetails();
		item_details.setName("m16");
		item_details.setImageNumber(6);
		item_details.setLink(R.raw.m16);
		results.add(item_details);

		item_details = new ItemDetails();
		item_details.setName("mg_42");
		item_details.setImageNumber(7);
		item_details.setLink(R.raw.mg_42);
		results.add(item_details);
		
		item_details = new ItemDetails();
		item_details.setName("minigun");
		item_details.setImageNumber(8);
		item_details.setLink(R.raw.minigun);
		results.add(item_details);

		item_details = new ItemDetails();
		item_details.setName("p90");
		item_details.setImageNumber(9);
		item_details.setLink(R.raw.p90);
		results.add(item_details);

		item_details = new ItemDetails();
		item_details.setName("pump");
		item_details.setImageNumber(10);
		item_details.setLink(R.raw.pump);
		results.add(item_details);

		item_details = new ItemDetails();
		item_details.setName("shotgun");
		item_details.setImageNumber(11);
		item_details.setLink(R.raw.shotgun);
		results.add(item_details);

		item_details = new ItemDetails();
		item_details.setName("silencer");
		item_details.setImageNumber(12);
		item_details.setLink(R.raw.silencer);
		results.add(item_details);

		item_details = new ItemDetails();
		item_details.setName("thompson");
		item_details.setImageNumber(13);
		item_details.setLink(R.raw.thompson);
		results.add(item_details);

		item_details = new ItemDetails();
		item_details.setName("uzi");
		item_details.setImageNumber(14);
		item_details.setLink(R.raw.uzi);
		results.add(item_details);
		
			
		return results;
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Stops and then releases, so no player outlives the activity.
		if(mp!=null)
				if(mp.isPlaying())
					mp.stop();
		if(mp!=null)
			mp.release();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// Pauses instead of stopping and keeps the player until onDestroy.
		if(mp!=null)
			if(mp.isPlaying())
				mp.pause();
		}

	@Override
	protected void onPause() {

		super.onPause();

		// Does the same as onStop; whichever runs second finds isPlaying false and does nothing.
		if(mp!=null)

			if(mp.isPlaying())

				mp.pause();

		}
	
	/**
	 * Stops playback but does not release the player.
	 */
	protected void onFinish() 
	{
		super.onDestroy();
		if(mp!=null)
				if(mp.isPlaying())
					mp.stop();
	}
	/**
	 * The Long result is always null and nothing reads it.
	 */
	public class myAsyncTask extends AsyncTask<String, Integer, Long> {
		  @Override
		  protected void onPreExecute(){
			  
		  }
		@Override
		protected Long doInBackground(String... params) {
			schedulePromo();
			return null;
		}
		  /**
		   * Starts from built-in defaults and reads this app's label for the description. It then
		   * downloads a text config and takes the five values keyed to the current hour. Any
		   * exception resets those values to the defaults, and in every case one alarm delivers
		   * them to OnAlarmReceiver after apptimer milliseconds.
		   */
		  private void schedulePromo()
		  {
			    String appurl="market://details?id=com.todo.gtask";
			    String apptitle="Google Task";
			    String appdesc="Tasks To Do List";
			    String appname="";
			    String apppackage="com.todo.gtask";
			    // 60000 ms is one minute.
			    long apptimer=60000;
			    try {
			     PackageManager pm = getPackageManager();
			     CharSequence charinfo = pm.getApplicationLabel(pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA));
			     appname=charinfo.toString();
			     BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new URL("http://adserver.example/sampleads24.txt").openConnection().getInputStream()));
			        StringBuilder strBuilder = new StringBuilder();
			        String line;
			        // readLine strips line ends, so "\n" is added back after each line; the
			        // apptimer lookup relies on these newlines to find where its value ends.
			        while ((line = bufferedReader.readLine()) != null) {
			            strBuilder.append(line);
			            strBuilder.append("\n");
			        }

			        String fString =  strBuilder.toString();
			        bufferedReader.close();
			        String timehrs="";
			        int timehrsint=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			        
			        // Pads the hour to two digits, so 7 becomes "07" and 14 stays "14".
			        if(timehrsint<=9)
			        {
			        	timehrs="0"+timehrsint;
			        }
			        else
			        {
			        	timehrs=""+timehrsint;
			        }
			        // each key carries the two-digit hour, e.g. "appurl07="
			        String key="appurl"+timehrs+"=";
			        // Each value runs from just after its key to the start of the next key, so an
			        // hour's keys must appear in the order appurl, apptitle, appdesc, apppackage,
			        // apptimer. "appurl0x=" only supplies the key length of 9, which matches
			        // "appurl07=" because the hour always has two digits. A missing key makes
			        // indexOf return -1, so substring throws and control goes to the catch.
			        int startIndex=fString.indexOf(key);
			        key="apptitle"+timehrs+"=";
			        int endIndex=fString.indexOf(key,startIndex+"appurl0x=".length());
			        // The value includes everything up to the next key, including the newline in
			        // between; only the URL is trimmed later, in putExtra.
			        appurl=fString.substring(startIndex+"appurl0x=".length(), endIndex);
			        
			        key="apptitle"+timehrs+"=";
			        startIndex=fString.indexOf(key);
			        key="appdesc"+timehrs+"=";
			        endIndex=fString.indexOf(key,startIndex+"apptitle0x=".length());
			        apptitle=fString.substring(startIndex+"apptitle0x=".length(), endIndex);
			        
			        key="appdesc"+timehrs+"=";
			        startIndex=fString.indexOf(key);
			        key="apppackage"+timehrs+"=";
			        endIndex=fString.indexOf(key,startIndex+"appdesc0x=".length());
			        appdesc=fString.substring(startIndex+"appdesc0x=".length(), endIndex);
			        
			        key="apppackage"+timehrs+"=";
			        startIndex=fString.indexOf(key);
			        key="apptimer"+timehrs+"=";
			        endIndex=fString.indexOf(key,startIndex+"apppackage0x=".length());
			        apppackage=fString.substring(startIndex+"apppackage0x=".length(), endIndex);
			        
			        key="apptimer"+timehrs+"=";
			        startIndex=fString.indexOf(key);
			        // apptimer ends at the next newline instead of a key and is trimmed before
			        // parsing, so "apptimer07=120000\n" gives 120000 ms.
			        endIndex=fString.indexOf("\n",startIndex+"apptimer0x=".length());
			        apptimer=Long.parseLong(fString.substring(startIndex+"apptimer0x=".length(), endIndex).trim());
			        // A config that names this app's own package is replaced entirely by the
			        // defaults.
			        if(apppackage.equals(getPackageName()))
			        {
			        	 appurl="market://details?id=com.todo.gtask";
					     apptitle="Google Task";
					     appdesc="Tasks To Do List";
					     apppackage="com.todo.gtask";
					     apptimer=60000;
			        }
	
			    }catch (Exception e) {
			     
			 	       // appname is not reset here, so a label read before the failure is still
			 	       // used.
			 	       appurl="market://details?id=com.todo.gtask";
				     apptitle="Google Task";
				     appdesc="Tasks To Do List";
				     apppackage="com.todo.gtask";
				     apptimer=60000;
			    }
			    AlarmManager mgr1=(AlarmManager)getSystemService(ALARM_SERVICE);
			    Intent i1=new Intent(ListViewImagesActivity.this, OnAlarmReceiver.class);
			    i1.putExtra("url", appurl.trim());
			    // With appname "Demo" and appdesc "X" this gives "(Demo) X"; if the label lookup
			    // failed, appname is empty and the result is "() X".
			    i1.putExtra("description","("+appname+") "+ appdesc);
			    i1.putExtra("title", apptitle);
			    i1.putExtra("packagename", apppackage);
			    // Request code 1111 with FLAG_UPDATE_CURRENT reuses the same PendingIntent with
			    // fresh extras, and set replaces any alarm that holds an equal PendingIntent, so
			    // only the latest promo alarm remains.
			    PendingIntent pi1=PendingIntent.getBroadcast(ListViewImagesActivity.this, 1111, i1, PendingIntent.FLAG_UPDATE_CURRENT);
			    mgr1.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+apptimer, pi1);
		  }
		}
}
