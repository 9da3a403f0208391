package com.cyvelio.android.goodpoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Share screen. It sends a recommendation through a chooser and records that sharing happened. Its
 * options menu deletes one user, via BorradorNombre, or all users and their pictures.
 */
public class Compartir extends Activity {

	String nombre_backup, es_nuevo, nombre_foto, fullPathFoto;
	int DB_VERSION = 2;
	String[] lista_backups;
	File dirFotos, dirBackups;
	String dirFotosPath, dirBackupsPath;
	public MediaPlayer intro;
	String volumen_on;
	Date hoy;
    Calendar calendar;
	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
		// Solicitamos la pantalla completa sin titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		stopForceScreenOn();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Seleccionamos el layout
		setContentView(R.layout.share_screen);

		// Obtenemos el directorio de imágenes de la aplicacion
		String packageName = this.getApplicationContext().getPackageName();
		// Must match the pictures path used when photos are saved and in BorradorNombre, because
		// delete-all empties this directory.
		dirFotosPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator + packageName + File.separator + "pictures";
		 
		//Texto recomendacion
		TextView et = (TextView) findViewById(R.id.editText1);
		// Preset recommendation text. The click handler reads it back, so whatever is in the field
		// at that moment gets shared.
		et.setText(getString(R.string.recomendacion));

 	   //Funcion para onFocusChange en editText
	    et.setOnFocusChangeListener(new MyFocusChangeListener());

		// Aplicamos la animacion
		View gracias = findViewById(R.id.gracias);
		Animation left_in = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		gracias.setAnimation(left_in);
		
		View share = findViewById(R.id.share_button);
		Animation right_in = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		// --------------------------
		// ANIMACION DE LA CAPA SHARE
		// --------------------------
		share.setAnimation(right_in);
		
