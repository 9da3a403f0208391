/*
 * Shows statistics for one user, whose name arrives as the intent extra "NOMBRE". The screen loads
 * the user's four task labels from the Usuarios table. For each task 1 to 4 it counts scored rows
 * and sizes a green, a yellow and a red bar by their share. It loads the user's photo and one
 * photo per task from the app's external pictures folder, using file names built from the user
 * name. A task with no photo gets its text widened in place of the image. Tapping a photo opens an
 * enlarged copy in a dialog. View ids are looked up by building resource names at runtime, so the
 * layout must define ids such as verde_graf_1, tarea1_foto and tarea1_text. Music starts and stops
 * with the screen the same way as on the settings screen.
 */
package com.cyvelio.android.goodpoint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

@SuppressWarnings("deprecation")
public class StatsFinal extends Activity{

	//FOTO
	File dirFotos;
	/**
	 * Absolute photo paths set in onCreate and read again by popupFoto when a photo is tapped.
	 */
	String fullPathFoto, fullPathFotoTarea1, fullPathFotoTarea2, fullPathFotoTarea3, fullPathFotoTarea4 ;
	String dirFotosPath;
	String nombre, nombre_foto, tarea1_foto, tarea2_foto, tarea3_foto, tarea4_foto;
	
	
    //MUSICA
    public MediaPlayer intro;
    String volumen_on;
    
    // Cada contexto es el enlace a información global acerca del entorno de la aplicación
    final Context context = this;
	
    private static final int MNU_OPC1 = Menu.FIRST;    
    private static final int MNU_OPC2 = Menu.FIRST + 1;
    private static final int MNU_OPC3 = Menu.FIRST + 2;
    
    //Stats
	String tarea_1_texto, tarea_2_texto, tarea_3_texto, tarea_4_texto;
    Integer tarea_1_id =  1, tarea_2_id =  2, tarea_3_id =  3, tarea_4_id = 4;
    
    //BBDD
    int DB_VERSION = 2;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        //Para quitar titulo
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        //PERMITO QUE SE APAGUE LA PANTALLA
        stopForceScreenOn();
        
