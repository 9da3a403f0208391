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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Lists the backup folders under <external>/Android/data/<package>_Backup. A chosen folder
 * replaces the pictures directory and the DBUsuarios file.
 */
public class Restore extends Activity {

	
	Date hoy;
	Calendar calendar;
	File dirBackups;
	String dirBackupsPath;
	String fullPathFoto;
	
	String nombre_backup;
	// Empty until read_dirs_from_dir lists the backups, which it skips when storage can't be read.
	String[] lista_backups = new String[0];
	File dirFotos;
	String dirFotosPath;
	String nombre_foto;
	String es_nuevo;
	
	// La versión es de la DB (se usa para la actualización cuando se sube una nueva versión del app) //
	// Cada vez que se actualice el fichero de la DB hay que cambiarla y ponerla un o > a la anterior //
	
	int DB_VERSION = 2;
	
	private static final int MNU_OPC1 = 1;
	private static final int MNU_OPC2 = 2;
	private static final int MNU_OPC3 = 3;
	
	String volumen_on;
	public MediaPlayer intro;
       
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // Quitar el título //
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        stopForceScreenOn();
        
        // Pantalla completa //
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
 
        setContentView(R.layout.restore);
        
        // Definir la ruta donde se almacenarán las fotos (pictures) //
        String packageName = getApplicationContext().getPackageName();
        
        dirFotosPath  = Environment.getExternalStorageDirectory().
                  getAbsolutePath() + File.separator + "Android" + File.separator + "data" + 
                  File.separator + packageName + File.separator + "pictures";
 
        // This is a sibling of the package's own data folder, not inside it. For example,
        // <external>/Android/data/<package>_Backup.
        dirBackupsPath  = Environment.getExternalStorageDirectory().
                getAbsolutePath() + File.separator + "Android" + File.separator + "data" + 
                File.separator + packageName + "_Backup";
        
        dirBackups = new File(dirBackupsPath);
        // Created up front so the listing below finds an existing, possibly empty, directory.
        if (!dirBackups.exists()) {
        	dirBackups.mkdirs();
        }          
        
        // Leer los backups contenidos en dirBackupsPath //
        read_dirs_from_dir(dirBackupsPath);
 
