/*
 * Shows the app's settings screen as a list of five options and routes each tap to ejecutarOpcion
 * by list position. Most options open another activity: name entry, delete by name, sound
 * preferences, backup or restore. The delete-all option first asks for confirmation, then empties
 * the Usuarios table and deletes the files in the app's external pictures folder. The options menu
 * offers two of the same actions. Looping background music is created in onResume and stopped and
 * released in onPause, which also finishes the activity.
 */
package com.cyvelio.android.goodpoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class Settings extends Activity {

	//FOTO
	File dirFotos;
	String fullPathFoto;
	String dirFotosPath;
	String nombre, nombre_foto;
	String es_nuevo;
    
    /**
     * Labels for the list rows; their order is the position that ejecutarOpcion switches on, so
     * reordering them changes which action each row runs.
     */
    String[] lista_opciones;
    
    /**
     * Ids for the options-menu items added in onCreateOptionsMenu, offset from Menu.FIRST.
     */
    private static final int MNU_OPC1 = Menu.FIRST;    
    private static final int MNU_OPC2 = Menu.FIRST + 1;
    private static final int MNU_OPC3 = Menu.FIRST + 2;
    
    //MUSICA
    public MediaPlayer intro;
    /**
     * Holds the "volumen" preference read in onResume; only the exact value "on" starts the music.
     */
    String volumen_on;
    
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
        
        // The layout is set only after the no-title and fullscreen window flags, because Android
        // rejects requestWindowFeature once content has been set.
        setContentView(R.layout.settings);
        
        // Five slots, one for each case 0 to 4 in ejecutarOpcion.
        lista_opciones = new String[5];
        lista_opciones[0] = getResources().getString(R.string.anadir_modificar);
        lista_opciones[1] = getResources().getString(R.string.borrar_por_nombre);
        lista_opciones[2] = getResources().getString(R.string.borrar_todo);
    	lista_opciones[3] = getResources().getString(R.string.ajustes_sonido);
    	lista_opciones[4] = getResources().getString(R.string.backup_restore);
    	
        ListView lv = (ListView) findViewById(R.id.lista_opciones1);
        lv.setAdapter(new ArrayAdapter<Object>(this, R.layout.list_item, lista_opciones));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {

    			// position is the 0-based row index, so tapping the fourth row (position 3) opens
    			// the sound settings.
    			ejecutarOpcion(position);

    		}
    	});

        
        //IMAGEN
        String PACKAGE_NAME = getApplicationContext().getPackageName();
    	// Resolves to <external storage root>/Android/data/<package name>/pictures; the delete-all
    	// dialog depends on this field being set here before it can run.
    	dirFotosPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "data"  + File.separator + PACKAGE_NAME  + File.separator + "pictures";
        
	    //Pongo Admob
	    AdView adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    // Requests a banner ad for the adView declared in the settings layout.
	    adView.loadAd(adRequest);
		
	}
    
    
	/**
	 * Maps a row position to its action; any value outside 0 to 4 falls through the switch and
	 * does nothing.
	 */
	public void ejecutarOpcion(int opcion) {
		
		switch(opcion) {
				
			case 0: lanzarPantallaNombre();
			break;
			case 1: pantalla_Borrar_Nombre();
			break;
			case 2:
			
			// Nothing is deleted until the user presses the continue button; setCancelable(false)
			// keeps back presses and outside taps from dismissing the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
        	builder.setTitle(R.string.tit_advertencia_2);
       	 	builder.setMessage(R.string.advertencia_2)
       	    .setCancelable(false)
       	    .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
       	        public void onClick(DialogInterface dialog, int id) {
       	        	//ELIMINO DE LA BBDD TODOS LOS REGISTROS.
	       	        gestionBBDD_D();
	       	        
	       	        //ELIMINO DEL DIRECTORIO TODAS LAS FOTOS
	       	        borrarDirectorioDeSD(dirFotosPath);
	       	        
	       	        // gestionBBDD_D has already called finish(), so the screen closes once this
	       	        // listener returns and the toast appears as it closes.
	       	        dialog.cancel();
	       	        Toast.makeText(Settings.this, R.string.datos_borrados, Toast.LENGTH_SHORT).show();
       	        }
       	    })
       	    .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
       	        public void onClick(DialogInterface dialog, int id) {
       	             dialog.cancel();
       	        }
       	    });
       	 	AlertDialog alert = builder.create();
       	 	alert.show();
       	 	
			break;
			case 3: 
			pantalla_Ajustes_Sonido();
			break;
			
			case 4: 

			
			//DIALOGO DE SELECCIONAR BACKUP O RESTORE
			AlertDialog.Builder builder2 = new AlertDialog.Builder(Settings.this);
        	// Three buttons: positive starts a backup, neutral starts a restore, negative just
        	// closes the dialog.
        	builder2.setTitle(R.string.backup_restore);
       	 	builder2.setMessage(R.string.elegir)
       	    .setCancelable(false)
       	    .setPositiveButton(R.string.backup, new DialogInterface.OnClickListener() {
       	        public void onClick(DialogInterface dialog, int id) {

	       	        lanzarPantallaBackup();
	       	        
	       	        dialog.cancel();
       	        }
       	    })
       	    .setNeutralButton(R.string.restore, new DialogInterface.OnClickListener() {
       	        public void onClick(DialogInterface dialog, int id) {
       	    	
	       	     lanzarPantallaRestore();
				     
	       	        dialog.cancel();
       	        }
       	    })
		
			.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
       	        public void onClick(DialogInterface dialog, int id) {
       	             dialog.cancel();
       	        }
       	    });
       	 	AlertDialog alert2 = builder2.create();
       	 	alert2.show();
			break;
	
		
		}

	}
	
	
	//BORRAR EN LA BBDD
	public void gestionBBDD_D() {
	
		//GESTIONO LA BBDD
	    UsuariosSQLiteHelper usdbh = new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);
	   
	    // getWritableDatabase creates the file and table through the helper's onCreate if they do
	    // not exist yet, and runs onUpgrade if the stored version is lower than DB_VERSION.
	    SQLiteDatabase db = usdbh.getWritableDatabase();
	    			
		// With no WHERE clause, this removes every row for every user and keeps the empty table.
		String sqlDeleteName = "DELETE FROM Usuarios";
	    db.execSQL(sqlDeleteName);
	    	
	    db.close();  
	   
	    //vuelvo al inicio
	    finish(); 
		
	}
	
	//BORRAR DEL DIRECTORIO-DE-SD
	public void borrarDirectorioDeSD(String path) {
		
		//Obtengo el path
		File directory = new File(path);
		
		// Files are removed only when the storage state is MEDIA_MOUNTED. With a read-only mount
		// or no storage, the method returns without deleting anything.
		boolean sdDisponible = false;
		
		//Compruebo disponibilidad de la SD
		String estado = Environment.getExternalStorageState();
			
		if (Environment.MEDIA_MOUNTED.equals(estado))
		{
			sdDisponible = true;
		}
		
		//Compruebo permisos de escritura
		if (sdDisponible)
		{
			if (directory.exists()) {
				// listFiles returns null when the path is not a directory or cannot be read, hence
				// the check.
				File[] files = directory.listFiles();
				if (null != files) {
					for (int i = 0; i < files.length; i++) {
						// Only the direct entries are deleted, and the pictures folder itself
						// stays. File.delete fails on a subfolder that still has contents.
						files[i].delete();
					}
				}
			} 
		}
		
	}
	
	public void pantalla_Borrar_Nombre() {
	
	    Intent i = new Intent(this, BorradorNombre.class);
	    
	    // Request code 1 is the value onActivityResult checks to recognise the result from
	    // BorradorNombre.
	    startActivityForResult(i, 1);
	    
	}
	
	public void lanzarPantallaBackup() {
		
	    Intent i = new Intent(this, Backup.class);
	    startActivity(i);
	}
	
	public void lanzarPantallaRestore() {
		
	    Intent i = new Intent(this, Restore.class);
	    startActivity(i);
	}
	
	
	public void pantalla_Ajustes_Sonido() {
		
	    Intent i = new Intent(this, PrefsActivity.class);
	    
	    startActivity(i);
	    
	}
	
	
	//MANEJO EL INTENT
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only results from the delete-by-name screen, started with code 1, are handled here.
		if (requestCode == 1) {

			if (resultCode == RESULT_OK) {
				
				data.getStringExtra("result");
			}
			// A child activity that finishes without calling setResult reports RESULT_CANCELED, so
			// backing out of BorradorNombre also closes this screen.
			if (resultCode == RESULT_CANCELED) {    
				finish();
			}
		}

	}
		
	public void lanzarPantallaNombre() {
		
	    Intent i = new Intent(this, PetiNombre.class);
	    
	    startActivity(i);
	    
	}
	
	
	//APAGADO MUSICA
	@Override
	protected void onPause() {
	        super.onPause();

	        //Pausamos la música cuando no se ve la aplicación.
	        intro.stop();
	        // A released MediaPlayer cannot be reused, which is why onResume always creates a new
	        // one.
	        intro.release();
	        
	        
	        //FINALIZO SI PULSA HOME
	        finish();
	}
	   
	//ENCENDIDO MUSICA
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {

		// MediaPlayer.create returns a player that is already prepared, so start can be called
		// without calling prepare.
		super.onResume();

		//Creamos el objeto de la clase MediaPlayer
		intro = MediaPlayer.create(this, R.raw.barquito_4);

		//Elegimos si la música se repite o no cuando llegue al final.
		intro.setLooping(true);
		
		//Obtengo la variable de volumen on
		SharedPreferences settings = getSharedPreferences("datos", Context.MODE_PRIVATE);
		// Defaults to "on" when the key was never saved, so music plays on first use.
		volumen_on	= settings.getString("volumen", "on"); 
		
		// Any other stored value, for example "off", leaves the player prepared but silent.
		if (volumen_on.equals("on"))
		{
			intro.start(); 
		}
		
	}
	
	//PERMITO QUE SE APAGUE LA PANTALLA
	private void stopForceScreenOn() {
        // Clearing FLAG_KEEP_SCREEN_ON lets the device's normal screen timeout apply while this
        // screen is shown.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
	
	//MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// These items run the same actions as list positions 1 and 2.
		menu.add(0, MNU_OPC1, 0, R.string.borrar_por_nombre);
		menu.add(0, MNU_OPC2, 0, R.string.borrar_todo);
		
		return true;
	}
	
	
	//OPCION SELECCIONADA
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		
		case MNU_OPC1:
		
			pantalla_Borrar_Nombre();
			
		return true;
		
		// Shows the same delete-all confirmation as case 2 of ejecutarOpcion.
		case MNU_OPC2:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
        	builder.setTitle(R.string.tit_advertencia_2);
       	 	builder.setMessage(R.string.advertencia_2)
       	    .setCancelable(false)
       	    .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
       	        public void onClick(DialogInterface dialog, int id) {
       	        	//ELIMINO DE LA BBDD TODOS LOS REGISTROS.
	       	        gestionBBDD_D();
	       	        
	       	        //ELIMINO DEL DIRECTORIO TODAS LAS FOTOS
	       	        borrarDirectorioDeSD(dirFotosPath);
	       	        
	       	        dialog.cancel();
	       	        Toast.makeText(Settings.this, R.string.datos_borrados, Toast.LENGTH_SHORT).show();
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
		// Ids not handled above go to the default Activity handling.
		return super.onOptionsItemSelected(item);
	}
	
	
}