		// --------------------------
		// CAPTURAMOS EL BOTON SHARE
		// --------------------------    
        View share_button = findViewById(R.id.share_button);
        share_button.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
                // The try is needed only because share_URL declares IOException.
                try {
				    TextView recomendacion_edittext = (TextView) findViewById(R.id.editText1);
				    String recomendacion = recomendacion_edittext.getText().toString();
					// Funcion para compartir en Social Networks
					share_URL(recomendacion);
					
			       	// COMPARTIR GRATIS
					// ----------------
					// Recuperamos las preferencias
					SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);                
					// Grabamos la preferencia compartida en 1, para informar en la siguiente entrada
					SharedPreferences.Editor prefsEdit = prefs.edit();
					// Stored as the string "1" in prefs "datos". It is set as soon as the chooser
					// opens, whether or not the user completes a share.
					prefsEdit.putString("compartida", "1");
					// commit() writes synchronously before the handler returns.
					prefsEdit.commit();       					
				                    					
				} catch (IOException e) {
					e.printStackTrace();
				}
        		
        	}
        });
 
	}
    
    

	
    public void share_URL(String recomendacion) throws IOException {
  		String packageName = this.getApplicationContext().getPackageName();
  	    // The package name is appended directly to the app_url string, so that resource must end
  	    // exactly where the identifier belongs.
  	    String app_url = getString(R.string.app_url) + packageName;	

  		Intent sendIntent = new Intent(Intent.ACTION_SEND);
  		sendIntent.setType("text/plain");
  		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
  		String final_Text = System.getProperty("line.separator");
        // The message is the recommendation, a blank line, then the link, using the platform line
        // separator.
        sendIntent.putExtra(Intent.EXTRA_TEXT, recomendacion + final_Text + final_Text + app_url);
      	// A chooser is shown every time, even if the user picked a default sharing app before.
      	startActivity(Intent.createChooser(sendIntent, getString(R.string.compartir)));        	

  			
     }


 	/**
 	 * Appends to the file, creating it if absent. An IOException is printed and swallowed, so
 	 * callers get no failure signal.
 	 */
 	public void escribirLineaEnFicheroExistente(String NombreFichero,String LineaTexto){
			
			//Put some text to the end of it
		    try
		    {
				File fichero = new File (NombreFichero);
				// Closed by the try, also when the append fails.
				try (FileWriter out = new FileWriter(fichero, true)) {
		        out.append(LineaTexto);
		        out.flush();
		        }
		    }
		    catch(IOException e)
		    {
		    	e.printStackTrace(); 
		    }

	}

 	/**
 	 * Replaces any existing content of the file with LineaTexto.
 	 */
 	public void escribirLineaEnFicheroNuevo(String NombreFichero,String LineaTexto){
	
		//Creamos fichero nuevo y grabamos
	    try
	    {
			File fichero = new File (NombreFichero);
			// Closed by the try, also when the write fails.
			try (FileWriter out = new FileWriter(fichero)) {
	        out.append(LineaTexto);
	        out.flush();
	        }
	    }
	    catch(IOException e)
	    {
	    	e.printStackTrace(); 
	    }

}

 	public void gestionBBDD_Leer_Nombres() {
 	    //---------------------------------------------
 	    // GESTION DE LA BASE DE DATOS para leer nombres
 	    // --------------------------------------------
 	    
 	    //Abrimos la base de datos 'DBUsuarios' en modo lectura  
 	     UsuariosSQLiteHelper usdbh =  new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);  
 	     SQLiteDatabase bd = usdbh.getReadableDatabase();
 	     if(bd!=null){
 	     //Recuperamos todos los nombres salvados
 	     Cursor c = bd.query("Usuarios", new String[] {"name"}, 
 	     		null, null, "name", null , "name");                                                 
 	     Integer len = c.getCount();
 	     Integer i = 0;
 	     // With no users this is a zero-length array, and no toast or finish() follows, unlike
 	     // BorradorNombre.
 	     lista_backups = new String[len];
 	     if (c.moveToFirst()) {
 	         //Recorremos el cursor hasta que no haya más registros
 	         do {
 	        	 	String name = c.getString(c.getColumnIndex("name"));	        	 	
 	                lista_backups[i] = name;
 	                i++;
 	         } while(c.moveToNext());
 	     } 
 	     c.close();
 	     bd.close();    
 	   }
 	 }
 	
 	/**
 	 * Sets es_nuevo to "NO" when a row with that name exists, otherwise "SI". If no database is
 	 * returned, es_nuevo keeps its previous value.
 	 */
 	public void gestionBBDD_GetNombre(String nombre_compartir) {
 	    //---------------------------------------------
 	    // GESTION DE LA BASE DE DATOS para obtener nombre
 	    // --------------------------------------------
 	    
 	    //Abrimos la base de datos 'DBUsuarios' en modo lectura  
 	     UsuariosSQLiteHelper usdbh =  new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);  
 	     SQLiteDatabase bd = usdbh.getReadableDatabase();
 	     if(bd!=null){
 	     //Buscamos el nombre indicado
 	     Cursor c = bd.query("Usuarios", new String[] {"name"}, 
 	     		"name=?", new String[] {nombre_compartir}, "name", null , "name");                                                 
 	     Integer i = 0;
 	     if (c.moveToFirst()) {
 	         //Recorremos el cursor hasta que no haya más registros
 	    	 
 	         do {
 	        	 	c.getString(c.getColumnIndex("name"));	 
 	        	 	es_nuevo = "NO";
 	        	 	
 	                i++;
 	         } while(c.moveToNext());
 	     } else {
 	    	 	es_nuevo = "SI";
 	     }
 	     c.close();
 	     bd.close();    
 	   }
 	 }

   public void lanzarPantallaFormulario(String nombre, String esNuevo) {
	   //Lanzamos el Activity de registro
    	Intent intent = new Intent(this,Registro.class);
    	// Extra keys carry the package prefix, and Registro must read them with the same strings.
    	intent.putExtra("com.cyvelio.android.goodpoint.NOMBRE", nombre);
    	intent.putExtra("com.cyvelio.android.goodpoint.ESNUEVO", esNuevo);
    	startActivity(intent);
   }
     
	@Override
	 protected void onPause() {
	  super.onPause();
	  intro.stop();
	  // Same lifecycle rule as in onResume: the player created there is always released here, and
	  // the screen closes on leaving.
	  intro.release();  
	  finish(); //vamos a finalizar
	   }
 
	@Override
	 protected void onResume() {
	 	super.onResume();
	 	intro = MediaPlayer.create(this, R.raw.barquito_4);
	    intro.setLooping(true);
	    // Recuperamos la preferencia volumen
		SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE); 	
		volumen_on = prefs.getString("volumen", "on");
		 if (volumen_on.equals("on")) {
	     	intro.start();
	     	}	
	 }
	
    // --------------------
    // Gestion del SCREENON
    // --------------------     
    private void stopForceScreenOn() {
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

 	
    // -------
    // BORRADO
    // -------	

   private static final int MNU_OPC1 = Menu.FIRST;   
   /**
    * Item ids are offsets from Menu.FIRST, so they stay unique within this menu.
    */
   private static final int MNU_OPC2 = Menu.FIRST+1; 
   private static final int MNU_OPC3 = Menu.FIRST+2; 
   
   @Override
    public boolean onCreateOptionsMenu(Menu menu) {      
      menu.add(Menu.NONE, MNU_OPC1, Menu.NONE, R.string.borrar_por_nombre);
      menu.add(Menu.NONE, MNU_OPC2, Menu.NONE, R.string.borrar_todo);            
      return true;
   }   
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) { 
	   //Capturamos el evento click
      switch (item.getItemId()) {                    
         case MNU_OPC1: 
        	  pantalla_Borrar_Nombre();
              return true;

         // Not cancelable, so the user must pick Continue or Cancel explicitly.
         case MNU_OPC2: 
     	    // Dialogo para advertencia y confirmacion de borrado
     	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
     	    builder.setTitle(R.string.tit_advertencia_2);
     	    builder.setMessage(R.string.advertencia_2)
     	           .setCancelable(false)
     	           .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() { 
     	    	       public void onClick(DialogInterface dialog, int id) {
     	    	    	   // gestionBBDD_D calls finish(), but execution continues here, so the
     	    	    	   // pictures are still removed and the toast still appears.
     	    	    	   gestionBBDD_D();
     	    	    	    //Borramos la fotos grabadas en la SD
	    	        	  borrarDirectorioDeSD(dirFotosPath);	                 
   	    	            dialog.cancel();
     	    	    	    // Notificamos el fin del borrado
     	    	            Toast.makeText(Compartir.this, R.string.datos_borrados, Toast.LENGTH_SHORT).show();                    
     	                  }
     	           }) 
     	           .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
     	    	       public void onClick(DialogInterface dialog, int id) {
     	    	    		     dialog.cancel();
     	          }
     	    });
     	AlertDialog alert = builder.create();
     	alert.show();    
              return true;
      }          
      return super.onOptionsItemSelected(item);
   }
   
   public void pantalla_Borrar_Nombre() {	   
	   //Lanzamos el Activity de borrado por nombre
    	Intent intent = new Intent(this,BorradorNombre.class); 
    	// Request code 1. BorradorNombre always answers RESULT_CANCELED.
    	startActivityForResult(intent,1);
   }
   
   public void gestionBBDD_D() {
	   // --------------------------------------------
	   // GESTION DE LA BASE DE DATOS borrado completo
	   // --------------------------------------------

   	   //Abrimos la base de datos 'DBUsuarios' en modo escritura  
 	   UsuariosSQLiteHelper usdbh =  new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);  
 	   SQLiteDatabase db = usdbh.getWritableDatabase();			
 	   // With no WHERE clause, every user row is removed.
 	   db.execSQL("DELETE FROM Usuarios");							
 	   db.close();
 	   finish();//vamos a finalizar
   
   }
   
   public void borrarDirectorioDeSD(String nombreDirectorio) {
	   //Obtenemos el directorio
	   File directorio = new File(nombreDirectorio); 
      
	   //Obtenemos el estado de la memoria externa   
	   String estado = Environment.getExternalStorageState();
      
       // Solo se borra con la memoria externa montada en escritura
       if (estado.equals(Environment.MEDIA_MOUNTED)) {
    	   if (directorio.exists()){
      		  //get a list of your files
      		  File[] entries = directorio.listFiles();
      		  // listFiles() returns null when the path is not a directory or cannot be read.
      		  if (entries != null) { //if there is something to delete
      		  
      		  //delete all the files
      		  for (int i = 0; i < entries.length; i++) { 
      		  	// A subdirectory is removed only if it is already empty. Each delete result is
      		  	// ignored.
      		  	entries[i].delete();
      		  }
   	
    	   }      
    	   }
       }      
   }


}