        //Para quitar barra de notificación
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.stats_final);
        
        //Recojo el parámetro 1
        Bundle extras = getIntent().getExtras(); 
       	// The name is the key for every database query and photo file name below, so it must be
       	// read before gestionBBDD_R_Tareas and gestionBBDD_R_Stats run.
       	nombre = extras.getString("NOMBRE");
       	
       	//CARGO LOS TEXTOS DE LAS TAREAS
       	gestionBBDD_R_Tareas();
      	
       	//CARGO EL NOMBRE
      	TextView kid1 = (TextView) findViewById(R.id.fondo1_nombre);
      	kid1.setText(nombre);
      	
      	//CARGO LOS TEXTOS DE LAS TAREAS
      	TextView task1 = (TextView) findViewById(R.id.tarea1_text);
      	task1.setText(tarea_1_texto);
    	// setAnimation schedules push_up_in to play when the view is first drawn; each task label
    	// gets its own Animation instance.
    	task1.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
      	
    	TextView task2 = (TextView) findViewById(R.id.tarea2_text);
      	task2.setText(tarea_2_texto);
    	task2.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
      	
    	TextView task3 = (TextView) findViewById(R.id.tarea3_text);
      	task3.setText(tarea_3_texto);
    	task3.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
      	
    	TextView task4 = (TextView) findViewById(R.id.tarea4_text);
      	task4.setText(tarea_4_texto);
    	task4.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
    	
    	//RECOJO LOS DATOS SELECCIONADOS DE BBDD
      	gestionBBDD_R_Stats();
      	
        //GESTIONO LAS FOTOS
        String PACKAGE_NAME = getApplicationContext().getPackageName();
    	// Same folder the settings screen empties: <external storage root>/Android/data/<package
    	// name>/pictures.
    	dirFotosPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "data"  + File.separator + PACKAGE_NAME  + File.separator + "pictures";
        
    	//Rellenar el id de la foto    	
    	nombre_foto = nombre + "pic";
    	// For a user named "Sam" this gives Sam_task1pic, so the path ends in
    	// pictures/Sam_task1pic.png. The user's own photo has no underscore: Sampic.png.
    	tarea1_foto = nombre + "_task1pic";
    	tarea2_foto = nombre + "_task2pic";
    	tarea3_foto = nombre + "_task3pic";
    	tarea4_foto = nombre + "_task4pic";
    	        	        
    	fullPathFoto = dirFotosPath + File.separator + nombre_foto + ".png";
    	fullPathFotoTarea1 = dirFotosPath + File.separator + tarea1_foto + ".png";
    	fullPathFotoTarea2 = dirFotosPath + File.separator + tarea2_foto + ".png";
    	fullPathFotoTarea3 = dirFotosPath + File.separator + tarea3_foto + ".png";
    	fullPathFotoTarea4 = dirFotosPath + File.separator + tarea4_foto + ".png";
    	
    	// The second argument is the prefix for the view id: "kid" targets kid_foto and "tarea1"
    	// targets tarea1_foto.
    	cogerFotoDeSD(fullPathFoto, "kid");
    	cogerFotoDeSD(fullPathFotoTarea1, "tarea1");
    	cogerFotoDeSD(fullPathFotoTarea2, "tarea2");
    	cogerFotoDeSD(fullPathFotoTarea3, "tarea3");
    	cogerFotoDeSD(fullPathFotoTarea4, "tarea4");
    	
        //Pongo Admob
	    AdView adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
                
	}
	
	//ZOOM-IN a la foto
	public void popupFoto(View popup_view){
	
		// Stays null if the tapped view matches none of the five photo ids, and the popup then
		// shows no image.
		Bitmap bitmapimage = null;		

		final Dialog dialog = new Dialog(StatsFinal.this);
		
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    dialog.setContentView(R.layout.popupfoto);
	    dialog.setTitle(nombre);
	    dialog.setCancelable(true);
	   
	    if (popup_view.getId() == R.id.kid_foto) {

			bitmapimage = devuelveFotoDeSD(fullPathFoto);
		
			if (bitmapimage == null) 
			{
				// Falls back to the grey placeholder when the file is missing or cannot be
				// decoded. BitmapFactory.decodeFile returns null in that case.
				bitmapimage = BitmapFactory.decodeResource(getResources(), R.drawable.foto_kid_gris_2);
			}
						
		} else if (popup_view.getId() == R.id.tarea1_foto) {
		
			bitmapimage = devuelveFotoDeSD(fullPathFotoTarea1);
		
			if (bitmapimage == null) {
				bitmapimage = BitmapFactory.decodeResource(getResources(), R.drawable.foto_kid_gris_2);
			}
			
		} else if (popup_view.getId() == R.id.tarea2_foto) {

			bitmapimage = devuelveFotoDeSD(fullPathFotoTarea2);
		
			if (bitmapimage == null) {
				bitmapimage = BitmapFactory.decodeResource(getResources(), R.drawable.foto_kid_gris_2);
			}
		} else if (popup_view.getId() == R.id.tarea3_foto) {

			bitmapimage = devuelveFotoDeSD(fullPathFotoTarea3);
			
			if (bitmapimage == null) {
				bitmapimage = BitmapFactory.decodeResource(getResources(), R.drawable.foto_kid_gris_2);
			}
		
		} else if (popup_view.getId() == R.id.tarea4_foto) {
		
			bitmapimage = devuelveFotoDeSD(fullPathFotoTarea4);
		
			if (bitmapimage == null) {
				bitmapimage = BitmapFactory.decodeResource(getResources(), R.drawable.foto_kid_gris_2);
			}
		}
		
		ImageView image = (ImageView) dialog.findViewById(R.id.foto_child);
		image.setImageBitmap(bitmapimage);
	
		// Tapping the enlarged image closes the dialog; setCancelable(true) also lets the back
		// button close it.
		image.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {

			dialog.cancel();
			}
		});
		
		dialog.show();
	}
	
