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
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists every distinct child name in DBUsuarios with its photo. Tapping a name opens
 * GoodPointFinalActivity for it. The menu deletes by name or deletes everything.
 */
public class SelectorNombre extends Activity    
{
	
String nombre,es_nuevo;
	
	int DB_VERSION = 2;
	
	public MediaPlayer intro;
	
	String volumen_on;
	
	File dirFotos;
	
	String dirFotosPath;
	String nombre_foto;
	String fullPathFoto;
	
	String[] lista_nombres;
	
	private static final int MNU_OPC1 = Menu.FIRST;
	private static final int MNU_OPC2 = Menu.FIRST + 1;
	private static final int MNU_OPC3 = Menu.FIRST + 2;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {    	
		
    	super.onCreate(savedInstanceState);
    	
		// Esconde la barra de titulo.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Quita el forzado de pantalla encendida
		stopForceScreenOn();
		
		// Esto es para hacer FULL SCREEN
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
		
		// Capturo un layout
        setContentView(R.layout.selector_nombre);
               
        // NUEVAS DECLARACIONES E INICIALIZACIONES
		String package_name = getApplicationContext().getPackageName();
		// This path must be the same as the one RewardsFinal builds. A child's photo is
		// "<name>pic.png" in this directory.
		dirFotosPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + 
              File.separator + "data" + File.separator + package_name +  File.separator + "pictures";
        
      	ArrayList<Child> AL_Nombres = new ArrayList<Child>();
      	
    	// Abrimos BBDD y cargamos el o los nombres almacenados
    	gestionBBDD_Leer_Nombres(); // Independientemente el numero de nombres le digo qu campo leer
    		
        // Ahora el planteamiento es obtener foto -> y aadir nombre , foto al OBJETO y te vale
        for (int r=0; r < lista_nombres.length; r++)
        {
        	// Obtenemos ruta de la foto al igual que en el Captador Foto
    		nombre_foto = lista_nombres[r] + "pic";
    		// nombre_foto and fullPathFoto are overwritten on each pass, so after the loop they
    		// hold the values for the last name.
    		fullPathFoto = dirFotosPath + File.separator + nombre_foto + ".png";
    		
    		Bitmap foto = devuelveFotoDeSD(fullPathFoto);
    		
    		// En caso de que no exista --> a pesar de haber cogido el nombre alguna vez ha podido REEDITARSE la foto ANTES del alta
    		if(foto == null)
    		{
    			foto = BitmapFactory.decodeResource(getResources(),
    					R.drawable.foto_kid_gris_2);
    		}
    		
			// The list keeps the order of lista_nombres. onItemClick relies on this, because it
			// looks names up by adapter position.
			Child child_generico = new Child(lista_nombres[r], foto);

			AL_Nombres.add(child_generico);        	

        }
        
        	// Ahora para mostrar en el ListView (lista_nombres1) el resultado anterior (background y textview)
    		ListaConFotosAdapter adaptador_con_fotos = new ListaConFotosAdapter(this, AL_Nombres);
    		final ListView lListado = (ListView) findViewById(R.id.lista_nombres1);

    		lListado.setAdapter(adaptador_con_fotos);

        // ==================== EVENTOS
		lListado.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int pos, long row) {
				
					// Recupero el string (la posici—n en si no me sirve) y hago lo siguiente
					nombre = lista_nombres[pos];
					
					// Ahora lanzo la GoodPointFinal para ver y modificar lo que desee
					lanzarPantallaFinal(nombre);
					
					// The activity is finished after the launch, so pressing back does not return
					// to this list.
					finish(); // Esto sirve para destruir la actividad en curso
					
			}
		});

        // BANNER DE ADS
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
  	  	}


	/*
	 * Recupera la foto almacenada en SD
	 * Luego, no para rellenar, buscar la foto que le corresponde al Child (lo almacenado podr’a ser un path).
	 * Cuando tenga el path, la recupero y relleno el objeto
	 */
	public Bitmap devuelveFotoDeSD(String fullPathFoto1) {
		Bitmap image = null;
	    File foto = new File(fullPathFoto1);
	    String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        mExternalStorageAvailable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        mExternalStorageAvailable = true;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	        mExternalStorageAvailable = false;
	    }
	    if (mExternalStorageAvailable && foto.exists()) {
	    	image  = BitmapFactory.decodeFile(foto.getAbsolutePath());
	    }
	    else
	    {
	    	image = null;
	    }

		return image;
		
	}
	
	
	/*
	 * Coger los nombres que hay en la BBDD para mostrar
	 */
    public void gestionBBDD_Leer_Nombres() {
		
    	UsuariosSQLiteHelper usdbh =
    	        new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);

    	SQLiteDatabase db = usdbh.getReadableDatabase();

    	if(db != null)
    	{

    		// GROUP BY gives one row per distinct name, sorted by name. Because of that, getCount
    		// matches the array size exactly and the index cannot run past it.
    		Cursor c = db.query("Usuarios", new String[] {"name"}, null, null,"name",null, "name"); 

    		// With no names the array has length zero, a toast is shown, and the list stays empty.
    		Integer nombres_cont = c.getCount();
    		
    		lista_nombres = new String[nombres_cont];
    			
    		Integer nombres_cont_bucle = 0;
    		
    		if (c.moveToFirst()){
    	            //Recorremos el cursor hasta que no haya m‡s registros
    	            do {
    	            	
    	            	String name = c.getString(c.getColumnIndex("name"));
    	            	
    	            	lista_nombres[nombres_cont_bucle] = name;
    	            	nombres_cont_bucle++;
    	            	
    	            } while(c.moveToNext());

    		} else
    		{
    			Toast.makeText(this, "NO PUEDE SER ESTOOOOO!!, no hay nombres en la BBDD??", Toast.LENGTH_SHORT).show();
    			}
    			c.close();
    		db.close();
    	}	
	}
    
    /*
     * METODO PARA LANZAR LA PANTALLA DE LA TABLA FINAL CON EL NOMBRE SELECCIONADO
     */
	public void lanzarPantallaFinal(String nombre)
	{

		// The name goes in the "NOMBRE" extra, which is the key the next screens read.
		Intent intent = new Intent(SelectorNombre.this,GoodPointFinalActivity.class);

		intent.putExtra("NOMBRE", nombre);

		startActivity(intent);
	
	}
	
	/*
	 * METODO PARA VACIAR LA BBDD
	 */
	public void gestionBBDD_D() {
		
		UsuariosSQLiteHelper usdbh =
		        new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);

		SQLiteDatabase db = usdbh.getWritableDatabase();

		// Deletes every row of Usuarios, meaning all children, tasks and rewards. The table itself
		// is kept.
		db.execSQL("DELETE FROM Usuarios"); 
		
		db.close();
		
		// finish only schedules closing the activity. The caller keeps running afterwards, so the
		// photo deletion and the toast still happen.
		finish();
	}

	/*
	 * Elimina una por una todas las fotos del directorio indicado, solo si la SD se puede escribir
	 */
	public void borrarDirectorioDeSD(String fullPathFoto1) {
	    // Runs only when storage is mounted writable; read-only does not count. It deletes the
	    // files directly inside the folder and keeps the folder itself. Failed deletions are
	    // ignored.
	    File DirectorioFotos = new File(fullPathFoto1);
	    String state = Environment.getExternalStorageState();
		boolean mExternalStorageWriteable = false;
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        mExternalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        mExternalStorageWriteable = false;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	        mExternalStorageWriteable = false;
	    }
	    if (mExternalStorageWriteable && DirectorioFotos.exists()) {
	    
	    	// Listo los ficheros del directorio y los borro uno por uno 
	    	File[] archivos = DirectorioFotos.listFiles();
	    	 if(archivos != null){
	    		 for (int i = 0; i < archivos.length; i++) {
	                 archivos[i].delete();
	             }
	    	 }
	    }
	    
		return;
		
	}

    public void pantalla_Borrar_Nombre() {
    	Intent intent = new Intent(this,BorradorNombre.class);
    	// Opens BorradorNombre with request code 1.
    	startActivityForResult(intent, 1);
		}
    
	@Override
	protected void onPause() {
		// Leaving the screen stops and releases the music and closes the list. onResume builds a
		// new player each time.
		super.onPause();
		intro.stop();
		intro.release();
		finish(); // ACABAR ACTIVITY ACTUAL
	}

	@Override
	protected void onResume(){
		super.onResume();
		intro = MediaPlayer.create(SelectorNombre.this, R.raw.barquito_4);
		intro.setLooping(true);
	    SharedPreferences prefs1 = getSharedPreferences("datos",Context.MODE_PRIVATE);
	    // The music plays only when "volumen" is "on", which is the default if the preference is
	    // missing.
	    volumen_on = prefs1.getString("volumen", "on");
	    if (volumen_on.equals("on"))
	    {
	    	intro.start();
	    }
	}
	
	private void stopForceScreenOn() {
	    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
    @Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MNU_OPC1, 0, R.string.borrar_por_nombre);
		menu.add(0, MNU_OPC2, 0, R.string.borrar_todo);
		return true;
	}
	
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) 
    	{
        case (MNU_OPC1):
        	// Pantalla para borrar por nombre
        	pantalla_Borrar_Nombre();
    		return true;
        case (MNU_OPC2):
        	// Vaciar BBDD
        	// Para crear un cuadro de di‡logo primero tienes que crear un Constructor
        	// Luego, le asignas propiedades. Lo siguiente de Title hasta Cancelable es lo b‡sico que
        	// tendr’n todos los cuadros de di‡logos
        	AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
        	builder3.setTitle(R.string.tit_advertencia_2);
        	// Mensaje que aparecerÂ en la ventana emergente donde indicas...
        	builder3.setMessage(R.string.advertencia_2)
        	       .setCancelable(false)  // Si pones true se podr‡ quitar la ventana de DI…LOGO haciendo click fuera de ella lo cual no es bueno.
        	       .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	        	   // The database is emptied first and the photos are deleted afterwards.
        	        	   gestionBBDD_D(); // Vaciar BBDD
        	        	   borrarDirectorioDeSD(dirFotosPath); // Borrar las fotos
        	        	   dialog.cancel();
        	        	   // SelectorNombre.this is needed here because inside the listener,
        	        	   // "this" refers to the listener.
        	        	   Toast.makeText(SelectorNombre.this, R.string.datos_borrados, Toast.LENGTH_SHORT).show();
        	        	   }
        	       })
        	       .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            	           public void onClick(DialogInterface dialog, int id) {
            	                dialog.cancel();
            	    }
            	});
        	AlertDialog alert3 = builder3.create();
        	alert3.show();
    		return true; 
        default: 
        return super.onOptionsItemSelected(item); 
        } 
    }




}
