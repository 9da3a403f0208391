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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

/**
 * Entry screen for a name. Typing a name or tapping a stored one leads to Registro, with es_nuevo
 * set to "SI" for a new name and "NO" for an existing one.
 */
public class PetiNombre extends Activity {

	String fullPathFoto;
	String nombre;
	String[] lista_nombres;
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
 
        setContentView(R.layout.pet_nombre);
        
        // Poner el cursor al principio //
        TextView tv = (TextView)findViewById(R.id.editText1);
        tv.setOnFocusChangeListener(new MyFocusChangeListener());
        
        View boton = findViewById(R.id.continue_button);
        Animation animation1 = AnimationUtils.loadAnimation(this,R.anim.bounce1);
        boton.setAnimation(animation1);
        
        // Listener del botón //
        boton.setOnClickListener(new View.OnClickListener(){			     
			public void onClick(View v) {
				
				// Para obtener los valores con las pantallas //
		        TextView tv = (TextView)findViewById(R.id.editText1);
		        
		        // nombre and es_nuevo are fields because the dialog's positive button reads them
		        // later, when it is clicked.
		        nombre = tv.getText().toString();
		    
		        // Averiguar el valor de es_nuevo, para lanzar el form //
		        gestionBBDD_GetNombre(nombre);
				
		        // Only the exact string "NO" marks an existing name. Any other value goes straight
		        // to the form as new.
		        if (es_nuevo.equals("NO")) {
				   mostrar_dialogo();				 
		        }
		        else {
		    	   lanzarPantallaFormulario(nombre, es_nuevo);
		        }
			}			
		});
        

        // Definir la ruta donde se almacenarán las fotos (pictures) //
        String packageName = getApplicationContext().getPackageName();
        dirFotosPath  = Environment.getExternalStorageDirectory().
                  getAbsolutePath() + File.separator + "Android" + File.separator + "data" + 
                  File.separator + packageName + File.separator + "pictures";
        
        // El nombre de la foto es el nombre + "pic" //
        
        
        // Obtener la lista de nombres //
        Bitmap foto = null;
        // One Child per stored name, in the same order as lista_nombres, so the adapter position
        // also indexes lista_nombres.
        ArrayList<Child> children = new ArrayList<Child>();
        
        // Must run before the loop, which reads lista_nombres.
        gestionBBDD_Leer_Nombres();
        
        for(int i=0; i<lista_nombres.length; i++) {
        	// For example, the name "x" gives <dirFotosPath>/xpic.png.
        	nombre_foto = lista_nombres[i] + "pic";
        	fullPathFoto = dirFotosPath + File.separator + nombre_foto + ".png";
        	foto = devuelveFotoDeSD(fullPathFoto);
        	// No photo, an unreadable SD or an undecodable file all fall back to the bundled grey
        	// picture.
        	if (foto == null) {
        		foto = BitmapFactory.decodeResource(this.getResources(), R.drawable.foto_kid_gris_2);
        	}
        	children.add(new Child(lista_nombres[i], foto));
        }

        ListaConFotosAdapter adapter = new ListaConFotosAdapter(this, children); 

        ListView lista_nombres1 = (ListView) findViewById(R.id.lista_nombres1);
        //La lista debe ocupar 0px a no ser que haya más de 0 //
        if (lista_nombres.length == 0) {
        	// Cambiamos los atributos //
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.MATCH_PARENT, 
        			0, 1);
        	// With no names, the list gets zero height and weight 1 and is hidden, but it still
        	// gets the adapter below.
        	lista_nombres1.setLayoutParams(lp);
        	lista_nombres1.setVisibility(View.INVISIBLE);
        }
        
        lista_nombres1.setAdapter(adapter);
        
        lista_nombres1.setOnItemClickListener(new AdapterView.OnItemClickListener() {		  
			// position matches lista_nombres because the adapter was built from it in the same
			// order.
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			
		      // Nos obtenemos el texto //
			  nombre = lista_nombres[position];	
			   
			  // Se trata de un nombre existente. Se mostrará un aviso //
			  es_nuevo = "NO";
			  mostrar_dialogo();
			}		  
		});	
        
        // Poner el banner de admob //
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build(); // carga el banner
        adView.loadAd(adRequest);
    }  

    /**
     * Warns before opening Registro for a name that already exists. Cancel leaves nombre and
     * es_nuevo as they are.
     */
    public void mostrar_dialogo() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tit_advertencia_1);
        builder.setMessage(R.string.advertencia_1)
               .setCancelable(true)
               .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {       	   
                       lanzarPantallaFormulario(nombre, es_nuevo);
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
    * Reading is allowed on a read-only mount. Returns null when the storage is unavailable, the
    * file is missing or it cannot be decoded.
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
          // Grouping and ordering by name give one sorted row per distinct name. For example, rows
          // x, y, x give [x, y], and getCount is 2, which matches the array size.
          Cursor c = db.query("Usuarios", campos, null, null, "name", null, "name");
          
          // Inicializar el array //
          Integer num_registros = c.getCount();
          lista_nombres = new String[num_registros];
          Integer i = 0;
          
          String nombre;
          
 	      //Recorremos los resultados para mostrarlos en pantalla //
          if (c.moveToFirst()) {
               //Recorremos el cursor hasta que no haya más registros
               do {
            	  nombre = c.getString(c.getColumnIndex("name"));  
		          // Vamos dando valor al array //
		          lista_nombres[i] = nombre;   
		          i = i + 1;
               } while(c.moveToNext());
          }
          
          c.close();
          db.close();
       }	
   }
   
   
   /**
    * es_nuevo becomes "NO" if at least one row has this exact name, and "SI" if none does.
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
   
   
   /**
    * Registro receives these two extra keys, so whatever reads them must use the same strings.
    */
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
       // Removes every row but keeps the table. finish() only schedules the close, so the caller's
       // later statements still run.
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

	  // Deletion needs write access, so a read-only mount counts as unavailable here.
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
    			  // Only direct children are removed. File.delete leaves a non-empty subdirectory
    			  // in place, and the directory itself stays.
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
        // The player is released on every pause and recreated in onResume, so the two calls must
        // stay paired.
        intro.stop();
        intro.release();
        // Finishing on pause means a return to this screen always runs onCreate again and reloads
        // the names from the table.
        this.finish();
    }
    
    
    @Override
    protected void onResume() {

    	super.onResume();
   	 
     	intro = MediaPlayer.create(PetiNombre.this, R.raw.barquito_4);
     	intro.setLooping(true);      
     	
    	// Ver si hay que activar el sonido o no //
        SharedPreferences sharedPref = getSharedPreferences("datos", Context.MODE_PRIVATE);            
        // The "volumen" preference defaults to "on", so music plays unless it has been stored with
        // another value.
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
                        	  // Runs after gestionBBDD_D has called finish(). It still executes
                        	  // because finish does not stop the handler.
                        	  borrarDirectorioDeSD(dirFotosPath);
                        	  dialog.cancel();
                        	  Toast toast = Toast.makeText(PetiNombre.this, R.string.datos_borrados, Toast.LENGTH_SHORT);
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