/**
 * Returns the decoded bitmap, or null when storage is neither mounted nor mounted read-only, when
 * the file does not exist, or when it cannot be decoded.
 */
public Bitmap devuelveFotoDeSD(String fotoPath) {

		//LA COMPRUEBO SI EXISTE
		File file = new File(fotoPath);
		
		boolean sdDisponible = false;
		boolean sdAccesoLectura = false;
		
		//Compruebo disponibilidad de la SD
		String estado = Environment.getExternalStorageState();
			
		// Both mounted states count as readable, so the two flags are always set together.
		if (Environment.MEDIA_MOUNTED.equals(estado))
		{
			sdDisponible = true;
			sdAccesoLectura = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado))
		{
			sdDisponible = true;
			sdAccesoLectura = true;
		}
		
		//Compruebo acceso de lectura
		if (sdDisponible && sdAccesoLectura)
		{
			if (file.exists()) {  
			    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			    
			    return bitmap;
			} 
		
		}
		
		return null;
}	


/**
 * If the photo is readable, it is shown in <prefix>_foto. If not, the layout is changed for task
 * photos only; the user's photo slot ("kid") keeps whatever the layout defines.
 */
public void cogerFotoDeSD(String fotoPath, String taskfoto) {

	//LA COMPRUEBO SI EXISTE
	File file = new File(fotoPath);
	
	boolean sdDisponible = false;
	boolean sdAccesoLectura = false;
	
	//Compruebo disponibilidad de la SD
	String estado = Environment.getExternalStorageState();
		
	if (Environment.MEDIA_MOUNTED.equals(estado))
	{
		sdDisponible = true;
		sdAccesoLectura = true;
	}
	else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado))
	{
		sdDisponible = true;
		sdAccesoLectura = true;
	}
	
	//Compruebo acceso de lectura y que la foto exista
	if (sdDisponible && sdAccesoLectura && file.exists())
	{
	    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());		    
	    
	    int resID = getResources().getIdentifier(taskfoto + "_foto", "id", getPackageName());
	    
	    ImageView task_foto = (ImageView) findViewById(resID);
	    
	    task_foto.setImageBitmap(bitmap);
	}
	else if (!taskfoto.equals("kid"))
	{
		//Foto no disponible
		
		//CAMBIAR EL LAYOUT PARA LAS IMAGENES Y TEXTOS
		int resID = getResources().getIdentifier(taskfoto + "_foto", "id", getPackageName());
		
	   	// Zero width and weight 0 collapse the ImageView, so the row's space goes to the text
	   	// cell.
	   	LinearLayout.LayoutParams initial_IV = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0f);
    
		ImageView task_foto = (ImageView) findViewById(resID);
		task_foto.setLayoutParams(initial_IV);
		
    	//CAMBIO EL LAYOUT DE LA CELDA DE TEXTO
		int resID2 = getResources().getIdentifier(taskfoto + "_text", "id", getPackageName());
    	    
		TextView tarea_text = (TextView) findViewById(resID2);
		
	   	// Weight 4 lets the text take the row width the collapsed image no longer uses.
	   	TableRow.LayoutParams initial_Texto = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, 4f);
	   	// Converts dp to pixels, truncating: at density 1.5, 2dp becomes 3px and the 4dp bottom
	   	// margin becomes 6px.
	   	int xpadding = (int) (2 * context.getResources().getDisplayMetrics().density);
		int ypadding = (int) (2 * context.getResources().getDisplayMetrics().density);								
	   	initial_Texto.setMargins(xpadding, ypadding, 0, (int) (4 * context.getResources().getDisplayMetrics().density));
	    
		tarea_text.setLayoutParams(initial_Texto);
	}

}	


/**
 * Finds the bar by building a name from the colour and task, so ("amarillo", 3) looks up
 * amarillo_graf_3. The share becomes the bar's layout weight, so the three bars of a task split
 * the row in proportion. With sin_registro set, the bar turns grey and blank.
 */
