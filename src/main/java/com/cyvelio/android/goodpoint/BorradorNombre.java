/*
 * Lets the user pick a stored user name from a list with photos and, after confirmation, deletes
 * that user's database rows and photo files. onCreate reads the sorted names from the DBUsuarios
 * database into lista_nombres and builds one list row per name, using the saved photo from
 * external storage or a grey default picture. A tap fills the shared name and path fields for that
 * row, and dialogo_borrar then reads those fields to delete the row and the five PNG files.
 * Background music is created in onResume and released in onPause, which also finishes the
 * activity.
 */
package com.cyvelio.android.goodpoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class BorradorNombre extends Activity {

	/**
	 * Passed to every UsuariosSQLiteHelper opened here; Compartir opens the same database with the
	 * same value 2.
	 */
	int DB_VERSION = 2;	
	/**
	 * The click handler fills these, and the positive button of dialogo_borrar then reads them, so
	 * a tap must always come before the dialog.
	 */
	String nombre, nombre_foto, tarea1_foto, tarea2_foto, tarea3_foto, tarea4_foto, fullPathFoto, fullPathFotoTarea1, fullPathFotoTarea2, fullPathFotoTarea3, fullPathFotoTarea4;
	File dirFotos;
	String dirFotosPath;
	/**
	 * Index i holds the name shown in list row i, because onCreate builds the rows in this same
	 * order.
	 */
	String[] lista_nombres;
	public MediaPlayer intro;
	String volumen_on;
	
	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		
		// Solicitamos la pantalla completa sin titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		stopForceScreenOn();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Seleccionamos el layout
		setContentView(R.layout.borrador_nombre);
				
		// Obtenemos el directorio de imágenes de la aplicacion
		String packageName = this.getApplicationContext().getPackageName();
		String sdCardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		// For example, with external storage at /sdcard the photos of user "Ana" are read from
		// /sdcard/Android/data/<package>/pictures/Anapic.png.
		dirFotosPath = sdCardDirectory + File.separator + "Android" + File.separator + "data" + File.separator + packageName + File.separator + "pictures";
				
		//Lista con nombres de usuarios existentes en la DB
		ArrayList<Child> children = new ArrayList<Child>();
		// Must run before the loop, which sizes itself from lista_nombres; when no rows exist the
		// array is empty, the loop runs zero times and the activity is already finishing.
		gestionBBDD_Leer_Nombres();
		
		Bitmap fotoUsuario = null;
		for (int x = 0; x < lista_nombres.length; x++) {
			nombre_foto = lista_nombres[x]+"pic";
			fullPathFoto = dirFotosPath + File.separator + nombre_foto + ".png";
			fotoUsuario = devuelveFotoDeSD(fullPathFoto);
	    	if (fotoUsuario == null) {
	    		 // Covers both a missing file and storage that is not mounted, since
	    		 // devuelveFotoDeSD returns null in both cases.
	    		 fotoUsuario = BitmapFactory.decodeResource(getResources(), R.drawable.foto_kid_gris_2); 
	    	}
			children.add(new Child(lista_nombres[x], fotoUsuario));
		}
		
		// Creando el adapter
		ListaConFotosAdapter adapter = new ListaConFotosAdapter(this, children);
		ListView lv = (ListView) findViewById(R.id.lista_nombres1);
		lv.setAdapter(adapter);
				
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Position maps straight into lista_nombres because the adapter rows were added in
				// array order.
				nombre = lista_nombres[position];				
				nombre_foto = nombre+"pic";
				// Task photos follow the pattern name + "_taskNpic" + ".png", so "Ana" gives
				// Ana_task1pic.png to Ana_task4pic.png.
				tarea1_foto = nombre+"_task1pic";
				tarea2_foto = nombre+"_task2pic";	
				tarea3_foto = nombre+"_task3pic";
				tarea4_foto = nombre+"_task4pic";					
				fullPathFoto = dirFotosPath + File.separator + nombre_foto + ".png";
				fullPathFotoTarea1 = dirFotosPath + File.separator + tarea1_foto + ".png";
				fullPathFotoTarea2 = dirFotosPath + File.separator + tarea2_foto + ".png";
				fullPathFotoTarea3 = dirFotosPath + File.separator + tarea3_foto + ".png";
				fullPathFotoTarea4 = dirFotosPath + File.separator + tarea4_foto + ".png";
								
				dialogo_borrar();					
			 }
		}); 
		       
		// Anuncio
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
						
	}	
	
	/**
	 * Returns null unless the storage is mounted (read-only counts) and the file exists; otherwise
	 * it returns whatever BitmapFactory decodes.
	 */
	public Bitmap devuelveFotoDeSD(String nombreImagen) {
        //Obtenemos la imagen
        File file = new File(nombreImagen); 
      
        //Obtenemos el estado de la memoria externa   
        String estado = Environment.getExternalStorageState();
      
        if (!estado.equals(Environment.MEDIA_MOUNTED) &&
                 !estado.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                     return null;
        }
         else {
            if (file.exists()){
            	Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                return bitmap;
            }      
            else return null;
        }      
    } 

