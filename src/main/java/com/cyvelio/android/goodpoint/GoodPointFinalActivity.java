package com.cyvelio.android.goodpoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class GoodPointFinalActivity extends Activity implements GestureDetector.OnGestureListener {
	
	//////Variables de GoodPoint//////
	private GestureDetector gestureDetector;
	
	String nombre;
	Button imagen;
	
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private static final String LOG_TAG = "InterstitialSample";
	private InterstitialAd interstitial;
	
	// "context" servirá para el dialogo de las tareas
	final Context context = this;
	
	Integer tarea_1_id = 1;
	Integer tarea_2_id = 2;
	Integer tarea_3_id = 3;
	Integer tarea_4_id = 4;
	
	String tarea_1_texto;
	String tarea_2_texto;
	String tarea_3_texto;
	String tarea_4_texto;
		
	Calendar calendar;
	Date hoy;
	
	String año;
	String semana;
	
	File dirFotos;
	String dirFotosPath;	
	String nombre_foto;
	String tarea1_foto;
	String tarea2_foto;
	String tarea3_foto;
	String tarea4_foto;
	String fullPathFoto;
	String fullPathFotoTarea1;
	String fullPathFotoTarea2;
	String fullPathFotoTarea3;
	String fullPathFotoTarea4;
	
	// Menu
		private final static int MNU_OPC1=1;
		private final static int MNU_OPC2=2;
		private final static int MNU_OPC3=3;
	//	
	
	// Musica y sonidos
		public MediaPlayer intro;
		
		SoundPool sp;
		HashMap<Integer, Integer> soundPoolMap;
		static final private int S1=1;
		static final private int S2=2;
		static final private int S3=3;
		static final private int S4=4;
		
		String volumen_on;
	//
		
	boolean interstitial_displayed = false;
		
	boolean paso_por_stats = false;
	boolean paso_por_rewards = false;
	
	/**
	 * The same version is passed to every helper instance opening DBUsuarios.
	 */
	int DB_VERSION = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs =
		        PreferenceManager.getDefaultSharedPreferences(this);
		
		// Sound effects are on unless the "checkBoxEffects" preference is set to false.
		checkEffects = prefs.getBoolean("checkBoxEffects", true);
		
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// This clears the keep-screen-on flag added just above, so the screen is not kept on.
		stopForceScreenOn();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);	
				
		gestureDetector = new GestureDetector(this);
			
		inicializarsonidos();
		
		setContentView(R.layout.principal);
		
		Bundle bundle = this.getIntent().getExtras();
		// Recibe el dato de la actividad anterior con .getExtras - 
    	// en este caso hemos llamado nombre al dato enviado:
		nombre = bundle.getString("NOMBRE");
		TextView currentNombre = (TextView) findViewById(R.id.fondo1_nombre);
		currentNombre.setText(nombre);
		///Anima los 2 titulos del medio superior de la pantalla///
		findViewById(R.id.Deslizador).setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		TextView currentSemana = (TextView) findViewById(R.id.DeslizadorT);
		currentSemana.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		// Anima los botones de Stats y Rewards
		findViewById(R.id.Stats).setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		findViewById(R.id.Rewards).setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		// Anima el titulo de la izquierda superior de la pantalla
		findViewById(R.id.titulo1).setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		
		
		//CÓDIGO DE CÁLCULO DE LA FECHA DEL LUNES 
		calendar = Calendar.getInstance();
		// Setting DAY_OF_WEEK moves within the current week, which runs from Monday to Sunday in
		// every locale.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		Date sundayDesartir = calendar.getTime();
		SimpleDateFormat df_sundayDesartir = new SimpleDateFormat("dd'/'MM'/'yyyy");
		String sundayDesartirString = df_sundayDesartir.format(sundayDesartir);
		////
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		Date mondayDesartir = calendar.getTime();
		SimpleDateFormat df_mondayDesartir = new SimpleDateFormat("dd'/'MM'/'yyyy");
		String mondayDesartirString = df_mondayDesartir.format(mondayDesartir);
		
		// Obtención del año y la semana para la consulta
		SimpleDateFormat df_year = new SimpleDateFormat("yyyy");
		SimpleDateFormat df_woy = new SimpleDateFormat("w");
		// Year and week are taken from Monday's date (the year from Sunday's in week 1, below) and
		// used as string query arguments.
		// Every query and write for the shown week uses this pair.
		año = df_year.format(mondayDesartir);
		semana = df_woy.format(mondayDesartir);
		// Week 1 that starts in December belongs to the year of its Sunday.
		if (semana.equals("1")) año = df_year.format(sundayDesartir);
	
		// Estableciendo las fechas del lunes a domingo y el año-semana
		currentSemana.setText(mondayDesartirString + "     " +
							getResources().getString(R.string.semana) + " " + semana + 
						  "     " + sundayDesartirString);
		
		// Task texts must be loaded before they are shown and before any cell write, because
		// gestionBBDD_W copies them into each row.
		gestionBBDD_R_Tareas();
		TextView t1 = (TextView) findViewById(R.id.tarea1_text);
		t1.setText(tarea_1_texto);
		// Anima el texto de las tareas
		t1.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		TextView t2 = (TextView) findViewById(R.id.tarea2_text);
		t2.setText(tarea_2_texto);
		t2.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		TextView t3 = (TextView) findViewById(R.id.tarea3_text);
		t3.setText(tarea_3_texto);
		t3.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		TextView t4 = (TextView) findViewById(R.id.tarea4_text);
		t4.setText(tarea_4_texto);
		t4.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		
		//// Gestiona la BBDD al recibir el nombre y el año-semana
		gestionBBDD_R();
		
		//// Gestiona el botón de Stats
		gestionStats();

		//// Gestiona el botón de Rewards
		gestionRewards();
		
		//// Pone un "escuchador" a cada casilla a la espera de un OnLongClick \\\\
		for(int i=0; i<4; i++){
			// The counter is raised before building the id and lowered again afterwards. That
			// keeps the loop at 0..6 while the id uses 1..7, so i=0, j=0 gives "btn11" and i=3,
			// j=6 gives "btn47". All 28 buttons btn11..btn47 must exist, or findViewById returns
			// null and setOnLongClickListener throws.
			for(int j=0; j<7; j++){
				j++;
				String sj = j+"";
				String si = i+1+"";
				String celda = "btn"+si+sj;
				int resID = getResources().getIdentifier(celda,"id", getPackageName());
			    
			    Button casilla = (Button) findViewById(resID);
			    casilla.setOnLongClickListener(new View.OnLongClickListener() {
			        @Override
			        public boolean onLongClick(View v) {
			        	dialogo_areyousure(v);
			            return true;
			        }
			    });   
				j--;
			}
		}
		
		/// Foto
		String thisPackage = getApplicationContext().getPackageName();
		dirFotosPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "Android" + File.separator + "data"
			+ File.separator + thisPackage + File.separator + "pictures";
		// File names derive from nombre. For nombre "abc" they are "abcpic.png" for the child and
		// "abc_task1pic.png" through "abc_task4pic.png" for the tasks.
		nombre_foto = nombre+"pic";
		tarea1_foto = nombre+"_task1pic";
		tarea2_foto = nombre+"_task2pic";
		tarea3_foto = nombre+"_task3pic";
		tarea4_foto = nombre+"_task4pic";
		fullPathFoto = dirFotosPath + File.separator + nombre_foto + ".png";
		fullPathFotoTarea1 = dirFotosPath + File.separator + tarea1_foto + ".png";
		fullPathFotoTarea2 = dirFotosPath + File.separator + tarea2_foto + ".png";
		fullPathFotoTarea3 = dirFotosPath + File.separator + tarea3_foto + ".png";
		fullPathFotoTarea4 = dirFotosPath + File.separator + tarea4_foto + ".png";
		
		// The second argument is the id prefix. "kid" maps to kid_foto, and "tarea1" maps to
		// tarea1_foto and tarea1_text.
		this.cogerFotoDeSD(fullPathFoto, "kid");
		this.cogerFotoDeSD(fullPathFotoTarea1,"tarea1");
		this.cogerFotoDeSD(fullPathFotoTarea2,"tarea2");
		this.cogerFotoDeSD(fullPathFotoTarea3,"tarea3");
		this.cogerFotoDeSD(fullPathFotoTarea4,"tarea4");	
								
		AdView adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
	 //////////////////////////// Publicidad II ///////////////////////// 
	    
		// Create the interstitial
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId(AD_UNIT_ID);

	    // Create ad listener
	    interstitial.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	            Log.d(LOG_TAG, "onAdLoaded");
	        }
	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	            Log.d(LOG_TAG, String.format("onAdFailedToLoad (%s)",
	            		getErrorReason(errorCode)));
	        }
	    });	
	}
	
	public void loadInterstitial() {
	    // Load an interstitial.
	    AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
	    interstitial.loadAd(adRequest);
	}

	public void displayInterstitial() {
	    // Show the interstitial if it's loaded.
	    if (interstitial.isLoaded()) {
	        interstitial.show();
	    } else {
	        Log.d("Clase MainMenu", "Interstitial ad was not ready to be shown.");
	    }
	}
	///////////////////////////////////////////////
	
	@Override
	protected void onPause(){
		super.onPause();
		
			// intro is created anew in every onResume and released here. It is only usable between
			// onResume and onPause.
			intro.stop();
			intro.release();
		
		// The interstitial is shown at most once per activity instance. Leaving for Stats or
		// Rewards sets a flag that skips it, and onResume clears those flags.
		if (!interstitial_displayed && !paso_por_stats && !paso_por_rewards) {
		    displayInterstitial();
		    interstitial_displayed = true;
		}
		
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Neither the cup's delayed popup nor the loaded sounds outlive the screen.
		if (mHandlerCup != null) mHandlerCup.removeCallbacks(mLaunchTaskCup);
		sp.release();
	}

	@Override
	protected void onResume(){
		super.onResume();
		
        // sonido de barcos
		intro = MediaPlayer.create(this, R.raw.barquito_4);
        intro.setLooping(true);
        
        // Recuperar datos
  		SharedPreferences datosRecuperados = getSharedPreferences("datos", Context.MODE_PRIVATE);
  		// The volume switch lives in the "datos" preferences with a default of "on". The effects
  		// switch at onCreate comes from the default preferences instead.
  		volumen_on = datosRecuperados.getString("volumen", "on");
  		
      	if (volumen_on.equals("on")) {
      		intro.start();
      	}
      	
        // PUBLICIDAD
        loadInterstitial();
        
        paso_por_stats = false;
        paso_por_rewards = false;
		
	}

	public void popupFoto(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popupfoto);
        dialog.setTitle(nombre);
        dialog.setCancelable(true);
        Bitmap map = null;
        
        // A view id not listed here leaves map null, so the popup shows no image.
        if (view.getId() == R.id.kid_foto){
        	map = devuelveFotoDeSD(fullPathFoto);
        	if (map == null){
        		map = BitmapFactory.decodeResource((getResources()), R.drawable.foto_kid_gris_2);}
        }
        else if (view.getId() == R.id.tarea1_foto){
        	map = devuelveFotoDeSD(fullPathFotoTarea1);
        	if (map == null){
        		map = BitmapFactory.decodeResource((getResources()), R.drawable.foto_kid_gris_2);}
        }
        else if (view.getId() == R.id.tarea2_foto){
        	map = devuelveFotoDeSD(fullPathFotoTarea2);
        	if (map == null){
        		map = BitmapFactory.decodeResource((getResources()), R.drawable.foto_kid_gris_2);}
        }
        else if (view.getId() == R.id.tarea3_foto){
        	map = devuelveFotoDeSD(fullPathFotoTarea3);
        	if (map == null){
        		map = BitmapFactory.decodeResource((getResources()), R.drawable.foto_kid_gris_2);}
        }
        else if (view.getId() == R.id.tarea4_foto){
        	map = devuelveFotoDeSD(fullPathFotoTarea4);
        	if (map == null){
        		map = BitmapFactory.decodeResource((getResources()), R.drawable.foto_kid_gris_2);}
        }
        
        	Bitmap foto_kid = map;
        	ImageView currentKidFoto = (ImageView) dialog.findViewById(R.id.foto_child);
        	currentKidFoto.setImageBitmap(foto_kid);
            currentKidFoto.setOnClickListener(new View.OnClickListener() {
        		@Override    
        		public void onClick(View v) {
        				dialog.cancel();
        			}
        		});                   
            dialog.show();
	}

	// metodo que le llega una cadena con el nombre completo del archivo
	// devuelve el bitmap con la imagen o devuelve null si no encontró el archivo
	public Bitmap devuelveFotoDeSD(String nombreYpath){
		// Returns null when storage is neither mounted nor mounted read-only, or when the file is
		// absent. BitmapFactory.decodeFile also returns null for a file it cannot decode. Callers
		// substitute a drawable when null is returned.
		File dirFotos = new File(nombreYpath);
	    String state = Environment.getExternalStorageState();
	    boolean mExternalStorageAvailable = false;

	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        mExternalStorageAvailable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        mExternalStorageAvailable = true;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
	        mExternalStorageAvailable = false;
	    }

	    // Read-only media still counts as available, because this method only reads.
	    if (mExternalStorageAvailable && dirFotos.exists()) {
	        // El foto y el path existen desde la tarjeta SD
	        // lo leemos y lo importamos como el source al image
	        // devolvemos el bitmap con el foto
	        Bitmap fotoNueva = BitmapFactory.decodeFile(dirFotos.getAbsolutePath());
	        return fotoNueva;
	    } else {
	    	return null;
	    }
	}
	
	// metodo que le llega una cadena con el nombre completo del archivo
	// el id de Image View que quieres asignar el nuevo archivoFoto
	public void cogerFotoDeSD(String nombreYpath, String ID){
		File dirFotos = new File(nombreYpath);
	    String state = Environment.getExternalStorageState();
	    boolean mExternalStorageAvailable = false;

	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        mExternalStorageAvailable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        mExternalStorageAvailable = true;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
	        mExternalStorageAvailable = false;
	    }

	    // When the photo exists, it replaces the image of the ID+"_foto" view.
	    if (mExternalStorageAvailable == true && dirFotos.exists()) {
	        // El foto y el path existen desde la tarjeta SD
	        // lo leemos y lo importamos como el source al image
	        Bitmap fotoNueva = BitmapFactory.decodeFile(dirFotos.getAbsolutePath());
	        
	        int resID = getResources().getIdentifier(ID+"_foto", "id", getPackageName());
			// Cargamos el bitmap en el image view
			ImageView foto_imagen = (ImageView) findViewById(resID);
			foto_imagen.setImageBitmap(fotoNueva);
			         
		} else {
		      
			// si NO existe la foto se establecen los ImageView y TextViews correspondientes
			if(!ID.equals("kid")){
				//// Foto
				int resID_foto = getResources().getIdentifier(ID+"_foto", "id", getPackageName());
				final ImageView foto = (ImageView) findViewById(resID_foto);
				foto.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
				//// Texto
				int resID_texto = getResources().getIdentifier(ID+"_text", "id", getPackageName());
				TextView texto = (TextView) findViewById(resID_texto);
				TableRow.LayoutParams lpt = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 4.0f);
				// Margins scale with screen density. At density 2.0, ipl is 4 px and ipb is 8 px.
				int ipl = (int) (2*this.context.getResources().getDisplayMetrics().density); 
				int ipb = (int) (4*this.context.getResources().getDisplayMetrics().density);
				lpt.setMargins(ipl, ipl, 0, ipb);
				texto.setLayoutParams(lpt);
			}
		}
	}
	
	// MEDALLAS & COPAS
	public void mostrar_medalla (String casilla, int tambien_copa){
		
		String t = "VACIO";
		// The cell tag must start with a digit 1..4 naming the task. For example, "35" gives task
		// 3. An empty or non-numeric tag throws here.
		Integer tid = Integer.parseInt((casilla.substring(0,1)));
		
		// A task id outside 1..4 leaves t as "VACIO".
		switch(tid){
		
		case 1:
			t = tarea_1_texto;
			break;
		case 2:
			t = tarea_2_texto;
			break;
		case 3:
			t = tarea_3_texto;
			break;
		case 4:
			t = tarea_4_texto;
			break;	
		}
				
		///////////////////////////////////////////////
		final Dialog dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.popupmedal);
	    dialog.setTitle(nombre);
	    dialog.setCancelable(true);
	    Bitmap map1 = null;
	    Bitmap map2 = null;
	    map1 = devuelveFotoDeSD(fullPathFoto);
	    if (map1 == null){ map1 = BitmapFactory.decodeResource((getResources()), R.drawable.foto_kid_gris_2);}
	    // The task image falls back to imagen_default, while the child image falls back to
	    // foto_kid_gris_2. A task id outside 1..4 leaves map2 null, so the view shows no image.
	    if (tid==1){ map2 = devuelveFotoDeSD(fullPathFotoTarea1);
			if (map2 == null){ map2 = BitmapFactory.decodeResource((getResources()), R.drawable.imagen_default);}}
	    else if (tid==2){ map2 = devuelveFotoDeSD(fullPathFotoTarea2);
		 	if (map2 == null){ map2 = BitmapFactory.decodeResource((getResources()), R.drawable.imagen_default);}}
	    else if (tid==3){ map2 = devuelveFotoDeSD(fullPathFotoTarea3);
			if (map2 == null){ map2 = BitmapFactory.decodeResource((getResources()), R.drawable.imagen_default);}}
	    else if (tid==4){ map2 = devuelveFotoDeSD(fullPathFotoTarea4);
			if (map2 == null){ map2 = BitmapFactory.decodeResource((getResources()), R.drawable.imagen_default);}}
	    
	    Bitmap kid_f = map1;
	    Bitmap task_f = map2;
	    ImageView kidf = (ImageView) dialog.findViewById(R.id.foto_child);
	    ImageView taskf = (ImageView) dialog.findViewById(R.id.foto_task);
		kidf.setImageBitmap(kid_f);
	    taskf.setImageBitmap(task_f);
	    
	    ((TextView) dialog.findViewById(R.id.nombre)).setText(nombre);
	    ((TextView) dialog.findViewById(R.id.tarea_text)).setText(t);
	    
	    ImageView medalla = (ImageView) dialog.findViewById(R.id.foto_prize);
	    medalla.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
	     
	    // copa_shown is shared by the delayed task and the tap handler. The cup popup and its
	    // sound then run once, whichever fires first. tambien_copa is 1 only when a new cup was
	    // earned.
	    copa_shown = false;
	    
	    // A new handler and task are created for each medal popup.
	    mHandlerCup = new Handler();
	    mLaunchTaskCup = new Runnable() {
           public void run() {
        	   if (tambien_copa == 1 && copa_shown == false){
	   		    	if (checkEffects == true){
	   					suena(S4);}
	   				mostrar_copa(casilla);
	   				copa_shown = true;
	   		    }
			}
        };
        // After 2500 ms the cup is shown even if the medal popup is still open.
        mHandlerCup.postDelayed(mLaunchTaskCup, 2500);
			  
		LinearLayout popup = (LinearLayout) dialog.findViewById(R.id.popupmedal);
        popup.setOnClickListener(new View.OnClickListener() {
    		@Override    
    		public void onClick(View v) {
    				dialog.cancel();
    				// Tapping closes the medal and shows the cup at once. The delayed task later
    				// finds copa_shown set and does nothing.
    				if (tambien_copa == 1 && copa_shown == false){
    		    	if (checkEffects == true){
    		    		suena(S4);}
    				mostrar_copa(casilla);
    				copa_shown = true;
    		    	}
    			}
    		});                   
        dialog.show();
	}
	
	public void mostrar_copa (String casilla){
			
			String t = "VACIO";
			Integer tid = Integer.parseInt((casilla.substring(0,1)));
			
			switch(tid){
			
			case 1:
				t = tarea_1_texto;
				break;
			case 2:
				t = tarea_2_texto;
				break;
			case 3:
				t = tarea_3_texto;
				break;
			case 4:
				t = tarea_4_texto;
				break;	
			}
					
			///////////////////////////////////////////////
			final Dialog dialog = new Dialog(this);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setContentView(R.layout.popupcup);
		    dialog.setTitle(nombre);
		    dialog.setCancelable(true);
		    Bitmap map1 = null;
		    Bitmap map2 = null;
		    map1 = devuelveFotoDeSD(fullPathFoto);
		    if (map1 == null){ map1 = BitmapFactory.decodeResource((getResources()), R.drawable.foto_kid_gris_2);}
		    if (tid==1){ map2 = devuelveFotoDeSD(fullPathFotoTarea1);
				if (map2 == null){ map2 = BitmapFactory.decodeResource((getResources()), R.drawable.imagen_default);}}
		    else if (tid==2){ map2 = devuelveFotoDeSD(fullPathFotoTarea2);
			 	if (map2 == null){ map2 = BitmapFactory.decodeResource((getResources()), R.drawable.imagen_default);}}
		    else if (tid==3){ map2 = devuelveFotoDeSD(fullPathFotoTarea3);
				if (map2 == null){ map2 = BitmapFactory.decodeResource((getResources()), R.drawable.imagen_default);}}
		    else if (tid==4){ map2 = devuelveFotoDeSD(fullPathFotoTarea4);
				if (map2 == null){ map2 = BitmapFactory.decodeResource((getResources()), R.drawable.imagen_default);}}
		    
		    Bitmap kid_f = map1;
		    Bitmap task_f = map2;
		    ImageView kidf = (ImageView) dialog.findViewById(R.id.foto_child);
		    ImageView taskf = (ImageView) dialog.findViewById(R.id.foto_task);
			kidf.setImageBitmap(kid_f);
		    taskf.setImageBitmap(task_f);
		    
		    ((TextView) dialog.findViewById(R.id.nombre)).setText(nombre);
		    ((TextView) dialog.findViewById(R.id.tarea_text)).setText(t);
		    
		    ImageView medalla = (ImageView) dialog.findViewById(R.id.foto_prize);
		    medalla.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		    
		    LinearLayout popup = (LinearLayout) dialog.findViewById(R.id.popupcup);
	        popup.setOnClickListener(new View.OnClickListener() {
	    		@Override    
	    		public void onClick(View v) {
	    				dialog.cancel();
	    			}
	    		});                   
	        dialog.show();
	}

	/////// DIALOGO PARA "BORRAR LA CELDA" POR LARGO (LONG CLICK)\\\\\\\
	public void dialogo_areyousure(View celdalongpressed){
		
		// The tag must be the two-digit cell code, task then day, such as "35".
		final String celdalongpressed_str = celdalongpressed.getTag().toString();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tit_advertencia_3);
        // The dialog cannot be dismissed with Back, so only Continue or Cancel closes it.
        builder.setMessage(R.string.advertencia_3)
               .setCancelable(false)
               .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   //// Se pone el fondo de la celda por defecto y se borran los posibles registros
                	   celdalongpressed.setBackgroundResource(android.R.drawable.btn_default);
                	   animate(celdalongpressed,4);
                	   gestionBBDD_W(celdalongpressed_str,4);
                       dialog.cancel();
                   }
               })
               .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               });
        builder.create().show(); 
    }
	
	///////////////////////////////////////////////
	public void gestionBBDD_D() {
        // This deletes every row in Usuarios for all names, not just the current one, then closes
        // this screen.
        UsuariosSQLiteHelper usdbh = 
        	new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        db.execSQL("DELETE FROM Usuarios");
        db.close();
        finish();
	}
	///////
	///////
	public void borrarDirectorioDeSD(String pathDirectorioDeSD) {
		File path = new File(pathDirectorioDeSD);
		
	    String state = Environment.getExternalStorageState();
	    boolean mExternalStorageAvailable = false;

	    // Deletion only runs on writable media, so read-only media is left untouched.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        mExternalStorageAvailable = true;
	    } else {
	        // Solo se borra si se puede escribir en la tarjeta SD
	        mExternalStorageAvailable = false;
	    }

	    if ((mExternalStorageAvailable == true) && (path.exists() == true)) {
	        // El directorio existe en la tarjeta SD
	        // lo borramos
	        File[] ficheros = path.listFiles();
	        if (ficheros != null) {
	            for (int x=0;x<ficheros.length;x++){
	                ficheros[x].delete();
	        	}        
	        }
	    }
	}
	///////
	///////
	public void pantalla_Borrar_Nombre (){
		//Forzamos la segunda actividad y cuando volvamos a la principal, procesamos el resultado.
		Intent i  = new Intent(GoodPointFinalActivity.this, BorradorNombre.class);
		startActivityForResult(i, 1);
	}
	///////
	
	@Override    	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Request 1 is the name-deletion screen. Cancelling it closes this screen too. Requests 2
		// and 3 are Stats and Rewards.
		if(requestCode==1){
    	   if(resultCode==RESULT_OK) {  
        	   String result = data.getStringExtra("result");
           }
           if(resultCode==RESULT_CANCELED) {    
        	   finish();
           }
       }
       if(requestCode==2){
    	   if(resultCode==RESULT_OK) {  
        	   String result = data.getStringExtra("result");
           }
       }
       if(requestCode==3){
    	   if(resultCode==RESULT_OK) {  
        	   String result = data.getStringExtra("result");
           }
       }
    }
	
	public void gestionStats(){
		findViewById(R.id.Stats).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This flag set before leaving suppresses the interstitial in onPause.
				paso_por_stats = true;
				Intent pedirstats = new Intent(GoodPointFinalActivity.this,StatsFinal.class);
				pedirstats.putExtra("NOMBRE",nombre);
				startActivityForResult(pedirstats, 2);
			}
		});
	}
	
	public void gestionRewards(){
		findViewById(R.id.Rewards).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				paso_por_rewards = true;
				Intent pedirRewards = new Intent(GoodPointFinalActivity.this, RewardsFinal.class);
				pedirRewards.putExtra("NOMBRE",nombre);
				startActivityForResult(pedirRewards, 3);
			}
		});
	}
	
	
	public void gestionBBDD_R_Tareas(){
        UsuariosSQLiteHelper usdbh = 
        	new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);
        SQLiteDatabase db = usdbh.getReadableDatabase();
        
        String[] campos_tareaid_tareatexto = new String[] {"task_text","task_id"};
        String[] args = new String[] {nombre};
        
    	Integer rst_tid=0;
        String rst_ttxt;
        // Rows are grouped and ordered by task_id, so each task id 1..4 yields one text. Other ids
        // are ignored. With no rows the four texts stay null.
        Cursor c = db.query("Usuarios", campos_tareaid_tareatexto, "name=?", args, "task_id", null, "task_id");
        if (c.moveToFirst()) {
               do {
            	// Recupera el texto de cada tarea
                 rst_ttxt = c.getString(c.getColumnIndex("task_text"));
                 rst_tid = c.getInt(c.getColumnIndex("task_id"));

      			switch(rst_tid){
        			
        			case 1:
        				tarea_1_texto = rst_ttxt;
        				break;
        			case 2:
        				tarea_2_texto = rst_ttxt;
        				break;
        			case 3:
        				tarea_3_texto = rst_ttxt;
        				break;
        			case 4:
        				tarea_4_texto = rst_ttxt;
        				break;
        		}
      			rst_tid++; 
               } while(c.moveToNext());
        } 
        else
            Toast.makeText(this, "OOPS!! WHAT HAPPENED??",Toast.LENGTH_SHORT).show();
        c.close();
        db.close();
	}	
	
	public void gestionBBDD_R (){
        UsuariosSQLiteHelper usdbh = 
        	new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);
        SQLiteDatabase db = usdbh.getReadableDatabase();
        
        // Definimos el array de String que nos servirá de condición para la query
        String[] campos = new String[] {"name", "task_text", "task_id",
        		"year", "week", "cell", "value"};
        String[] args = new String[] {nombre, año, semana};
        
        // Definimos también variables donde asignaremos el valor buscado para pintar las casillas       
        String rst_name;
        String rst_ttxt;
        Integer rst_tid;
        Integer rst_year;
        Integer rst_week;
        Integer rst_cell;
        Integer rst_value;
        
               
        //Recuperamos los campos de Usuarios en un Cursor
        Cursor c = db.query("Usuarios", campos, "name=? AND year=? AND week=?", args, null, null, null);
        // The buttons are reused for every week. They are blanked first so colours from the
        // previously shown week do not remain when the new week has fewer rows.
        if (c.moveToFirst()) {
               //Recorremos el cursor hasta que no haya más registros
        	   ///////////////////////
        	   // PRIMERO ES NECESARIO BLANQUEAR LAS CASILLAS Y DESPUES YA
        	   // SE PONEN LOS VALORES RECUPERADOS, SI HAY ALGUNO
        	   for(int i=1; i<=4; i++){
        		for(int j=1; j<=7; j++){
        			// Creamos y localizamos el Botón
        			String resID_row = "btn"+i;
                    String resID_column = j+"";
        			String cell = resID_row+resID_column;
        		    int resID = getResources().getIdentifier(cell,"id", getPackageName());
        		    
        		    //Recupera el Botón
        		    imagen = (Button) findViewById(resID);
        		    //Modifica el fondo de la celda
            	    imagen.setBackgroundResource(android.R.drawable.btn_default);
            	}
            }
        	/////////////////////////
        	Integer dumpInteger = 0;
            do {
            // Recuperamos los valores del registro
                 rst_name = c.getString(c.getColumnIndex("name"));
                 rst_ttxt = c.getString(c.getColumnIndex("task_text"));
                 rst_tid = c.getInt(c.getColumnIndex("task_id"));
                 rst_year = c.getInt(c.getColumnIndex("year"));
                 rst_week = c.getInt(c.getColumnIndex("week"));
                 rst_cell = c.getInt(c.getColumnIndex("cell"));
                 rst_value = c.getInt(c.getColumnIndex("value"));
                 
                 dumpInteger ++;
                 
                 // Los registros sin celda no se pintan
                 if (rst_cell != 0) {
	                 // cell holds the same two digits that follow "btn" in the button id, task
	                 // first and day second. For example, cell 35 paints "btn35". Rows whose cell
	                 // is NULL read back as 0 from getInt and are skipped.
	                 String resID_row = "btn"+rst_cell.toString();
	                 
	                 //Recupera el botón según el registro
	            	 int resID = getResources().getIdentifier(resID_row,"id", getPackageName());
	                 imagen = (Button) findViewById(resID);
	                 
	                 // A continuación fijamos el color de fondo con el recurso del color del valor.
	                 switch (rst_value) {
	                     case 0: // rst_value = 0 : dejar el color por defecto
	                  	   imagen.setBackgroundResource(android.R.drawable.btn_default);
	                         break;
	                     case 1:
	                  	   imagen.setBackgroundResource(R.drawable.verde_mini);
	                         break;
	                     case 2:
	                  	   imagen.setBackgroundResource(R.drawable.amarillo_mini);
	                         break;
	                     case 3:
	                  	   imagen.setBackgroundResource(R.drawable.rojo_mini);
	                         break;
	                 }
                 }
            } while(c.moveToNext());
        } 
        else{
            ///////////////////////
        	for(int i=1; i<=4; i++){
        		for(int j=1; j<=7; j++){
        			// Creamos y localizamos el Botón
        			String resID_row = "btn"+i;
                    String resID_column = j+"";
        			String cell = resID_row+resID_column;
        		    int resID = getResources().getIdentifier(cell,"id", getPackageName());
        		    
        		    //Recupera el Botón
        		    imagen = (Button) findViewById(resID);
        		    //Modifica el fondo de la celda
            	    imagen.setBackgroundResource(android.R.drawable.btn_default);
            	}
            }
        	/////////////////////////
        }
        c.close();
        db.close();
	}
	
	public void celdaPulsada (View celda){
		
		// The tag is the two-digit cell code, and its first digit is the task id.
		final String casilla = celda.getTag().toString();
		//Creamos el dialogo para interaccionar con el usuario y
		//obtener la información de la evaluación de la tarea de hoy
		final Dialog dialog = new Dialog(context,R.style.myBackgroundStyle);
		dialog.setContentView(R.layout.dialogo_eval);
		dialog.setTitle(R.string.eval_tit);
		//Forzamos para que los tres botones del interior (OK,Reg,KO) del dialog recojan su acción correspondiente
		Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
		Button dialogButtonReg = (Button) dialog.findViewById(R.id.dialogButtonReg);
		Button dialogButtonKO = (Button) dialog.findViewById(R.id.dialogButtonKO);
		//Acciones en función de lo que elija el usuario (OK, Reg o KO)
			//OK <- Del color del objeto pinchado y se llama a BBDD para gestionar el borrado y la inserción
		dialogButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				celda.setBackgroundResource(R.drawable.verde_mini);
    			animate(celda,1);
    			if (checkEffects == true){
    			suena(S1);}
            	// The row must be written before veamos_si_hay_Premio counts green rows. Otherwise
            	// the seventh green day would not be counted. A day that was green already earns
            	// nothing again.
            	SQLiteDatabase db = new UsuariosSQLiteHelper(context, "DBUsuarios", null, DB_VERSION).getReadableDatabase();
            	boolean eraVerde = DatabaseUtils.queryNumEntries(db, "Usuarios", "name=? AND year=? AND week=? AND cell=? AND value=1",
            			new String[] {nombre, año, semana, casilla}) > 0;
            	db.close();
            	gestionBBDD_W(casilla,1); //Bien
            	if (!eraVerde) veamos_si_hay_Premio(casilla);
			}
		});	
			//Reg <- Del color del objeto pinchado y se llama a BBDD para gestionar el borrado y la inserción
		dialogButtonReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				celda.setBackgroundResource(R.drawable.amarillo_mini);
				animate(celda,2);
				if (checkEffects == true){
    			suena(S2);}
            	gestionBBDD_W(casilla,2); //Regular
			}
		}); 
			//KO <- Del color del objeto pinchado y se llama a BBDD para gestionar el borrado y la inserción
		dialogButtonKO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				celda.setBackgroundResource(R.drawable.rojo_mini);
				animate(celda,3);
    			if (checkEffects == true){
    			suena(S3);}
            	gestionBBDD_W(casilla,3); //Mal
			}
		});
		dialog.show();
	}
	
	public void inicializarsonidos () {
		int pools = 2;
		int audioStreamType = AudioManager.STREAM_MUSIC;
		
		// On API 21 and above the pool is built from audio attributes with up to 10 streams. Older
		// versions use the constructor with 2 streams.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
		final AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage( AudioAttributes.USAGE_MEDIA ).setContentType( AudioAttributes.CONTENT_TYPE_SONIFICATION ).build();
		final SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
		sp = soundPoolBuilder.setMaxStreams(10).setAudioAttributes( audioAttrib ).build();
		
		// Create a Map to hold references to sounds
        soundPoolMap = new HashMap<Integer, Integer>();
        // Hard-code the sounds
        soundPoolMap.put(S1, sp.load(this, R.raw.bien, 1));
        soundPoolMap.put(S2, sp.load(this, R.raw.regular, 1));
        soundPoolMap.put(S3, sp.load(this, R.raw.mal, 1));
        soundPoolMap.put(S4, sp.load(this, R.raw.tada, 1));
		}
		else { // Lower than Lollipop
		sp = new SoundPool(pools, audioStreamType, 100 );

        // Create a Map to hold references to sounds
        soundPoolMap = new HashMap<Integer, Integer>();
        // Hard-code the sounds
        soundPoolMap.put(S1, sp.load(this, R.raw.bien, 1));
        soundPoolMap.put(S2, sp.load(this, R.raw.regular, 1));
        soundPoolMap.put(S3, sp.load(this, R.raw.mal, 1));
        soundPoolMap.put(S4, sp.load(this, R.raw.tada, 1));
		}
	}
	
	/**
	 * S1..S4 are good, regular, bad and prize. Any other value plays nothing.
	 */
	public void suena (Integer YoQuieroSonar){
		
        // The sound id comes from soundPoolMap, so inicializarsonidos must have run first.
        switch(YoQuieroSonar) {
        
        case S1:
            sp.play(soundPoolMap.get(S1), 1.0f, 1.0f, 0, 0, 1.0f);
            break;
            
        case S2:
            sp.play(soundPoolMap.get(S2), 1.0f, 1.0f, 0, 0, 1.0f);
            break;
            
        case S3:
            sp.play(soundPoolMap.get(S3), 1.0f, 1.0f, 0, 0, 1.0f);
            break;
            
        case S4:
            sp.play(soundPoolMap.get(S4), 1.0f, 1.0f, 0, 0, 1.0f);
            break;
            }
		
	}
	
	// Para animar los botones (celdas)
	public void animate(View vista, Integer animacion){
		
		// Codes 1..4 match the cell values. Any other code leaves the view's animation unchanged.
		switch(animacion){
			
		case 1:
			vista.setAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			break;
		case 2:
			vista.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom));
			break;
		case 3:
			vista.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
			break;
		case 4:
			vista.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade));
			break;
		}
	} 
			
			/////////////////////////////////////////////////

	// RECIBE LA CASILLA A INSERTAR, EDITAR, O BORRAR
	public void gestionBBDD_W (String casilla, Integer valor){
		
		String t = "VACIO";
		// The first digit of the cell code chooses the task text stored with the row.
		Integer tid = Integer.parseInt((casilla.substring(0,1)));
		
		switch(tid){
		
		case 1:
			t = tarea_1_texto;
			break;
		case 2:
			t = tarea_2_texto;
			break;
		case 3:
			t = tarea_3_texto;
			break;
		case 4:
			t = tarea_4_texto;
			break;	
		}
	
        UsuariosSQLiteHelper usdbh = 
	            new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);

	        SQLiteDatabase db = usdbh.getWritableDatabase();
	        
	    //Si hemos abierto correctamente la base de datos
	    if(db != null){
	    	
	    	//Primero de todo, garantizamos el acceso solo a un usuario/semana - una única celda para un día
		    //Por tanto vamos a borrar el usuario de esa celda. A continuación se vuelve a añadir al usuario.
		    db.delete("Usuarios", "name=? AND year=? AND week=? AND cell=?", new String[] {nombre, año, semana, casilla});
    	
            //Solo insertaremos registros con evaluación en las celdas. Las "día sin evaluación" se borran
	        if(valor!=4){
	            //Creamos el registro para insertar con los valores pasados como argumento
	            ContentValues nuevoRegistro = new ContentValues();
	            nuevoRegistro.put("name", nombre);
	            // The task text is copied into every evaluation row at the moment it is written.
	            nuevoRegistro.put("task_text", t);
	            nuevoRegistro.put("task_id", tid);
	            nuevoRegistro.put("year", año);
	            nuevoRegistro.put("week", semana);
	            nuevoRegistro.put("cell", casilla);
	            nuevoRegistro.put("value", valor);
			        
			    //Insertamos el registro
			    db.insert("Usuarios", null, nuevoRegistro);
	        }
	        
	        //Cerramos la base de datos
		    db.close();
	    }
	}
	///Le llega la casilla y el número de medallas y copas a guardar
	public void gestionBBDD_W_Rewards (String casilla, int medallas, int tazas){
		
		String t = "VACIO";
		Integer tid = Integer.parseInt((casilla.substring(0,1)));
		
		switch(tid){
		
		case 1:
			t = tarea_1_texto;
			break;
		case 2:
			t = tarea_2_texto;
			break;
		case 3:
			t = tarea_3_texto;
			break;
		case 4:
			t = tarea_4_texto;
			break;	
		}
	
        UsuariosSQLiteHelper usdbh = 
	            new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);

	        SQLiteDatabase db = usdbh.getWritableDatabase();
	        
	    //Si hemos abierto correctamente la base de datos
	    if(db != null){
	    	
	    	// Reward rows are the ones with a NULL year. Deleting before inserting keeps at most
	    	// one reward row per name and task.
	    	db.execSQL("DELETE FROM Usuarios WHERE name=? AND task_id=? AND year IS NULL",
	    			new Object[] {nombre, tid.toString()});
	        //Creamos el registro para insertar con los valores pasados como argumento
	        ContentValues nuevoRegistro = new ContentValues();
	        nuevoRegistro.put("name", nombre);
	        nuevoRegistro.put("task_text", t);
	        nuevoRegistro.put("task_id", tid);
	        nuevoRegistro.put("cups", tazas);
	        nuevoRegistro.put("medals", medallas);
			        
			//Insertamos el registro
			db.insert("Usuarios", null, nuevoRegistro);
			        
			//Cerramos la base de datos
			db.close();
	    }
	}
	
	/**
	 * Returns {medals, cups} for this task. With several reward rows the last one read wins. With
	 * none, both values are 0.
	 */
	public int[] gestionBBDD_R_Rewards(String casilla){
		
        Integer tid = Integer.parseInt((casilla.substring(0,1)));

        int medallas = 0;
        int tazas = 0;

        UsuariosSQLiteHelper usdbh = 
	            new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);

	     SQLiteDatabase db = usdbh.getReadableDatabase();
	        
	     // Los registros de premios no tienen año-semana
	     String[] args = new String[] {nombre, tid.toString()};
	     String query = "SELECT medals,cups FROM Usuarios WHERE name = ? AND task_id = ? AND year IS NULL";
	     Cursor c = db.rawQuery(query, args);
	     
	     if (c.moveToFirst()) {
	         do {
	        	 medallas = c.getInt(c.getColumnIndex("medals"));
	        	 tazas = c.getInt(c.getColumnIndex("cups"));
	         } while(c.moveToNext());
	     } 
	     else{
	         Toast.makeText(this, "OOPS!! WHAT HAPPENED??",Toast.LENGTH_SHORT).show();}
	     c.close();
	     db.close();
	     
	     int[] medal_cup = new int[] {medallas,tazas};
	     
	     return medal_cup;
	}
	
	// Si la tarea tiene los 7 días en verde esta semana, se da medalla (y copa cada 3 medallas)
	public void veamos_si_hay_Premio (String casilla){
		
		Integer tid = Integer.parseInt((casilla.substring(0,1)));
	
        UsuariosSQLiteHelper usdbh = 
	            new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);

	     SQLiteDatabase db = usdbh.getReadableDatabase();
	        
	     // "1" is the green value. Only green rows count toward a medal.
	     String[] args = new String[] {nombre, tid.toString(), año, semana ,"1"};
	     String query = "SELECT cell,value FROM Usuarios WHERE name = ? AND task_id = ? " +
	     		"AND year = ? AND week = ? AND value = ?";
	     Cursor c = db.rawQuery(query, args);
	     
	     // Each cell keeps at most one row per week because gestionBBDD_W deletes before it
	     // inserts. A count of 7 rows with value 1 therefore means all seven days of this task are
	     // green this week.
	     if(c.getCount()==7){
	    	 
	    	 int[] info_medals_cups= gestionBBDD_R_Rewards(casilla);
	    	 int medallas = info_medals_cups[0];
	    	 int tazas = info_medals_cups[1];
	    	 int cup = 0;
	    	 
	    	 // Cups are always recomputed as medals / 3 with integer division. For example, 5
	    	 // medals and 1 cup become 6 medals and 2 cups, so cup=1. 6 medals becoming 7 gives
	    	 // 7/3 = 2, which is not more than 2, so cup stays 0.
	    	 medallas ++;
    		 tazas = medallas / 3;
    		 if (tazas > info_medals_cups[1]){
    			cup = 1;}
	    	 gestionBBDD_W_Rewards(casilla,medallas,tazas);
	    	 mostrar_medalla(casilla,cup);
	    	 // The prize sound plays here for the medal. mostrar_medalla plays it again if a cup
	    	 // follows.
	    	 if (checkEffects == true){
    			suena(S4);}
	     }
	     c.close();
	     db.close();
	}
	/////////
	private void stopForceScreenOn() {
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	///// Sentido del deslizamiento y cambio de SEMANA
		@Override
		public boolean onTouchEvent(MotionEvent me){
			// Touches not consumed by a view go to the gesture detector, which calls onFling for
			// swipes.
			return gestureDetector.onTouchEvent(me);
		}
		
		@Override
		public boolean onDown(MotionEvent arg0) {
		return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		float velocityY) {
			
			ViewFlipper v1 = (ViewFlipper) findViewById(R.id.viewFlipper1);
			ViewFlipper v2 = (ViewFlipper) findViewById(R.id.viewFlipper2);
			ViewFlipper v3 = (ViewFlipper) findViewById(R.id.viewFlipper3);
			ViewFlipper v4 = (ViewFlipper) findViewById(R.id.viewFlipper4);
			TextView currentSemana = (TextView) findViewById(R.id.DeslizadorT);
			
			Animation slideIn_ltor = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
			Animation slideIn_rtol = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
			
			//CÓDIGO DEL MÉTODO
			if (velocityX < 0){
				v1.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				v1.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				v1.showPrevious();
				v2.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				v2.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				v2.showPrevious();
				v3.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				v3.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				v3.showPrevious();
				v4.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				v4.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				v4.showPrevious();
				slideIn_ltor.reset();
				// Calendariar (calendar) el tiempo +1 semana
    			calendar.add(Calendar.DAY_OF_YEAR,+7);
    			calendar.getTime();
    			
    			///////// Código para establecer la REF a partir de "calendar" con el domingo \\\\\\\\\\\\\
    			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
    			Date sundayDesartir = calendar.getTime();
    			SimpleDateFormat df_sundayDesartir = new SimpleDateFormat("dd'/'MM'/'yyyy");
    			String sundayDesartirString = df_sundayDesartir.format(sundayDesartir);
    			///////// Código para establecer la REF a partir de "calendar" con el lunes \\\\\\\\\\\\\
    			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    			Date mondayDesartir = calendar.getTime();
    			SimpleDateFormat df_mondayDesartir = new SimpleDateFormat("dd'/'MM'/'yyyy");
    			String mondayDesartirString = df_mondayDesartir.format(mondayDesartir);
    			
    			// Obtención del año y la semana para la consulta
    			SimpleDateFormat df_year = new SimpleDateFormat("yyyy");
    			SimpleDateFormat df_woy = new SimpleDateFormat("w");
    			año = df_year.format(mondayDesartir);
    			semana = df_woy.format(mondayDesartir);
    			if (semana.equals("1")) año = df_year.format(sundayDesartir);
			
    			// Estableciendo las fechas del lunes a domingo y el año-semana
    			currentSemana.setText(mondayDesartirString + "     " +
    						  getResources().getString(R.string.semana) + " " + semana + 
    						  "     " + sundayDesartirString);
    			
    			//// Gestiona la BBDD al haber modificado la semana
    			gestionBBDD_R();
			}
			else{
				v1.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				v1.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				v1.showNext();
				v2.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				v2.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				v2.showNext();
				v3.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				v3.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				v3.showNext();
				v4.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				v4.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				v4.showNext();
				slideIn_rtol.reset();
				// Calendariar (calendar) el tiempo -1 semana
    			calendar.add(Calendar.DAY_OF_YEAR,-7);
    			calendar.getTime();
    			
    			///////// Código para establecer la REF a partir de "calendar" con el domingo \\\\\\\\\\\\\
    			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
    			Date sundayDesartir = calendar.getTime();
    			SimpleDateFormat df_sundayDesartir = new SimpleDateFormat("dd'/'MM'/'yyyy");
    			String sundayDesartirString = df_sundayDesartir.format(sundayDesartir);
    			///////// Código para establecer la REF a partir de "calendar" con el lunes \\\\\\\\\\\\\
    			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    			Date mondayDesartir = calendar.getTime();
    			SimpleDateFormat df_mondayDesartir = new SimpleDateFormat("dd'/'MM'/'yyyy");
    			String mondayDesartirString = df_mondayDesartir.format(mondayDesartir);
    			
    			// Obtención del año y la semana para la consulta
    			SimpleDateFormat df_year = new SimpleDateFormat("yyyy");
    			SimpleDateFormat df_woy = new SimpleDateFormat("w");
    			año = df_year.format(mondayDesartir);
    			semana = df_woy.format(mondayDesartir);
    			if (semana.equals("1")) año = df_year.format(sundayDesartir);
                /////
			
    			// Estableciendo las fechas del lunes a domingo y el año-semana
    			currentSemana.setText(mondayDesartirString + "     " +
    						  getResources().getString(R.string.semana) + " " + semana +
    						  "     " + sundayDesartirString);
    			//// Gestiona la BBDD al haber modificado la semana
    			gestionBBDD_R();
			}
		// Returning false leaves the event unconsumed after the week change.
		return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
	
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
		float distanceY) {
		return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
										
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
		return false;
		}
		
		public void lateralPulsado(View view) {
			
			ViewFlipper v1 = (ViewFlipper) findViewById(R.id.viewFlipper1);
			ViewFlipper v2 = (ViewFlipper) findViewById(R.id.viewFlipper2);
			ViewFlipper v3 = (ViewFlipper) findViewById(R.id.viewFlipper3);
			ViewFlipper v4 = (ViewFlipper) findViewById(R.id.viewFlipper4);
			TextView currentSemana = (TextView) findViewById(R.id.DeslizadorT);
			
			Animation slideIn_ltor = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
			Animation slideIn_rtol = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
			
			String direccion = view.getTag().toString();
			
			//CÓDIGO DEL MÉTODO
			if (direccion.equals("dcha")){
				v1.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				v1.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				v1.showPrevious();
				v2.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				v2.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				v2.showPrevious();
				v3.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				v3.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				v3.showPrevious();
				v4.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				v4.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				v4.showPrevious();
				slideIn_ltor.reset();
				// Calendariar (calendar) el tiempo +1 semana
    			calendar.add(Calendar.DAY_OF_YEAR,+7);
    			calendar.getTime();
    			
    			///////// Código para establecer la REF a partir de "calendar" con el domingo \\\\\\\\\\\\\
    			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
    			Date sundayDesartir = calendar.getTime();
    			SimpleDateFormat df_sundayDesartir = new SimpleDateFormat("dd'/'MM'/'yyyy");
    			String sundayDesartirString = df_sundayDesartir.format(sundayDesartir);
    			///////// Código para establecer la REF a partir de "calendar" con el lunes \\\\\\\\\\\\\
    			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    			Date mondayDesartir = calendar.getTime();
    			SimpleDateFormat df_mondayDesartir = new SimpleDateFormat("dd'/'MM'/'yyyy");
    			String mondayDesartirString = df_mondayDesartir.format(mondayDesartir);
    			
    			// Obtención del año y la semana para la consulta
    			SimpleDateFormat df_year = new SimpleDateFormat("yyyy");
    			SimpleDateFormat df_woy = new SimpleDateFormat("w");
    			año = df_year.format(mondayDesartir);
    			semana = df_woy.format(mondayDesartir);
    			if (semana.equals("1")) año = df_year.format(sundayDesartir);
			
    			// Estableciendo las fechas del lunes a domingo y el año-semana
    			currentSemana.setText(mondayDesartirString + "     " +
    						  getResources().getString(R.string.semana) + " " + semana +
    						  "     " + sundayDesartirString);
    			//// Gestiona la BBDD al haber modificado la semana
    			gestionBBDD_R();
			}
			if (direccion.equals("izda")){
				v1.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				v1.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				v1.showNext();
				v2.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				v2.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				v2.showNext();
				v3.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				v3.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				v3.showNext();
				v4.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				v4.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				v4.showNext();
				slideIn_rtol.reset();
				// Calendariar (calendar) el tiempo -1 semana
    			calendar.add(Calendar.DAY_OF_YEAR,-7);
    			calendar.getTime();
    			
    			///////// Código para establecer la REF a partir de "calendar" con el domingo \\\\\\\\\\\\\
    			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
    			Date sundayDesartir = calendar.getTime();
    			SimpleDateFormat df_sundayDesartir = new SimpleDateFormat("dd'/'MM'/'yyyy");
    			String sundayDesartirString = df_sundayDesartir.format(sundayDesartir);
    			///////// Código para establecer la REF a partir de "calendar" con el lunes \\\\\\\\\\\\\
    			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    			Date mondayDesartir = calendar.getTime();
    			SimpleDateFormat df_mondayDesartir = new SimpleDateFormat("dd'/'MM'/'yyyy");
    			String mondayDesartirString = df_mondayDesartir.format(mondayDesartir);
    			
    			// Obtención del año y la semana para la consulta
    			SimpleDateFormat df_year = new SimpleDateFormat("yyyy");
    			SimpleDateFormat df_woy = new SimpleDateFormat("w");
    			año = df_year.format(mondayDesartir);
    			semana = df_woy.format(mondayDesartir);
    			if (semana.equals("1")) año = df_year.format(sundayDesartir);
                ///// 
    			
    			// Estableciendo las fechas del lunes a domingo y el año-semana
    			currentSemana.setText(mondayDesartirString + "     " +
    						  getResources().getString(R.string.semana) + " " + semana +
    						  "     " + sundayDesartirString);
    			//// Gestiona la BBDD al haber modificado la semana
    			gestionBBDD_R();
				}
		}
		
		/////////////////////////////// Menu OPCIONES \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
		
		@Override
        public boolean onCreateOptionsMenu(Menu menu) {
			// Create and add new menu items.
            MenuItem itemOpc1 = menu.add(0, MNU_OPC1, 0, R.string.borrar_por_nombre);
            MenuItem itemOpc2 = menu.add(0, MNU_OPC2, 0, R.string.borrar_todo);
            
            return true;
        }
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			
			// Option 1 opens the name-deletion screen. Option 2 asks for confirmation before
			// erasing every row and the photo folder's files.
			switch (item.getItemId()) {
	        case MNU_OPC1:
	        	pantalla_Borrar_Nombre();
	            return true;
	            
	        case MNU_OPC2:
	        	
	        	///////////////////////////////////////////
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.tit_advertencia_2);
				builder.setMessage(R.string.advertencia_2)
				       .setCancelable(false)
				       .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // Rows are deleted first and this screen finishes. Photo files are
				        	   // then removed from the folder built in onCreate.
				        	   gestionBBDD_D();
				        	   borrarDirectorioDeSD(dirFotosPath);
				               dialog.cancel();
				               Toast.makeText(GoodPointFinalActivity.this, R.string.datos_borrados, Toast.LENGTH_SHORT).show();
				           }
				       })
				       .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				builder.create().show();
	        	///////////////////////////////////////////
	            return true;
	        }

			return super.onOptionsItemSelected(item);
		}
		/////////////
		
		/////// MÉTODO PARA DEVOLVER EL MOTIVO DEL ERROR DE LA PUBLICIDAD
		private String getErrorReason(int errorCode) {
		    // Codes not listed here yield an empty reason string.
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
		
		
		

	// Variables para las preferencias de sonido
	boolean checkEffects;
		
	// Variables para las copas
	Handler mHandlerCup;
	Runnable mLaunchTaskCup;
	/**
	 * Reset to false for each medal popup before the cup task is posted.
	 */
	boolean copa_shown = false;


}