public void rellena_grafica(int task_id, String color, float porcentaje, boolean sin_registro){
		
	int resID = getResources().getIdentifier(color + "_graf_" + task_id, "id", getPackageName());
    
	TextView grafica_bar = (TextView) findViewById(resID);
	
	float porcentaje_traducido = porcentaje;
	
	// Weights 0.6, 0.3 and 0.1 give the bars 60%, 30% and 10% of the row width.
	grafica_bar.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, porcentaje_traducido));

	// 0.6 is shown as "60.0%". String.format uses the default locale, so some devices show
	// "60,0%".
	grafica_bar.setText(String.format("%.1f", porcentaje*100) + "%");
	
	if (sin_registro)
	{
		// Callers pass 1 for all three colours in this case, so the grey bars split the row into
		// equal thirds.
		grafica_bar.setBackgroundResource(R.drawable.gris_stat);
		grafica_bar.setText("");
	}
	
	
}


	
//RECOJO LAS ESTADISTICAS DE LA BBDD
public void gestionBBDD_R_Stats() {

	// Task ids run from 1 to 4, and a new helper and database connection are opened and closed for
	// each one.
	Integer i = 1;
		
    while (i<=4) {
    	
	    UsuariosSQLiteHelper usdbh = new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);
	    
	    SQLiteDatabase db = usdbh.getReadableDatabase();

	    //COLUMNAS QUE RECUPERO
	    String cols[] = {"name", "task_text", "task_id", "year", "week", "cell", "value"};
	    
	    String sql = "name=? AND task_id=?";
					
		// Returns every row for this user and task; both selection arguments are bound as strings.
		Cursor c = db.query("Usuarios", cols, sql, new String[]{nombre, i.toString()}, null, null, null);
		
		Integer registros_totales = 0;
		Integer registros_verdes = 0;
		Integer registros_amarillos = 0;
		Integer registros_rojos = 0;
		
		if (c.moveToFirst()) {
		     //Recorremos el cursor hasta que no haya más registros
		     do {
		    	 //RECUPERO TODA LA INFORMACION
		    	 String name = c.getString(c.getColumnIndex("name")); 
		    	 String task_text = c.getString(c.getColumnIndex("task_text")); 
		    	 Integer task_id = c.getInt(c.getColumnIndex("task_id")); 		    			
		    	 Integer year = c.getInt(c.getColumnIndex("year")); 		    			
		    	 Integer week = c.getInt(c.getColumnIndex("week")); 
		    	 Integer cell = c.getInt(c.getColumnIndex("cell")); 		 		    	 	    			
		    	 Integer value = c.getInt(c.getColumnIndex("value")); 		 		    	 	    			

		    	 registros_totales = registros_totales + 1;
		    	 
		    	 // Rows with cell 0 count toward registros_totales but never toward a colour. A
		    	 // value other than 1, 2 or 3 is not counted either.
		    	 if (cell != 0){
			    	 switch(value) {
						case 1: registros_verdes = registros_verdes + 1;
						break;
						case 2: registros_amarillos = registros_amarillos + 1;
						break;
						case 3: registros_rojos = registros_rojos + 1;
			 			break;
			    	 }
		    	 }
		    	   
		     } while(c.moveToNext());
		     
		     // Example: 6 green, 3 yellow and 1 red make puntos 10, giving shares 0.6, 0.3 and
		     // 0.1.
		     Integer puntos = registros_verdes + registros_amarillos + registros_rojos;
		     
		     // puntos is 0 when the task has rows but none of them are scored; this draws the same
		     // grey bars as having no rows.
		     if (puntos != 0){
		    	 
			     float porcentaje_verde =  (float) registros_verdes / puntos;
			     
			     rellena_grafica(i, "verde", porcentaje_verde, false);
			
			     float porcentaje_amarillo =  (float) registros_amarillos / puntos;
			     
			     rellena_grafica(i, "amarillo", porcentaje_amarillo, false);
			     
			     float porcentaje_rojo =  (float) registros_rojos / puntos;
			     
			     rellena_grafica(i, "rojo", porcentaje_rojo, false);
		     
		     } else
		     {
		    	 rellena_grafica(i, "verde", 1, true);
		    	 rellena_grafica(i, "amarillo", 1, true);
		    	 rellena_grafica(i, "rojo", 1, true);
		     }
		     
		} else {
		         // No hay resultados
			rellena_grafica(i, "verde", 1, true);
	    	rellena_grafica(i, "amarillo", 1, true);
	    	rellena_grafica(i, "rojo", 1, true);
		}
		
		c.close();
		db.close();
		
		i = i + 1;
			
	}
	
}