/**
 * Deletes only when the storage is mounted for writing; read-only or absent storage and missing
 * files are skipped without any message.
 */
public void borrarFotoDeSD(String nombreImagen) {


        //Obtenemos la imagen
        File file = new File(nombreImagen); 
      
        //Obtenemos el estado de la memoria externa   
        String estado = Environment.getExternalStorageState();
      
        // Solo se borra con la memoria externa montada en escritura
        if (estado.equals(Environment.MEDIA_MOUNTED)) {
            if (file.exists()){
                file.delete();
            }      
        }      
    }

// Dialogo para advertencia y confirmacion de borrado
public void dialogo_borrar(){
AlertDialog.Builder builder = new AlertDialog.Builder(this);
builder.setTitle(R.string.tit_advertencia_2);
builder.setMessage(R.string.advertencia_2)
       .setCancelable(true)
       .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() { 
    	   public void onClick(DialogInterface dialog, int id) {
    		   // The database row goes first and the five photo files follow; a file that is
    		   // already gone is simply skipped.
    		   gestionBBDD_D_Nombre(nombre);
    		   borrarFotoDeSD(fullPathFoto);                 
                borrarFotoDeSD(fullPathFotoTarea1);
                borrarFotoDeSD(fullPathFotoTarea2);
                borrarFotoDeSD(fullPathFotoTarea3);
                borrarFotoDeSD(fullPathFotoTarea4);
    		     dialog.cancel();
                 Intent returnIntent = new Intent();
                 // The activity was started with startActivityForResult, so the caller receives
                 // this result when finish runs.
                 setResult(RESULT_CANCELED, returnIntent);
                 finish();			                  
       }
            }) 
       .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int id) {
    		     dialog.cancel();
       }
            });
AlertDialog alert = builder.create();
alert.show();
}

public void gestionBBDD_D_Nombre(String nombre_border) {
	// --------------------------------------------
	// GESTION DE LA BASE DE DATOS borrar por nombre
	// --------------------------------------------

	 //Abrimos la base de datos 'DBUsuarios' en modo escritura  
	 UsuariosSQLiteHelper usdbh =  new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);  
	 SQLiteDatabase db = usdbh.getWritableDatabase();			
	 // The name is bound as a parameter, so quotes in a name cannot break the statement; every row
	 // with that exact name is removed.
	 db.execSQL("DELETE FROM Usuarios where name=?", new Object[] {nombre_border});			
	 // Notificamos el fin del borrado
	 Toast.makeText(this, R.string.datos_borrados, Toast.LENGTH_SHORT).show();
	 db.close();						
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
     // Sized from the row count, which already reflects the grouping, so i never runs past the
     // array.
     lista_nombres = new String[len];
     if (c.moveToFirst()) {
         //Recorremos el cursor hasta que no haya más registros
         do {
        	 	String name = c.getString(c.getColumnIndex("name"));	        	 	
                lista_nombres[i] = name;
                i++;
         } while(c.moveToNext());
     } else {
          // With no users the activity shows a notice and finishes instead of showing an empty
          // list.
          Toast.makeText(this, R.string.no_hay_datos, Toast.LENGTH_SHORT).show();
          finish();
     }
     c.close();
     bd.close();    
   }
}	

@Override
protected void onPause() {
 super.onPause();
 // The player comes from onResume, so it exists whenever onPause runs; finishing here means that
 // leaving the screen closes it.
 intro.stop();
 intro.release();	 
 finish(); //vamos a finalizar
  }

@Override
protected void onResume() {
	super.onResume();
	// A new player is made on each resume because onPause released the old one.
	intro = MediaPlayer.create(this, R.raw.barquito_4);
	intro.setLooping(true);
   // Recuperamos la preferencia volumen
	SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE); 	
	// A missing "volumen" preference counts as "on", so music plays unless another screen stored a
	// different value.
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

}
