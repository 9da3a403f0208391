/*
 * Backs up the app's photo folder and its DBUsuarios database into a named subfolder of a backup
 * directory on external storage, and offers menu actions that wipe user data. onCreate builds the
 * folder paths, proposes a dated name and lists the existing backup subfolders. The continue
 * button runs backup() directly for a new name, while an existing name, whether typed or tapped in
 * the list, first needs an overwrite confirmation. backup() copies the photos, passes the database
 * paths to the helper's exportDatabase, then writes a semicolon-separated CSV of the Usuarios
 * table beside them and closes the screen. The fields lista_backups, nombre_backup and es_nuevo
 * carry state between these steps, so the list must be refreshed and the name set before the
 * existence check and the backup run.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Backup extends Activity {
    /**
     * Created in onResume and stopped and released in onPause, so each visible period gets a fresh
     * player.
     */
    public MediaPlayer intro;
    Calendar calendar;
    Date hoy;
    /**
     * Item ids for the options menu; onOptionsItemSelected switches on the first two.
     */
    private static final int MNU_OPC1=1;
    private static final int MNU_OPC2=2;
    private static final int MNU_OPC3=3;
    String volumen_on;
    /**
     * Every UsuariosSQLiteHelper opened on this screen is given this version number.
     */
    int DB_VERSION = 2;
    // Empty until read_dirs_from_dir lists the backups, which it skips when storage can't be read.
    String[] lista_backups = new String[0];
    /**
     * Subfolder name under dirBackupsPath for the current backup; gestionBBDD_Leer_TODO builds the
     * CSV path from this field rather than from backup's argument, so it must name the same folder
     * that backup() receives.
     */
    String nombre_backup;
    /**
     * Set to "SI" or "NO" by averiguar_es_nuevo and gestionBBDD_GetNombre; the click handler
     * compares it with "NO", so anything else counts as new.
     */
    String es_nuevo;
    String nombre_foto;
    String fullPathFoto;
    File dirFotos;
    File dirBackups;
    String dirFotosPath;
    String dirBackupsPath;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView, which the platform enforces by
        // throwing otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        stopForceScreenOn();
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.backup);

      	View button = findViewById(R.id.continue_button);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.bounce1);
        button.setAnimation(anim);
        
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Whitespace counts as content: only a completely empty field triggers the
            	// empty-name dialog.
            	String nombre_backup_recuperado=((TextView)findViewById(R.id.editText1)).getText().toString();
            	if (nombre_backup_recuperado.equals("")){
            		mostrar_dialogo_empty();
            	}
            	else{
               		nombre_backup=nombre_backup_recuperado;
               		// Re-reads the backup folder on each press so the existence check also sees
               		// folders made since the screen opened.
               		read_dirs_from_dir (dirBackupsPath);
            		averiguar_es_nuevo(nombre_backup);
           		if (es_nuevo.equals("NO")){
        			mostrar_dialogo_ya_existe();
        		}
            	else{
  
            		try {
            				Toast.makeText(Backup.this, R.string.esperar, Toast.LENGTH_LONG).show();   
							// On success backup() finishes the activity; if storage isn't writable
							// it returns without a result toast and the screen stays open.
							backup(dirBackupsPath+File.separator+nombre_backup);
						} catch (IOException e) {
							// A failed copy leaves the screen open and tells the user.
							e.printStackTrace();
							Toast.makeText(Backup.this, R.string.backup_error, Toast.LENGTH_LONG).show();
						}
            	}
            	}
            }

        });      
      	
        
        // recupera fecha actual
        calendar = Calendar.getInstance();
        hoy = calendar.getTime();
        // Quoted underscores are literal, so the default name is "Backup_" followed by a
        // four-digit year, a two-digit month and a two-digit day joined by underscores.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy'_'MM'_'dd");
        String el_hoy = sdf.format(hoy);
        TextView texto1=(TextView) findViewById(R.id.editText1);
        texto1.setText("Backup_"+el_hoy); 
        
        
        // Rutas de fotos y de backups en el almacenamiento externo
        String packageName = getApplicationContext().getPackageName();
        // Photos live inside the app's folder under Android/data, while backups go to a sibling
        // folder named after the package plus "_Backup", one subfolder per backup.
        dirFotosPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android"+File.separator+"data"+File.separator+ packageName +File.separator+"pictures";
        dirBackupsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator  +"Android"+File.separator+"data"+File.separator+ packageName+"_Backup";
        dirBackups = new File(dirBackupsPath);     
        // mkdirs also creates missing parents; its result is not checked, and a failed creation
        // just leaves the list empty.
        if (!dirBackups.exists()) {dirBackups.mkdirs();}
        read_dirs_from_dir (dirBackupsPath);
        
        ListView lista_nombres1 = (ListView)findViewById(R.id.lista_nombres1);
        // condicion si lista vacia
        if (lista_backups.length==0){
		// With no backups the list gets zero height and weight 1 and is hidden, so it still takes
		// its share of the layout but shows nothing.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,1.0f);
		lista_nombres1.setLayoutParams(params);
        lista_nombres1.setVisibility(View.INVISIBLE);  
        }
        lista_nombres1.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item, lista_backups));

        lista_nombres1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// Picking an existing name bypasses the text field and goes straight to the
        		// overwrite confirmation for that name.
        		nombre_backup=lista_backups[position];
        		mostrar_dialogo_ya_existe();
        		}
        });
        // Publicidad
        final AdView adView = (AdView) findViewById(R.id.adView);
       	AdRequest adRequest = new AdRequest.Builder()
       	.build();
        adView.loadAd(adRequest);
       	
       }
    /**
     * Exact, case-sensitive match against the last listing: with lista_backups {"A","b"}, "B"
     * gives "SI" and "b" gives "NO". Callers must refresh lista_backups first, as the continue
     * button does.
     */
    public void averiguar_es_nuevo(String elemento_backup) {
 	   es_nuevo="SI";	   
 	    for (int i=0; i<lista_backups.length;i=i+1){
 	    		if (lista_backups[i].equals(elemento_backup))es_nuevo="NO";
        }
    }
    /**
     * Two passes over one listing: the first counts subdirectories so the array can be sized
     * exactly, the second fills it in listing order. With two folders and one plain file the array
     * has length 2 and the file is skipped. A missing path makes listFiles return null and gives
     * an empty array.
     */
    public void read_dirs_from_dir (String path){
    			int cont = 0;
				String state = Environment.getExternalStorageState();
			     boolean mExternalStorageAvailable = false;
			     boolean mExternalStorageWriteable = false;
			     if (Environment.MEDIA_MOUNTED.equals(state)) {
			         // We can read and write the media
			         mExternalStorageAvailable = mExternalStorageWriteable = true;
			     } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			         // We can only read the media
			         mExternalStorageAvailable = true;
			         mExternalStorageWriteable = false;
			     } else {
			         // Something else is wrong. It may be one of many other states, but all we need
			         //  to know is we can neither read nor write
			         mExternalStorageAvailable = mExternalStorageWriteable = false;
			         
			     }
			     // Listing only needs read access, so the read-only state is enough here.
			     if (mExternalStorageAvailable){
			    	 File directorio = new File(path);
	    			 File[] ficheros = directorio.listFiles();
	    			 if(ficheros != null){
	    				 for (int x=0;x<ficheros.length;x++){
	    				    File fichero=ficheros[x];
	    				    if (fichero.isDirectory())cont=cont+1;
	    				 }
	    			 }
	    	 // 1. Preparar array path (de cantidad fija)
	    			lista_backups = new String[cont];
	    	 // 2. Bucle para asignación valores al array path	 
	    			
	    			if(ficheros != null){
	    				// The counter is reset so it now serves as the next free index.
	    				cont=0; 
	    				for (int x=0;x<ficheros.length;x++){
	    				    File fichero=ficheros[x];
	    				    if (!fichero.isDirectory())continue;
	    				    lista_backups[cont]=fichero.getName();
	    				cont=cont+1;
	    				}  				
			}
	    	 			
	    	   }     
   }   
    /**
     * Does nothing unless storage is mounted writable; in read-only or other states it returns
     * silently without closing the screen.
     */
    public void backup (String destination) throws IOException{
    	String state = Environment.getExternalStorageState();
    	String subcarpeta="pictures";
     boolean mExternalStorageAvailable = false;
     boolean mExternalStorageWriteable = false;
     if (Environment.MEDIA_MOUNTED.equals(state)) {
         // We can read and write the media
         mExternalStorageAvailable = mExternalStorageWriteable = true;
     } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
         // We can only read the media
         mExternalStorageAvailable = true;
         mExternalStorageWriteable = false;
     } else {
         // Something else is wrong. It may be one of many other states, but all we need
         //  to know is we can neither read nor write
         mExternalStorageAvailable = mExternalStorageWriteable = false;
     }
     if (mExternalStorageWriteable){
  	   // crear directorio...
  	  	 File file2 = new File (destination + File.separator + subcarpeta);
	     // Creating destination/pictures also creates destination itself, which the database step
	     // and the CSV then use.
	     if (!file2.exists()) {file2.mkdirs();}
	     // backup desde carpeta origen a carpeta destino
	     	File dirFotos = new File(dirFotosPath);
	     	// Only top-level entries of the photo folder are copied, keeping their names; a
	     	// FileOutputStream on an existing name truncates it, so repeating a backup into the
	     	// same folder overwrites the old copies. A missing photo folder gives null and no
	     	// photos are copied.
	     	File[] ficheros = dirFotos.listFiles();
	     	if(ficheros != null){
		        for (int x=0;x<ficheros.length;x++){
		              File ficheroOrigen=ficheros[x];
		              File ficheroDestino = new File (destination +File.separator + subcarpeta+File.separator+ficheroOrigen.getName());
		              // An IOException from any copy stops the remaining copies and the database
		              // step and reaches the caller's catch.
		              FileUtils.copyFile(new FileInputStream(ficheroOrigen), new FileOutputStream(ficheroDestino));
		        }
	         }
	     	
	     	// fileFrom is the DBUsuarios file inside the backup folder and fileTo is the live
	     	// database where the helper keeps it; exportDatabase receives them as (fileTo,
	     	// fileFrom).
	     	String fileFrom = destination+File.separator+"DBUsuarios";
	     	String fileTo = getDatabasePath("DBUsuarios").getAbsolutePath();
	     	UsuariosSQLiteHelper mHelper = new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);
	     	// Opening and closing through the helper before exportDatabase leaves this screen with
	     	// no open connection to the database file while it is handled.
	     	SQLiteDatabase mDatabase =mHelper.getReadableDatabase();
	        if (mDatabase !=null){
	        	mDatabase.close();
	        }
	        mHelper.exportDatabase(fileTo, fileFrom);
	        
	        // The CSV goes into the same backup folder, located through nombre_backup.
	        gestionBBDD_Leer_TODO();
	     	
	     	Toast.makeText(Backup.this, R.string.backup_done, Toast.LENGTH_SHORT).show();
			// Reached only when every earlier step succeeded; an exception skips it and the caller
			// keeps the screen open.
			finish();
			
      }           
  
    }
	/**
	 * Has the shape of a view click handler and shows a dismissable information dialog whose only
	 * button closes it.
	 */
	public void mostrarInfo(View v) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
	    dialogo1.setTitle(R.string.tit_advertencia_backup_info);
		dialogo1.setMessage(R.string.advertencia_backup_info).setCancelable(true)
	   		.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	    		   	public void onClick(DialogInterface dialog, int id) {
	    		   		dialog.cancel();
	    		   		}
				})           
				;      
	    	 AlertDialog alert1 = dialogo1.create();
	    	 alert1.show();
		
	}
	/**
	 * Shown when the name field is empty; its single button only dismisses it.
	 */
	public void mostrar_dialogo_empty() {
		 AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		  dialogo1.setTitle(R.string.tit_advertencia_backup_vacio);
		  dialogo1.setMessage(R.string.advertencia_backup_vacio).setCancelable(true)
			    		   .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						    		   public void onClick(DialogInterface dialog, int id) {
						    		   		dialog.cancel();
						    		   		}
									})           
									;      
			    	 AlertDialog alert1 = dialogo1.create();
			    	 alert1.show();
		 
	 }
	/**
	 * Continue runs backup() with the current nombre_backup, overwriting same-named files in that
	 * folder; cancel leaves everything unchanged.
	 */
	public void mostrar_dialogo_ya_existe() {
	     // Instanciar un objeto AlertDialog
		  AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		  dialogo1.setTitle(R.string.tit_advertencia_ya_existe);
		  dialogo1.setMessage(R.string.advertencia_ya_existe).setCancelable(true)
		    		   .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
		    		   public void onClick(DialogInterface dialog, int id) {
					    	    try{
					    		Toast.makeText(Backup.this, R.string.esperar, Toast.LENGTH_LONG).show();
								backup(dirBackupsPath+File.separator+nombre_backup);
					    	    }
					    		catch (IOException e) {e.printStackTrace();
					    		Toast.makeText(Backup.this, R.string.backup_error, Toast.LENGTH_LONG).show();}

					    	// Runs after success, when backup() has already asked the activity to
					    	// finish, and also after a caught error.
					    	dialog.cancel();
		    		   }
					})           
					.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
							   }
			   			});      
		 AlertDialog alert1 = dialogo1.create();
		 alert1.show();
		 
	}	
	/**
	 * Exports the Usuarios table as a CSV with a header line and one line per record, fields
	 * joined by ";" and lines ended with "\r\n". Text columns are inserted as-is and numeric ones
	 * read with getInt. Rows are sorted by all columns in order, starting with name.
	 */
	public void gestionBBDD_Leer_TODO() {
        final String TABLE_USUARIOS = "Usuarios";
        final String TASK_TABLA_ID = "task_id";

        String state = Environment.getExternalStorageState();
       	 boolean mExternalStorageAvailable = false;
       	 boolean mExternalStorageWriteable = false;
             if (Environment.MEDIA_MOUNTED.equals(state)) {
        		 mExternalStorageAvailable = mExternalStorageWriteable = true;
             } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        		 mExternalStorageAvailable = true;
        		 mExternalStorageWriteable = false;
	        } 
       	 // Without the MEDIA_MOUNTED state the export is skipped silently.
       	 if (mExternalStorageWriteable){
        UsuariosSQLiteHelper usdbh =
                new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);
        SQLiteDatabase db = usdbh.getReadableDatabase();
        if (db != null) {
        	
        	 Cursor c = db.query(TABLE_USUARIOS, 
        			 new String[] {"name",TASK_TABLA_ID,"task_text","year","week","cell","value","medals","cups","aux1"},
                     null, 
                     null, 
                     null, 
                     null, 
                     "name,"+TASK_TABLA_ID+",task_text,year,week,cell,value,medals,cups,aux1"); // ordenado por todas las columnas
             // An empty table writes nothing, not even the header, so no CSV file is created.
             if (c.moveToFirst()) {                
            	// Writing the header through the new-file helper replaces a CSV left by an earlier
            	// backup of the same name, so rows are not appended after old data.
            	escribirLineaEnFicheroNuevo(dirBackupsPath+File.separator+nombre_backup+File.separator+"DBUsuarios.csv"
                		,"name"+";"+TASK_TABLA_ID+";"+"task_text"+";"+"year"+";"+"week"+";"+"cell"+";"+"value"+";"+"medals"+";"+"cups"+";"+"aux1"+"\r\n");
               do {
                	// A record named Ana with task_id 3, task_text Read and zero in the seven
                	// other numeric columns becomes "Ana;3;Read;0;0;0;0;0;0;0\r\n".
                	String fila_imprimir= 
                		c.getString(c.getColumnIndex("name"))+";"+String.valueOf(c.getInt(c.getColumnIndex(TASK_TABLA_ID)))+
                		";"+c.getString(c.getColumnIndex("task_text"))
                		+";"+String.valueOf(c.getInt(c.getColumnIndex("year")))+";"+
                		String.valueOf(c.getInt(c.getColumnIndex("week")))+";"+
                		String.valueOf(c.getInt(c.getColumnIndex("cell")))+";"+
                		String.valueOf(c.getInt(c.getColumnIndex("value")))+";"+
                		String.valueOf(c.getInt(c.getColumnIndex("medals")))+";"+
                		String.valueOf(c.getInt(c.getColumnIndex("cups")))+";"+
                		String.valueOf(c.getInt(c.getColumnIndex("aux1")))+"\r\n";
                	// Each row reopens the file in append mode and closes it again.
                	escribirLineaEnFicheroExistente(dirBackupsPath+File.separator+nombre_backup+File.separator+"DBUsuarios.csv",fila_imprimir);
                } while (c.moveToNext());
             }
             
             c.close();
            db.close();
        }
       } 
	}
		
	/**
	 * Appends to the file, creating it when absent; IOExceptions are only printed, so callers
	 * never learn of a failed write.
	 */
	public void escribirLineaEnFicheroExistente(String rutaYNombreFichero, String cadena) {
        try {
                File f = new File(rutaYNombreFichero);
                // Closed by the try, also when the append fails.
                try (FileWriter fw = new FileWriter (f, true)) {
                fw.append(cadena);
                fw.flush();
                }
                } catch (IOException excepcion) {
                        excepcion.printStackTrace ();
                        }
        }
	/**
	 * Works like escribirLineaEnFicheroExistente but opens without append, so any existing content
	 * is replaced by cadena.
	 */
	public void escribirLineaEnFicheroNuevo(String rutaYNombreFichero, String cadena) {
        try {
                File f = new File(rutaYNombreFichero);
               // Closed by the try, also when the write fails.
               try (FileWriter fw = new FileWriter (f)) {
                fw.append(cadena);
                fw.flush();
                }
                } catch (IOException excepcion) {
                        excepcion.printStackTrace ();
                        }
        }
	
	/**
	 * Returns null when storage is neither mounted nor read-only, when the file does not exist, or
	 * when BitmapFactory cannot decode it.
	 */
	public Bitmap devuelveFotoDeSD(String rutayNombreFoto) {
		Bitmap myBitmap = null;
		File imgFile = new  File(rutayNombreFoto);
		String state = Environment.getExternalStorageState();
	     boolean mExternalStorageAvailable = false;
	     boolean mExternalStorageWriteable = false;
	     if (Environment.MEDIA_MOUNTED.equals(state)) {mExternalStorageAvailable = mExternalStorageWriteable = true;} 
	     else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {mExternalStorageAvailable = true; mExternalStorageWriteable = false;} 
	     if (mExternalStorageAvailable){
			if(imgFile.exists()){
			     myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			     }
				}
			return myBitmap;
	}	
	/**
	 * Replaces lista_backups, the array used by the list and averiguar_es_nuevo, with the distinct
	 * user names of Usuarios, grouped and sorted by name; sizing it to the cursor count gives each
	 * group one slot.
	 */
	public void gestionBBDD_Leer_Nombres() {
	     // BBDD
        UsuariosSQLiteHelper usdbh =
                new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION); 
        SQLiteDatabase db = usdbh.getReadableDatabase();
        if (db != null) {
        	 Cursor c = db.query("Usuarios", 
        			 new String[] {"name"},
                     null, 
                     null, 
                     "name", 
                     null, 
                     "name"); // agrupado y ordenado por nombre
        	 Integer cant=0;
        	 lista_backups=new String[Integer.valueOf(c.getCount())];
            if (c.moveToFirst()) {
                  do {
                    	String nombre_lista = c.getString(c.getColumnIndex("name"));
                    	lista_backups[cant]=nombre_lista;
                    	cant=cant+1;
                    	} while (c.moveToNext());}
            c.close();
            db.close();}
	}
	/**
	 * Sets es_nuevo to "NO" when at least one row has exactly this name, else "SI"; grouping by
	 * name means the loop runs at most once.
	 */
	public void gestionBBDD_GetNombre(String nombre_menu) {
	     // BBDD
       UsuariosSQLiteHelper usdbh =
               new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION); 
        SQLiteDatabase db = usdbh.getReadableDatabase();
        if (db != null) {
        	 Cursor c = db.query("Usuarios", 
        			 new String[] {"name"},
                    "name=?", 
                    new String[]{nombre_menu}, 
                    "name", 
                    null, 
                    "name");
        	 Integer cant=0;
           if (c.moveToFirst()) {
                 do {
                   	String nombre_lista = c.getString(c.getColumnIndex("name"));
                   	es_nuevo="NO" ;
                   	cant=cant+1;
                   	} while (c.moveToNext());
                 }
           else {
           	        es_nuevo="SI";            	
           }
           c.close();
           db.close();}

	}
	/**
	 * Opens the Registro screen, passing the name and the SI/NO flag under package-prefixed extra
	 * keys.
	 */
	public void lanzarPantallaFormulario(String nombre,String esnuevo) {
        Intent intent = new Intent(this, Registro.class);
        intent.putExtra("com.cyvelio.android.goodpoint.NOMBRE", nombre);
        intent.putExtra("com.cyvelio.android.goodpoint.ESNUEVO", esnuevo); 
        startActivity(intent);
	}
	/**
	 * Deletes every row of Usuarios, then finishes the activity.
	 */
	public void gestionBBDD_D() {
        // BBDD
       UsuariosSQLiteHelper usdbh =
               new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION); 
       SQLiteDatabase db = usdbh.getWritableDatabase();
        db.execSQL("DELETE FROM Usuarios"); 
        db.close();
        // finish only schedules the activity's end, so the caller's following statements, deleting
        // photos and showing the toast, still run.
        finish();
	}
	/**
	 * Deletes the direct entries of the folder but keeps the folder itself; File.delete fails on a
	 * non-empty subfolder and its result is not checked. Runs only when storage is writable.
	 */
	public void borrarDirectorioDeSD(String rutaBorrado){
		  boolean mExternalStorageAvailable = false;
		  boolean mExternalStorageWriteable = false;
		  File directorio = new File(rutaBorrado);
		  String state = Environment.getExternalStorageState();
	      if (Environment.MEDIA_MOUNTED.equals(state)) {mExternalStorageAvailable = mExternalStorageWriteable = true;} 
		  else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {mExternalStorageAvailable = true; mExternalStorageWriteable = false;} 
		  if (mExternalStorageWriteable){
			  if(directorio.exists())
				   {
				   File[] ficheros = directorio.listFiles();
				   if(ficheros != null) {
					   for(int x=0;x<ficheros.length;x++){
								      File fichero=ficheros[x];
								      fichero.delete();
								      }
				                       }            
				   }
		  }
		}
	public void pantalla_Borrar_Nombre() {
		Intent mIntent = new Intent(this, BorradorNombre.class);
        startActivityForResult(mIntent, 1);
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        // intro is set here because onResume, which creates it, always runs before onPause.
        intro.stop();
        intro.release();
        // Finishing on pause means leaving this screen in any way closes it, so the next visit
        // builds a new activity.
        finish();}
    @Override
    protected void onResume() {super.onResume();
    intro = MediaPlayer.create(this, R.raw.barquito_4);
    intro.setLooping(true);
    // The preference defaults to "on", so music plays unless "volumen" holds some other value.
    SharedPreferences preferencias=getSharedPreferences("datos",Context.MODE_PRIVATE);
	volumen_on=preferencias.getString("volumen", "on");
	if (volumen_on.equals("on")){intro.start();}
    }
        
    private void stopForceScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    menu.add(Menu.NONE,MNU_OPC1,Menu.NONE,R.string.borrar_por_nombre);
    menu.add(Menu.NONE,MNU_OPC2,Menu.NONE,R.string.borrar_todo);
    return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
	 // Only the two added items are handled; other ids go to the superclass.
	 switch (item.getItemId()){
	     case MNU_OPC1: 
	    	 pantalla_Borrar_Nombre();
	    	 return true;
		  case MNU_OPC2:
	        	 AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
				   dialogo1.setTitle(R.string.tit_advertencia_2);
			  	    // Not cancelable, so the back key cannot dismiss it and only the two buttons
			  	    // close it.
			  	    dialogo1.setMessage(R.string.advertencia_2).setCancelable(false)
			    		   .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
			    		   public void onClick(DialogInterface dialog, int id) {
			    			   // Database rows are deleted first, then the photo files, with no
			    			   // check of either result.
			    			   gestionBBDD_D();
			    			   borrarDirectorioDeSD (dirFotosPath);
			    			   dialog.cancel();
			    			   Toast.makeText(Backup.this, R.string.datos_borrados, Toast.LENGTH_SHORT).show();
			    			   }
							})           
							.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
			                   		public void onClick(DialogInterface dialog, int id) {
			                   		dialog.cancel();
			                   					    			   }
					   				});   
			    	 AlertDialog alert1 = dialogo1.create();
			    	 alert1.show();  
       return true;}
	 return super.onOptionsItemSelected(item); 
	 }

 }