//RECOJO LOS TEXTOS DE LAS TAREAS DE LA BBDD
public void gestionBBDD_R_Tareas() {

	//GESTIONO LA BBDD
    UsuariosSQLiteHelper usdbh = new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);
    
    SQLiteDatabase db = usdbh.getReadableDatabase();

    //COLUMNAS QUE RECUPERO
    String cols[] = {"task_text", "task_id"};
    
    String sql = "name=?";
				
	// Grouping and ordering by task_id returns one row per task. When rows of a task differ in
	// task_text, SQLite picks which row's text is returned.
	Cursor c = db.query("Usuarios", cols, sql, new String[]{nombre}, "task_id", null, "task_id");
	
	String task_nombre;
	Integer task_id;
	
	Integer i = 0;
	
	// With no rows for this name, the labels stay null and a toast is shown.
	if (c.moveToFirst()) {
	     //Recorremos el cursor hasta que no haya más registros
	     do {
	    	 task_nombre = c.getString(c.getColumnIndex("task_text"));  
	    	 task_id = c.getInt(c.getColumnIndex("task_id")); 
	       
	    	 // Ids outside 1 to 4 are ignored, and the text field of any task with no row stays
	    	 // null.
	    	 switch (task_id) {
	    	 
	    	  case 1: tarea_1_texto = task_nombre;
	      	  break;
	      	  
		 	  case 2: tarea_2_texto = task_nombre;
		 	  break;
		 	  
		 	  case 3: tarea_3_texto = task_nombre;
			 	  break;
		 	  case 4: 		 	  		 	  		  
				 tarea_4_texto = task_nombre;
				 
		 	  break;
	    	 }
	    	 
	    	 i = i + 1;
	       
	     } while(c.moveToNext());
	}
	else
	{
		//NO TENEMOS LOS DATOS EN LA BBDD, ARCHIVOS "DBUSUARIOS" NO SE HA RELLENADO NUNCA
		Toast.makeText(StatsFinal.this, "NO PUEDE SERRRRRRRR", Toast.LENGTH_SHORT).show();
		
	}
	
	c.close();
	db.close();
		
}

//APAGADO MUSICA
@Override
protected void onPause() {
        super.onPause();

        //Pausamos la música cuando no se ve la aplicación.
        intro.stop();
        // A released player cannot be restarted, so onResume builds a new one. Because finish()
        // follows on every pause, leaving this screen always closes it.
        intro.release();
        
        //FINALIZO SI PULSA HOME
        finish();
}
   
//ENCENDIDO MUSICA
@SuppressWarnings("deprecation")
@Override
protected void onResume() {

	super.onResume();

	//Creamos el objeto de la clase MediaPlayer
	intro = MediaPlayer.create(this, R.raw.barquito_4);

	//Elegimos si la música se repite o no cuando llegue al final.
	intro.setLooping(true);
	
	//Obtengo la variable de volumen on
	SharedPreferences settings = getSharedPreferences("datos", Context.MODE_PRIVATE);
	// A missing key counts as "on", so music plays unless something has stored a different value.
	volumen_on	= settings.getString("volumen", "on"); 
	
	if (volumen_on.equals("on"))
	{
		intro.start(); 
	}
	
}


//PERMITO QUE SE APAGUE LA PANTALLA
private void stopForceScreenOn() {
    // Clearing FLAG_KEEP_SCREEN_ON lets the display turn off after the normal timeout.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
}

}