        ListView lista_nombres1 = (ListView) findViewById(R.id.lista_nombres1);
        //La lista debe ocupar 0px a no ser que haya más de 0 //
        if (lista_backups.length == 0) {
        	// Cambiamos los atributos //
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.MATCH_PARENT, 
        			0, 1);
        	lista_nombres1.setLayoutParams(lp);
        	lista_nombres1.setVisibility(View.INVISIBLE);
        	// With no backups, the dialog's OK button closes the screen. The empty adapter is
        	// still set below.
        	mostrarNoHayParaRestaurar();
        }
        
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, lista_backups);
        lista_nombres1.setAdapter(adapter);
        
        lista_nombres1.setOnItemClickListener(new AdapterView.OnItemClickListener() {		  
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			
		      // Nos obtenemos el texto //
			  nombre_backup = lista_backups[position];	
			  
			  mostrar_dialogo_estas_seguro();
			    
			}		  
		});	
        
        // Poner el banner de admob //
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build(); // carga el banner
        adView.loadAd(adRequest);

	}    	
    
    /**
     * es_nuevo is "NO" if nombre equals any listed backup name, and "SI" otherwise, including for
     * an empty list. The scan has no early exit, but the result is the same.
     */
    public void averiguar_es_nuevo(String nombre) {
    	
   	   es_nuevo = "SI";
   	   for(int i=0; i<lista_backups.length; i++) {
      	   String es_nuevo1 = lista_backups[i];
      	   if(es_nuevo1.equals(nombre)) {
      		   es_nuevo = "NO";
      	   }
     	  }   	   
      }    		
   
   
   
   /**
    * Two passes over the same listing: the first counts directories to size the array exactly, the
    * second fills it. Plain files are skipped. listFiles gives no order guarantee, so the list
    * shows the file system's order.
    */
   public void read_dirs_from_dir(String dir) {
		
	   	int numero = 0;
	   	String estado = Environment.getExternalStorageState();
	   	int i,j;
	   	
	   	// A read-only mount is enough for listing. lista_backups is assigned only inside this
	   	// branch.
	   	if (Environment.MEDIA_MOUNTED.equals(estado) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado)) {
	   		
	   		File dir1 = new File(dir); 
	   		
	   		File[] files1 = dir1.listFiles();
	   		
	   		// Averiguar cuántos son para inicializar el array //
	   		numero = 0;
	   		if (files1 != null) {
	   			for(i=0; i<files1.length; i++) {  
	   				if(files1[i].isDirectory()) {
	   					numero = numero + 1;
	   				}
	   			}
	   		}
	  
	  	  lista_backups = new String[numero];
	  	  j = 0;
	  	  if (files1 != null) {
	  		for(i=0; i<files1.length; i++) {  
	  			if(files1[i].isDirectory()) {
	  				lista_backups[j] = files1[i].getName();
	  				j = j + 1;
	  			}
	  		}
	  	  }
	   }
    }
   
  
	/**
	 * nombre_backup is the full folder path here. Nothing happens, with no message, unless the
	 * storage is mounted writable. Steps run in order: replace pictures, then the database, then
	 * toast and close.
	 */
	public void restore(String nombre_backup) throws IOException {
	
		// Estado de la memoria externa (tarjeta SD) //
		String estado = Environment.getExternalStorageState();
		boolean sdDisponible = false;
		  	  	
		if (Environment.MEDIA_MOUNTED.equals(estado)) {
	          // Tenemos acceso completo (escritura y lectura) //
	          sdDisponible = true;
	      } 
		  else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado)) {
	          // Tenemos acceso parcial (sólo lectura), no se puede restaurar //
	          sdDisponible = false;
	      } else {
	          // Algo anda mal con la SD
	          sdDisponible = false;
	      }
		  	  	
		  if (sdDisponible) {
	      	
			  // Borrar el directorio de pictures destino y volverlo a crear //		  		  
			  File dirDestinoPictures =  new File(dirFotosPath);
			  // The destination is wiped before any copy. If a copy later throws, pictures already
			  // deleted are not brought back.
			  FileUtils.deleteDirectory(dirDestinoPictures);
			  if (!dirDestinoPictures.exists()) {
				  dirDestinoPictures.mkdirs();
			  }
			  
			  // Directorio origen de pictures //
			  String dirOrigenPicturesPath = nombre_backup + File.separator + "pictures";
			  File dirOrigenPictures =  new File(dirOrigenPicturesPath);
			  
			  File[] files;
			  File file1, file2;
			  
			  // A backup without a pictures folder still restores the database and leaves an empty
			  // pictures directory.
			  if (dirOrigenPictures.exists()) {

				  files = dirOrigenPictures.listFiles();				  
				  if (files != null) {
					  	for(int i=0; i<files.length; i++) {  					 
					  		
					  		file1 = files[i];
						  	// Rebuilt from the source directory and the file's name. Copies are
						  	// flat and keep their names, and subfolders are not descended into.
						  	file2 = new File(dirOrigenPicturesPath + File.separator + file1.getName());
						  	// An IOException here ends restore: the remaining pictures and the
						  	// database are skipped, and the exception goes to the dialog handler.
						  	FileUtils.copyFile(new FileInputStream(file2), new FileOutputStream(new File(dirFotosPath + File.separator + file1.getName()))); 
		
					  	}	  					  	
				  }			  			  
			  }
			  
			  // Restore del fichero de la BBDD //
			  
			  // Fichero origen que es donde está la copia de seguridad - backup - (viene como parámetro) //
			  String sFileBackupBBDD = nombre_backup + File.separator + "DBUsuarios"; 
	
			  // Path destino file de la BBDD //
			  String sFileDestinoBBDD = getDatabasePath("DBUsuarios").getAbsolutePath();
			  
			  // Cerrar para poder sobreescribir: primero lo abrimos y luego lo cerramos //
			  UsuariosSQLiteHelper usdbh = new UsuariosSQLiteHelper(Restore.this, "DBUsuarios", null, DB_VERSION);
			  // Opening creates or upgrades the file to DB_VERSION, and closing releases it before
			  // it is overwritten.
			  SQLiteDatabase db = usdbh.getReadableDatabase();
		      if(db != null)
		      { 
		    	  db.close();
		      }
		      
			  // Copiar el backup restaurándolo (sobescribir el actual -igualito que quede el !-) //			
		      usdbh.importDatabase(sFileBackupBBDD, sFileDestinoBBDD);
			  Toast.makeText(this, R.string.restore_done, Toast.LENGTH_SHORT).show();
			  // The screen closes only after a completed restore.
			  this.finish();
		  }			  		 
	}
	
	
		    
	/**
	 * Back also dismisses this dialog, because it is cancelable, but only OK closes the screen.
	 */
	public void mostrarNoHayParaRestaurar() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tit_advertencia_no_hay_restores);
        builder.setMessage(R.string.advertencia_no_hay_restores)
               .setCancelable(true)
               .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {       
                	   dialog.cancel();
                	   finish();
                   }                  
               });

        AlertDialog alert = builder.create();
        alert.show();
   }
	
		
	// Para mostrar información sobre la restauración //
    public void mostrarInfo(View v) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tit_advertencia_restore_info);
        builder.setMessage(R.string.advertencia_restore_info)
               .setCancelable(true)
               .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {       
                	   dialog.cancel();
                   }                  
               });

        AlertDialog alert = builder.create();
        alert.show();
   }
   
    
    
   public void mostrar_dialogo_empty() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tit_advertencia_backup_vacio);
        builder.setMessage(R.string.advertencia_backup_vacio)
               .setCancelable(true)
               .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {       
                	   dialog.cancel();
                   }                  
               });

        AlertDialog alert = builder.create();
        alert.show();
   }
   
   
   
   public void mostrar_dialogo_estas_seguro() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tit_advertencia_restore);
        builder.setMessage(R.string.advertencia_restore)
               .setCancelable(true)
               .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {       	    
                	   // restore runs in this click handler, on the main thread, so the toast
                	   // shows after it returns.
                	   try {
                			Toast toast = Toast.makeText(Restore.this, R.string.esperar, Toast.LENGTH_SHORT);
                			toast.show();	   		   	   	       	
                	   		restore(dirBackupsPath + File.separator + nombre_backup);
                	   } catch (IOException e) {
                		   // Failures are only logged. The dialog still closes, and the screen
                		   // stays open with the pictures directory possibly already replaced.
                		   e.printStackTrace();
                	   }
             	       dialog.cancel();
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
    
    
   /**
    * Read-only storage counts as available. Returns null if the file is missing or cannot be
    * decoded.
    */
   public Bitmap devuelveFotoDeSD(String direccion) {

	  File jpeg = new File(direccion);

	  boolean sdDisponible = false;

	  // Estado de la memoria externa (tarjeta SD) //
	  String estado = Environment.getExternalStorageState();

	  if (Environment.MEDIA_MOUNTED.equals(estado)) {
          // Tenemos acceso completo (escritura y lectura) //
          sdDisponible = true;
      } 
	  else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado)) {
          // Tenemos acceso parcial (sólo lectura) //
          sdDisponible = true;
      } else {
          // Algo anda mal con la SD //
          sdDisponible = false;
      }
 
      // Obtenemos la imagen //
	  Bitmap foto = null;
      if ((sdDisponible) && (jpeg.exists())) {
      	  String bmPath = jpeg.getAbsolutePath();
      	  foto = BitmapFactory.decodeFile(bmPath);
      }  
      return(foto);         
   }
   
   
   
   // Operaciones con la Base de datos //
   public void gestionBBDD_Leer_Nombres() {
	   
	   //Abrir la base de datos en modo lectura
       UsuariosSQLiteHelper usdbh = new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);
       SQLiteDatabase db = usdbh.getReadableDatabase();

       if(db != null)
       {  

    	  String[] campos = new String[] {"name"};
          Cursor c = db.query("Usuarios", campos, null, null, "name", null, "name");
          
          // Inicializar el array //
          Integer num_registros = c.getCount();
          lista_backups = new String[num_registros];
          Integer i = 0;
          
          String nombre;
          
 	      //Recorremos los resultados para mostrarlos en pantalla //
          if (c.moveToFirst()) {
               //Recorremos el cursor hasta que no haya más registros
               do {
            	  nombre = c.getString(c.getColumnIndex("name"));  
		          // Vamos dando valor al array //
		          lista_backups[i] = nombre;   
		          i = i + 1;
               } while(c.moveToNext());
          }
          
          c.close();
          db.close();
       }	
   }
   
   
   /**
    * es_nuevo becomes "NO" when the exact name exists in Usuarios and "SI" otherwise. It is left
    * unchanged if no database is returned.
    */
   public void gestionBBDD_GetNombre(String nombre) {
	   
	   //Abrir la base de datos en modo lectura
       UsuariosSQLiteHelper usdbh = new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);
       SQLiteDatabase db = usdbh.getReadableDatabase();

       if(db != null)
       {  
    	  String[] campos = new String[] {"name"};
    	  String[] args = new String[] {nombre};
    	  Cursor c = db.query("Usuarios", campos, "name=?", args, "name", null, "name");
    	  
          Integer i = 0;
          String nombre1;
          
 	      //Recorremos los resultados //
          if (c.moveToFirst()) {
               //Recorremos el cursor hasta que no haya más registros
               do {
            	  nombre1 = c.getString(c.getColumnIndex("name"));  
            	  es_nuevo = "NO";
            	  i = i + 1;
               } while(c.moveToNext());
          }
          else {
        	  es_nuevo = "SI";
          }
          
          c.close();
          db.close();
       }	
   }
   
   
   public void lanzarPantallaFormulario(String nombre, String es_nuevo) {    
	  Intent i = new Intent(this, Registro.class);
      String nombre1 = nombre;
      String es_nuevo1 = es_nuevo;
      i.putExtra("com.cyvelio.android.goodpoint.NOMBRE", nombre1);
      i.putExtra("com.cyvelio.android.goodpoint.ESNUEVO", es_nuevo1);
      startActivity(i);
   }
   
   
   // Borrar la Base de datos //
   public void gestionBBDD_D() {
	   //Abrimos la base de datos 'DBUsuarios' en modo escritura
       UsuariosSQLiteHelper usdbh = new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);
       SQLiteDatabase db = usdbh.getWritableDatabase();
       // Empties Usuarios and then schedules the close. The caller's photo deletion and toast
       // still run afterwards.
       db.execSQL("DELETE FROM Usuarios");
       db.close();
       finish(); 
   }
   
   
   // Borrar el directorio de fotos de la SD que tiene todas las fotos //

   public void borrarDirectorioDeSD(String nombre) {

	  File direccion = new File(nombre);

	  boolean sdDisponible = false;

	  // Estado de la memoria externa (tarjeta SD) //
	  String estado = Environment.getExternalStorageState();

	  // Only a writable mount allows deleting.
	  if (Environment.MEDIA_MOUNTED.equals(estado)) {
          // Tenemos acceso completo (escritura y lectura) //
          sdDisponible = true;
      } 
	  else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado)) {
          // Tenemos acceso parcial (sólo lectura), no se puede borrar //
          sdDisponible = false;
      } else {
          // Algo anda mal con la SD //
          sdDisponible = false;
      }
 
      if ((sdDisponible) && (direccion.exists())) {
    	  
    	  File[] children = direccion.listFiles();
    	  if (children != null) {
    		  for (int i = 0; i < children.length; i++)
    		  {
    			  // Removes files directly inside the folder. Non-empty subfolders remain.
    			  children[i].delete();
    		  }
    	  }
      }          
   }

      
   // Borra un solo nombre (pantalla particular) //
   public void pantalla_Borrar_Nombre() {
	   Intent i = new Intent(this, BorradorNombre.class); 
	   startActivityForResult(i,1);
   }
         
    @Override       
    protected void onPause(){
        super.onPause();
        // Released here and recreated in onResume, so both calls must stay paired.
        intro.stop();
        intro.release();
        // Closes on every pause, so coming back rebuilds the screen and lists the backups again.
        this.finish();
    }
    
    
    @Override
    protected void onResume() {

    	super.onResume();
   	 
     	intro = MediaPlayer.create(Restore.this, R.raw.barquito_4);
     	intro.setLooping(true);      
     	
    	// Ver si hay que activar el sonido o no //
        SharedPreferences sharedPref = getSharedPreferences("datos", Context.MODE_PRIVATE);            
        // Music plays unless "volumen" has been saved with a value other than "on".
        volumen_on = sharedPref.getString("volumen", "on");
        
     	if(volumen_on.equals("on")) {
     		intro.start();
     	}
     	
     }
 
   private void stopForceScreenOn() {
       getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       menu.add(0, MNU_OPC1, 0, R.string.borrar_por_nombre);
       menu.add(0, MNU_OPC2, 0, R.string.borrar_todo);

       return true;
   }
   
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

       switch (item.getItemId()) {
           case MNU_OPC1:
        	   pantalla_Borrar_Nombre();
               return true;
           case MNU_OPC2:           
        	   AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
               builder1.setTitle(R.string.tit_advertencia_2);
               builder1.setMessage(R.string.advertencia_2)
                      .setCancelable(false)
                      .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int id) {       	   
                        	  gestionBBDD_D();
                        	  // Runs even though gestionBBDD_D already called finish(), because
                        	  // finish only takes effect after this handler returns.
                        	  borrarDirectorioDeSD(dirFotosPath);
                        	  dialog.cancel();
                        	  Toast toast = Toast.makeText(Restore.this, R.string.datos_borrados, Toast.LENGTH_SHORT);
                        	  toast.show();	  
                          }
                      })
                      .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int id) {
                               dialog.cancel();
                          }
                      });
               AlertDialog dialogo1 = builder1.create();
               dialogo1.show();    
               return true;
           default:
               return super.onOptionsItemSelected(item);
       }

   }

}
