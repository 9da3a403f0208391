/*
 * Serves as the welcome screen. Its buttons lead to the name-entry or name-selection screen
 * (chosen by whether the Usuarios table has rows), to settings, to a share screen and to store
 * listings, while it loops intro music and shows a banner and an interstitial ad. Music state
 * lives in the "volumen" string of the private "datos" preferences: onCreate, onResume and
 * control_volumen read it, and onDestroy rewrites it from the "checkBoxMusic" setting. The
 * MediaPlayer is created in onResume and is stopped and released in onPause. The options menu
 * deletes one name, wipes all users and photos after a confirmation, or exits after trying to show
 * the interstitial.
 */
package com.cyvelio.android.goodpoint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class GoodPointActivity extends Activity {

	 /**
	  * Schema version passed to every UsuariosSQLiteHelper opened here. Both database methods must
	  * use the same value.
	  */
	 int DB_VERSION = 2;
     String nombre;  
     String fullPathFoto;
     String nombre_foto;
     /**
      * Last value read from the "volumen" preference, expected to be "on" or "off". It is reread
      * from preferences before each use.
      */
     String volumen_on;
     File dirFotos;
     /**
      * Built in onCreate as external storage/Android/data/<package>/pictures. The delete-all menu
      * action empties this folder.
      */
     String dirFotosPath;
     /**
      * Created in onResume and released in onPause, so it is only usable between those two
      * callbacks.
      */
     public MediaPlayer intro;
     
     /**
      * Item ids for the options menu. onOptionsItemSelected switches on these same values.
      */
     private static final int MNU_OPC1 = 1;
 	 private static final int MNU_OPC2 = 2;
 	 private static final int MNU_OPC3 = 3;
 	 
	 //Interstitial
     private InterstitialAd interstitial;  
     private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";  
     private static final String LOG_TAG = "InterstitialSample"; 
     
    	 
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Passing false applies the defaults from R.xml.prefs only once, so "checkBoxMusic" has a
        // value before onDestroy reads it.
        PreferenceManager.setDefaultValues(GoodPointActivity.this, R.xml.prefs, false);
                
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        stopForceScreenOn();
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		 WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        setContentView(R.layout.welcome);
       
        //Boton GoodPointPictures PLAY
        View playbtn = findViewById(R.id.play_button);
        playbtn.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce1));
        playbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	gestionBBDD_Check();
        }});

        //Boton GoodPointPictures NEW
        View newbtn = findViewById(R.id.new_button);
        newbtn.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce1));
        newbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	lanzarPantallaNombre();
        }});
        
        //Boton MUTE/UNMUTE
        ImageView btnMusica = (ImageView) this.findViewById(R.id.volumen_btn);
        btnMusica.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce1));
        btnMusica.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	control_volumen((ImageView) v);
        }});
        
        // "datos" holds this screen's own values (volumen, veces, compartida), separate from the
        // default preferences read in onDestroy.
        SharedPreferences pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
        
        volumen_on = pref.getString("volumen", "on");
        
        // The icon shows the action the button will take: the muted icon while music is on, the
        // high-volume icon while it is "off". Any other stored value leaves the layout's image
        // unchanged.
        if (volumen_on.equals("on"))
        {
           btnMusica.setImageResource(R.drawable.audio_volume_muted);
        }
        
        else if (volumen_on.equals("off"))
        {
           btnMusica.setImageResource(R.drawable.audio_volume_high);
        }
        
        
        //Invitación a compartir: en el 4º inicio o al azar, si aún no se ha compartido
        int numero_inicio = 0;
        // Counters are stored as strings and parsed here, so a non-numeric stored value would
        // throw NumberFormatException.
        String vecesInicioApp = pref.getString("veces", "0");
        String compartidaApp = pref.getString("compartida", "0");
        int vecesInicioApp_int = Integer.parseInt(vecesInicioApp);
        vecesInicioApp_int ++;
        Random random = new Random();
        // nextInt(5)+1 yields 1 to 5, so random_num==5 is a one-in-five chance on each start.
        int random_num = random.nextInt(5)+1;
        int compartidaApp_int = Integer.parseInt(compartidaApp);
                
	    Editor editor = getSharedPreferences("datos", Context.MODE_PRIVATE).edit();   
 	    // The incremented launch count is saved before the check. On the fourth start, a stored
 	    // "3" becomes 4 here.
 	    editor.putString("veces", String.valueOf(vecesInicioApp_int));
 	    editor.commit();
 	    
 	    // The share invitation appears only while "compartida" is still 0, and then either on
 	    // exactly the fourth launch or on the random draw. For example, compartida "0" and veces
 	    // "3" becomes 4 and triggers it whatever the draw.
 	    if ((compartidaApp_int==numero_inicio)&&((vecesInicioApp_int==4)||(random_num==5)))
 	    {
 	       // The Handler is created on the main thread, so the Runnable runs on the UI thread 1500
 	       // ms later, after the welcome layout is shown.
 	       Handler handler = new Handler();
 	       handler.postDelayed(new Runnable()
 	       {
 	            public void run() 
 	            {
 	        	    lanzarPantallaCompartir();
 	             }
 	       }, 1500);
 	    }
        
 	    //Boton GoodPointPictures SETTINGS
        ImageView btnSettings = (ImageView) findViewById(R.id.settings_btn);
        btnSettings.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce1));
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	lanzarPantallaSettings();

        }});
        
        //Boton GoodPointPictures SHARE
        ImageView btnShare = (ImageView) findViewById(R.id.share_btn);
        btnShare.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce1));
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try 
            	{
            	  share_URL();
           	    } 
            	catch (IOException e) 
           	    {
           		  e.printStackTrace();
           	    }

        }});
        
        //Boton GoodPointPictures NOADS
        ImageView btnNoAds = (ImageView) findViewById(R.id.no_ads_btn);
        btnNoAds.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce1));
        btnNoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try 
            	{
            		// Opens the paid app's store page, then tries the interstitial. If no ad is
            		// loaded, the only effect is a log line.
            		acceso_directo_GooglePlay(getString(R.string.id_app_de_pago));  
            		displayInterstitial();
            	} 
            	catch (IOException e) 
            	{
            		e.printStackTrace();
            	}

        }});
        
        //Boton del editor en Google Play
        ImageView btnanforai365 = (ImageView) findViewById(R.id.cyvelio_btn);
        btnanforai365.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce1));
        btnanforai365.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try 
            	{
            	    acceso_directo_GooglePlay_cyvelio(getString(R.string.id_publisher)); 
            	} 
            	catch (IOException e) 
            	{
            		e.printStackTrace();
            	}

        }});
        
        String packageName = getApplicationContext().getPackageName();
    	// Including the package name makes the path match this app's own external data directory.
    	dirFotosPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"Android"+File.separator+"data"+ File.separator+ packageName +File.separator+"pictures";
        
        //Mostrar un BANNER
        // Create an ad.
        AdView adView = (AdView) this.findViewById(R.id.adView);
	    	   
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
	    	   
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
          
        //Mostrar un INTERSTICIAL   
        // Create the interstitial.  
        interstitial = new InterstitialAd(this);  
        interstitial.setAdUnitId(AD_UNIT_ID);  
        
        // Create ad listener.  
        interstitial.setAdListener(new AdListener() {  
            @Override  
            public void onAdLoaded() {  
                    Log.d(LOG_TAG, "onAdLoaded");  
            }  
                
            @Override  
            public void onAdFailedToLoad(int errorCode) {  
                    String message = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));  
                    Log.d(LOG_TAG, message);  
            }  
        });  
        
    }	

    // Load an interstitial.  
    public void loadInterstitial() {  
            // Marks the request for child-directed treatment before building it.
            AdRequest interstitialRequest = new AdRequest.Builder()  
              .tagForChildDirectedTreatment(true)
              .build();
            interstitial.loadAd(interstitialRequest);  
    }  
        
    // Invoke displayInterstitial() when the interstitial ad should be displayed.  
    public void displayInterstitial() {  
            // show() is called only after the ad has finished loading. Otherwise the method just
            // logs and returns.
            if (interstitial.isLoaded()) {  
                    interstitial.show();  
            } else {  
                    Log.d("Clase MainMenu", "Interstitial ad was not ready to be shown.");  
            }  
    }  
        
    /**
     * Maps the four listed AdRequest error codes to text. Any other code yields an empty string.
     */
    private String getErrorReason(int errorCode) {  
        String errorReason = "";  
            switch(errorCode) {  
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:  
                    errorReason = "Internal error";  
                    break;  
                case AdRequest.ERROR_CODE_INVALID_REQUEST:  
                    errorReason = "Invalid request";  
                    break;  
                case AdRequest.ERROR_CODE_NETWORK_ERROR:  
                    errorReason = "Network Error";  
                    break;  
                case AdRequest.ERROR_CODE_NO_FILL:  
                    errorReason = "No fill";  
                    break;  
            }  
            return errorReason;  
    } 

    public void share_URL() throws IOException
    {
    	lanzarPantallaCompartir();
    }
    
    /**
     * Reads the saved state, then pauses or starts the shared player, swaps the icon and saves the
     * opposite value. Player, icon and preference therefore flip together.
     */
    public void control_volumen(ImageView v)
    {
    	SharedPreferences pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
        
        volumen_on = pref.getString("volumen", "on");
        
        if (volumen_on.equals("on"))
        {
    	   intro.pause();
    	   v.setImageResource(R.drawable.audio_volume_high);
    	   Editor editor = getSharedPreferences("datos", Context.MODE_PRIVATE).edit();   
       	   editor.putString("volumen", "off");
       	   editor.commit();
        }
           
        else 
        {
		   intro.start();
	 	   v.setImageResource(R.drawable.audio_volume_muted);
	 	   Editor editor = getSharedPreferences("datos", Context.MODE_PRIVATE).edit();   
    	   editor.putString("volumen", "on");
    	   editor.commit();
		}
    }
    
    
    /**
     * Tries the interstitial before closing. finish() runs whether or not the ad showed.
     */
    @Override
    public void onBackPressed() 
    {
    	displayInterstitial();
    	finish();
    } 
    
    @Override
    protected void onPause() 
    {
    	super.onPause();
    		
    	// Stop and release run on each pause, and onResume builds a new player. Any call to intro
    	// must therefore happen between onResume and onPause.
    	intro.stop();
		intro.release();
	       
    }
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    		
    	// Resets "volumen" from the settings checkbox (default true), so the next start follows
    	// the setting rather than the last mute toggle.
    	SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        
    	if (mPrefs.getBoolean("checkBoxMusic", true))
    	{
    	   Editor editor = getSharedPreferences("datos", Context.MODE_PRIVATE).edit();   
           editor.putString("volumen", "on");
           editor.commit();
    	}
    	else
    	{
    	   Editor editor = getSharedPreferences("datos", Context.MODE_PRIVATE).edit();   
           editor.putString("volumen", "off");
           editor.commit();
    	}
       
    }
     	
    /**
     * Creates a new looping player and starts it only when "volumen" is "on". With "off", the
     * player exists but stays idle until control_volumen starts it.
     */
    protected void onResume() {
        super.onResume();
        //musica intro
        intro=MediaPlayer.create(GoodPointActivity.this, R.raw.barquito_4);
        intro.setLooping(true);
          
    	SharedPreferences pref = getSharedPreferences("datos", Context.MODE_PRIVATE);        
        volumen_on = pref.getString("volumen", "on");
            
        if (volumen_on.equals("on"))
        {
           ((ImageView) this.findViewById(R.id.volumen_btn)).setImageResource(R.drawable.audio_volume_muted);
           intro.start();
        }
            
        // Requests a new interstitial on each resume, so one may be ready for back, exit or the
        // no-ads button.
        loadInterstitial();
     }
    
    /**
     * Removes every row from Usuarios but keeps the table, then closes the database.
     */
    public void gestionBBDD_D() 
    {	  
        UsuariosSQLiteHelper usdbh = 
            new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);
     
        SQLiteDatabase db = usdbh.getWritableDatabase(); 
        db.execSQL("DELETE FROM Usuarios");
        db.close();
    	  
    } 
    
    /**
     * Works only when external storage is mounted writable; a read-only or missing medium skips
     * all deletion. Only the entries listed directly in the folder are passed to delete.
     */
    public void borrarDirectorioDeSD (String ruta) 
	   {
		   
		   File carpeta = new File(ruta);
		   boolean sdDisponible = false;
		   boolean sdAccesoEscritura = false;
		
		   //Comprobamos el estado de la memoria externa
		   String estado = Environment.getExternalStorageState();
		
		   switch(estado){
		   case Environment.MEDIA_MOUNTED:
		      sdDisponible = true;
		      sdAccesoEscritura = true;
		   break;
		   case Environment.MEDIA_MOUNTED_READ_ONLY:
		      sdDisponible = true;
		      sdAccesoEscritura = false;
		   break;
		   default:
		      sdDisponible = false;
		      sdAccesoEscritura = false;
		   break;
		   }
		
		   if(sdDisponible && sdAccesoEscritura){
			 
	          if (carpeta.exists())
			   {
				   File[] ficheros = carpeta.listFiles();
				   // listFiles returns null when the path is not a directory or an I/O error
				   // occurs, so the loop is skipped in that case.
				   if (!(ficheros == null))
				   {
					   for (int x=0;x<ficheros.length;x++)
					   {	
						   ficheros[x].delete();			   
					   }
				   }

			   }  
       }     
	   } 
 
    public void pantalla_Borrar_Nombre() {

    	Intent intent_3 = new Intent(this, BorradorNombre.class);
		startActivity(intent_3);

	}
    
    /**
     * Picks the next screen from the users table. At least one row opens SelectorNombre; none
     * opens PetiNombre. The query groups by name, so duplicate names count once.
     */
    public void gestionBBDD_Check() 
    {	  
	  UsuariosSQLiteHelper usdbh = 
     	  new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);
 
	  SQLiteDatabase db = usdbh.getReadableDatabase(); 
 
	  if(db != null) 
      {
		 Cursor c = db.query("Usuarios", new String[] {"name"}, 
 				null, null, "name", null, "name");   
			
		 Integer contador = 0;
			
		 // moveToFirst returns false on an empty result, which sends the user to name entry.
		 if (c.moveToFirst()) 
		 {	
		 	// Recorremos el cursor, hasta el final
			do 
			{
			   // Leemos la columna por su indice
		       c.getString(c.getColumnIndex("name"));
		       contador++;
	        } while(c.moveToNext());
			
		 	// Cerramos el cursor y la base de datos
		 	c.close();
		 	db.close();
		 	lanzarPantallaElegir();
		 } 
		 else
		 {
			// Cerramos el cursor y la base de datos
			c.close();
			db.close();
			lanzarPantallaNombre();
	     }	
  	  }
    } 
	
	/**
	 * Passes the name to the final screen under the "NOMBRE" extra.
	 */
	public void lanzarPantallaFinal(String nombre) 
	{
	  Intent intent_1 = new Intent(this, GoodPointFinalActivity.class);
      intent_1.putExtra("NOMBRE", nombre);
	  startActivity(intent_1);
	}  

	public void lanzarPantallaNombre() 
	{
	  Intent intent_2 = new Intent(this, PetiNombre.class);
	  startActivity(intent_2);
	}
	
    public void lanzarPantallaElegir() 
	{
	  Intent intent_3 = new Intent(this, SelectorNombre.class);
	  startActivity(intent_3);
	}
    
    public void lanzarPantallaSettings() 
	{
	  Intent intent_3 = new Intent(this, Settings.class);
	  startActivity(intent_3);
	}
    
    public void lanzarPantallaCompartir() 
	{
	  Intent intent_4 = new Intent(this, Compartir.class);
	  startActivity(intent_4);
	}
	
	 /**
	  * Tries the store app's market: URI first. When no activity can handle it, falls back to the
	  * web URL from R.string.app_url with the id appended.
	  */
	 public void acceso_directo_GooglePlay(String id_app) throws IOException{
		   
		try
		    {
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+id_app)));
		    } 
		    catch (android.content.ActivityNotFoundException anfe) 
		    {
		    	startActivity(new Intent(Intent.ACTION_VIEW,
		                Uri.parse(getString(R.string.app_url)+id_app)));
		    }
	   }
	  
	   /**
	    * Uses the same fallback as acceso_directo_GooglePlay, but with a pub: search query in both
	    * URIs.
	    */
	   public void acceso_directo_GooglePlay_cyvelio(String PUBLISHER_ID) throws IOException{
			   
		try
		    {
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"+PUBLISHER_ID)));
		    } 
		    catch (android.content.ActivityNotFoundException anfe) 
		    {
		    	startActivity(new Intent(Intent.ACTION_VIEW,
		    		Uri.parse("http://play.google.com/store/apps/search?q=pub:"+PUBLISHER_ID)));
		    }
	   }
		   
	   /**
	    * Clears keep-screen-on so this screen can time out normally.
	    */
	   @SuppressLint("Wakelock")
		private void stopForceScreenOn() {
	        final Window window = getWindow();
	        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	   }    
	   
	    @Override
		public boolean onCreateOptionsMenu(Menu menu) 
		{
			
			menu.add(0, MNU_OPC1, 0, R.string.borrar_por_nombre).setIcon(R.drawable.ic_menu_delete);
			menu.add(0, MNU_OPC2, 0, R.string.borrar_todo).setIcon(R.drawable.ic_menu_delete);
			menu.add(0, MNU_OPC3, 0, R.string.salir).setIcon(R.drawable.exit);
					
			return true;
		}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{		
			switch(item.getItemId())
			{
			case MNU_OPC1:
				pantalla_Borrar_Nombre();
				return true;
		
			// Delete-all asks for confirmation first. Only the positive button wipes the table and
			// the photo folder; both buttons close the dialog.
			case MNU_OPC2:
				{	
					
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(R.string.tit_advertencia_2);
						builder.setMessage(R.string.advertencia_2)
						       .setCancelable(false)
						       .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
						        	   public void onClick(DialogInterface dialog, int id) {
						        		   
						        		   gestionBBDD_D();						        		   
						        		   borrarDirectorioDeSD(dirFotosPath);
						        		     
						        		   dialog.cancel();
						        		   Toast toast = Toast.makeText(GoodPointActivity.this, R.string.datos_borrados, Toast.LENGTH_SHORT);    		    
						        		   toast.show();			        		    
						        	}
						       })
						       .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
						        		public void onClick(DialogInterface dialog, int id) {
						        			
						        			dialog.cancel();	
						        	
							    }
						      });
						
						AlertDialog alert = builder.create();
						alert.show();
						// Returns true right after showing the dialog. The deletion happens later,
						// in the button callback.
						return true;
				    }	
				    			    
								
				}
			
			// Exit tries the interstitial, then finishes the activity.
			case MNU_OPC3:
				displayInterstitial();
				finish();
				return true;
			}
			//Resto de opciones: comportamiento por defecto
			return super.onOptionsItemSelected(item);
		} 
}
