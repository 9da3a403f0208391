package com.cyvelio.android.goodpoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

public class Registro extends Activity
{
final Context context = this;

//Para MENU
private static final int MNU_OPC1 = 1;
private static final int MNU_OPC2 = 2;
private static final int MNU_OPC3 = 3;

//Variable pantalla Borrado nombres
private static final int BORRADO_REQUEST = 1;

//Variables para Camara
private static final int CAMERA_REQUEST = 2;
private static final int CAMERA_REQUEST_TAREA1 = 4;
private static final int CAMERA_REQUEST_TAREA2 = 5;
private static final int CAMERA_REQUEST_TAREA3 = 6;
private static final int CAMERA_REQUEST_TAREA4 = 7;

//Variables para GALERIA
private static final int GALLERY_REQUEST = 3;
private static final int GALLERY_REQUEST_TAREA1 = 8;
private static final int GALLERY_REQUEST_TAREA2 = 9;
private static final int GALLERY_REQUEST_TAREA3 = 10;
private static final int GALLERY_REQUEST_TAREA4 = 11;


//Variables para CROP
private static final int PIC_CROP_REQUEST = 22;
private static final int PIC_CROP_REQUEST_TAREA1 = 23;
private static final int PIC_CROP_REQUEST_TAREA2 = 24;
private static final int PIC_CROP_REQUEST_TAREA3 = 25;
private static final int PIC_CROP_REQUEST_TAREA4 = 26;

//Globales
String nombre;
String es_nuevo;
String nombre_foto;

//Recoger en Strings los datos de la segunda actividad
String tarea_1_texto;
String tarea_2_texto;
String tarea_3_texto;
String tarea_4_texto;

//Datos tareas constantes
Integer tarea_1_id = 1;
Integer tarea_2_id = 2;
Integer tarea_3_id = 3;
Integer tarea_4_id = 4;

//Foto definitiva
Bitmap foto_defi = null;
Bitmap foto_defi_tarea1 = null;
Bitmap foto_defi_tarea2 = null;
Bitmap foto_defi_tarea3 = null;
Bitmap foto_defi_tarea4 = null;

//Constante Guardar fotos
File dirFotos;
String dirFotosPath;
String fullPathFoto;
String fullPathFotoTarea1;
String fullPathFotoTarea2;
String fullPathFotoTarea3;
String fullPathFotoTarea4;
String tarea1_foto;
String tarea2_foto;
String tarea3_foto;
String tarea4_foto;

//Musiquita intro
String volumen_on;
public MediaPlayer intro;

//Version db
int DB_VERSION = 2;

//VARIABLE PARA PROGRESS DIALOG
ProgressDialog progress;

//URI de la foto elegida, para el recorte
Uri picUri;

//==================================================================
@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
// A window feature has to be requested before setContentView adds content, so this call must stay
// ahead of it.
requestWindowFeature(Window.FEATURE_NO_TITLE);
	
//al desactivar la pantalla  
stopForceScreenOn();
	
//Quitamos la barra de notificaciones 
this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
setContentView(R.layout.registro_form);
	
//VEr si el EDIT TEXT de Archivos es vacio
EditText e1 = (EditText) findViewById(R.id.tarea1_text);
e1.setOnFocusChangeListener(new MyFocusChangeListener());
	
EditText e2 = (EditText) findViewById(R.id.tarea2_text);
e2.setOnFocusChangeListener(new MyFocusChangeListener());
	
EditText e3 = (EditText) findViewById(R.id.tarea3_text);
e3.setOnFocusChangeListener(new MyFocusChangeListener());
	
EditText e4 = (EditText) findViewById(R.id.tarea4_text);
e4.setOnFocusChangeListener(new MyFocusChangeListener());
	
// Recoger en String los datos de la primera actividad
Bundle b = getIntent().getExtras();
// The starting Intent must carry both extras. Tasks are loaded from the database only when ESNUEVO
// is exactly "NO".
nombre = b.getString("com.cyvelio.android.goodpoint.NOMBRE");
es_nuevo = b.getString("com.cyvelio.android.goodpoint.ESNUEVO");
	
//Rellenamos en NOMBRE de arriba
TextView nombre_up = (TextView) findViewById(R.id.fondo1_nombre);
nombre_up.setText(nombre);
	
//Cuando es nuevo no cogemos nada de la BBDD
if(es_nuevo.equals("NO")){
	gestionBBDD_GetTareas(nombre);
}
	
//ANIMACION Flecha abajo y OK
View flecha = findViewById(R.id.flecha_izda2);
Animation a = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
flecha.setAnimation(a);
	
View mensaje = findViewById(R.id.mensaje2);
Animation a2 = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
mensaje.setAnimation(a2);	
	
View ok = findViewById(R.id.save_button);
Animation a3 = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
ok.setAnimation(a3);
ok.setOnClickListener(new View.OnClickListener() {

public void onClick(View ok) {
	//Preguntar si quiere guardar habiendo dejado tareas vacias
	mostrarMensaje();
}	
});
	
//Directorio de fotos en el almacenamiento externo
Context context = getApplicationContext();
String package_name = context.getPackageName();
// Photos are kept under <external storage>/Android/data/<package>/pictures. The directory is
// created before the loads below try to read from it.
dirFotosPath = Environment.getExternalStorageDirectory().getAbsolutePath()
   + File.separator + "Android"
   + File.separator + "data"
   + File.separator + package_name
   + File.separator + "pictures";
        
dirFotos = new File(dirFotosPath);
	
if (!dirFotos.exists()) {
	dirFotos.mkdirs();
}
	
nombre_foto = nombre + "pic";
tarea1_foto = nombre + "_task1pic";
tarea2_foto = nombre + "_task2pic";
tarea3_foto = nombre + "_task3pic";
tarea4_foto = nombre + "_task4pic";

        
// File names are built from nombre. For example, nombre "abc" gives "abcpic.png" for the main
// photo and "abc_task1pic.png" to "abc_task4pic.png" for the tasks. Renaming or deleting a name
// has to use the same pattern.
fullPathFoto = dirFotosPath + File.separator + nombre_foto + ".png";
fullPathFotoTarea1 = dirFotosPath + File.separator + tarea1_foto + ".png";
fullPathFotoTarea2 = dirFotosPath + File.separator + tarea2_foto + ".png";
fullPathFotoTarea3 = dirFotosPath + File.separator + tarea3_foto + ".png";
fullPathFotoTarea4 = dirFotosPath + File.separator + tarea4_foto + ".png";


cogerFotoDeSD(fullPathFoto,"kid");
cogerFotoDeSD(fullPathFotoTarea1,"tarea1");
cogerFotoDeSD(fullPathFotoTarea2,"tarea2");
cogerFotoDeSD(fullPathFotoTarea3,"tarea3");
cogerFotoDeSD(fullPathFotoTarea4,"tarea4");

// Look up the AdView as a resource and load a request.
AdView adView = (AdView) this.findViewById(R.id.adView);
adView.loadAd(new AdRequest.Builder().build());

}

//MENSAJE ADVERTENCIA CUANDO NO METE LAS 4 TAREAS
public void mostrarMensaje(){
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(R.string.tit_advertencia_mas_tareas);
	builder.setMessage(R.string.advertencia_mas_tareas)
	       .setCancelable(true)
	       .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   
	        	    guardaConProgressDialog();
	        	   
	        	    dialog.cancel();
	           }
	       });

	// Create the alert box
	AlertDialog alertDialog = builder.create();

	// Show the alert box
	alertDialog.show();
}
	
//Aviso de espera y guardado diferido de las tareas
public void guardaConProgressDialog(){
	int duration = Toast.LENGTH_SHORT;
	Toast toast = Toast.makeText(Registro.this, R.string.esperar, duration);
	toast.show();
	
	// The save runs on the UI thread after 100 ms rather than right away, so the wait toast is
	// queued before the work blocks the thread.
	final Handler handler = new Handler();
	handler.postDelayed(new Runnable() {
	  @Override
	  public void run() {
	    guardarTodo();
	  }
	}, 100);
}
	
public void guardarTodo(){
	
//Recoger en Strings los datos de la segunda actividad
EditText tarea1_focus = (EditText) findViewById(R.id.tarea1_text);
tarea_1_texto = tarea1_focus.getText().toString();
	
EditText tarea2_focus = (EditText) findViewById(R.id.tarea2_text);
tarea_2_texto = tarea2_focus.getText().toString();
	
EditText tarea3_focus = (EditText) findViewById(R.id.tarea3_text);
tarea_3_texto = tarea3_focus.getText().toString();
	
EditText tarea4_focus = (EditText) findViewById(R.id.tarea4_text);
tarea_4_texto = tarea4_focus.getText().toString();
	
// The database is written before the photos. Each photo is written only if a bitmap was picked or
// cropped during this visit, so files already on storage stay untouched otherwise.
gestionBBDD_Save();
	
if(foto_defi != null){
	guardarFoto(fullPathFoto,foto_defi);
}

if(foto_defi_tarea1 != null){
	guardarFoto(fullPathFotoTarea1,foto_defi_tarea1);
}

if(foto_defi_tarea2 != null){
	guardarFoto(fullPathFotoTarea2,foto_defi_tarea2);
}

if(foto_defi_tarea3 != null){
	guardarFoto(fullPathFotoTarea3,foto_defi_tarea3);
}

if(foto_defi_tarea4 != null){
	guardarFoto(fullPathFotoTarea4,foto_defi_tarea4);
}
	
//Mensaje confirmacion
int duration = Toast.LENGTH_SHORT;
Toast toast = Toast.makeText(Registro.this, R.string.datos_guardados, duration);
toast.show();
}
	
//Caso2. Borrado de todas las tareas en todos los nombres
public void gestionBBDD_D(){
	UsuariosSQLiteHelper usdbh =
		new UsuariosSQLiteHelper(this, "DBUsuarios", null,DB_VERSION);

	SQLiteDatabase db = usdbh.getWritableDatabase();

	// Deletes all rows for all names, not only the current one.
	db.execSQL("DELETE FROM Usuarios");
		
	db.close();
	finish();
}
	
//Borrado directorio SD
public void borrarDirectorioDeSD(String DirectoriPadre){
	File f = new File(DirectoriPadre);         

	String state = Environment.getExternalStorageState();

	boolean mExternalAvailable = false;
	if (Environment.MEDIA_MOUNTED.equals(state)) {
		// We can read and write the media
		mExternalAvailable = true;
	} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		// We can only read the media
	} else {
		// Something else is wrong. It may be one of many other states, 
		//but all we need to know is we can neither read nor write
	}
		
	// Deleting needs storage mounted read-write. Only the entries directly inside the directory
	// are deleted, and a subdirectory that still holds files is not removed. listFiles returns
	// null if the path is not a readable directory.
	if ( mExternalAvailable && f.exists() ) {
		File[] files = f.listFiles();
		if( files != null ) {
			for( int j = 0; j < files.length; j++ ) {
				files[j].delete();
			}
		} 
	}
}

//View para la segunda opcion del menu
public void pantalla_Borrar_Nombre() {
	Intent i = new Intent(this, BorradorNombre.class);
	startActivityForResult(i, BORRADO_REQUEST);
}

//Prepara si DIALOGO con resultParamIntentCrop en TOMAR FOTO CAMARA
public void dialogoSiNoCrop(final int resultParamIntentCrop){
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(R.string.recortarfoto_tit);
	builder.setMessage(R.string.recortarfoto_text)
	       .setCancelable(true)
	       .setPositiveButton(R.string.diquesi, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   performCrop(resultParamIntentCrop);
		       dialog.cancel();
	           }
	       })
	       
	       .setNegativeButton(R.string.diqueno, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });

	// Create the alert box
	AlertDialog alertDialog = builder.create();

	// Show the alert box
	alertDialog.show();
}
    
//Lanza la aplicacion de recorte sobre la foto seleccionada
private void performCrop(int resultParamIntentCrop){
        
	try {
		//llamamos a la aplicacion de recorte en Android
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		//indicamos el tipo de archivo, es decir, nuestra imagen
		cropIntent.setDataAndType(picUri, "image/*");
		//configuramos las dimensiones del recorte
		cropIntent.putExtra("crop", "true");
		// The 1:1 aspect and 256 by 256 output give a square result. return-data asks for the
		// bitmap in the "data" extra, which the crop branch of onActivityResult reads.
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", 256);
		cropIntent.putExtra("outputY", 256);
		cropIntent.putExtra("return-data", true);
		
		//retornamos el control para manejar el caso del recorte
		startActivityForResult(cropIntent, resultParamIntentCrop);
	
	}
	catch(ActivityNotFoundException ex){
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(Registro.this, R.string.nohaycrop, duration);
		toast.show();
	}
}
   
//Para la foto definitiva
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data){	
	//BORRADO POR NOMBRE
	if(requestCode == BORRADO_REQUEST){
		if(resultCode == RESULT_OK){
			data.getStringExtra("result");
		}
		// Backing out of the name-deletion screen also closes this screen.
		if(resultCode == RESULT_CANCELED){
			//Como respuesta del atras
			finish();
		}
	}

	/**==================================================
	 *==================================================
	 * [INICIO] - TOMAR FOTO (CAMARA)
	 *==================================================
	 ===================================================**/
	if((requestCode == CAMERA_REQUEST || requestCode == CAMERA_REQUEST_TAREA1 || requestCode == CAMERA_REQUEST_TAREA2 || requestCode == CAMERA_REQUEST_TAREA3 || requestCode == CAMERA_REQUEST_TAREA4) && resultCode == Activity.RESULT_OK && null != data){
		
		// With no output location given, the camera returns only a small bitmap in the "data"
		// extra, and that bitmap is what is shown and saved.
		Bitmap miniatura = (Bitmap) data.getExtras().get("data");
		picUri = data.getData();
		
		switch (requestCode) 
		{
		case CAMERA_REQUEST:
			ImageView imagen_tomada = (ImageView) findViewById(R.id.kid_foto);
				
			//Para guardar la imagen
			foto_defi = miniatura;
				
			imagen_tomada.setImageBitmap(foto_defi);
				
			// The uncropped bitmap is already stored and shown before asking. Answering no, or
			// cancelling the crop, keeps it. A successful crop overwrites it.
			dialogoSiNoCrop(PIC_CROP_REQUEST);
				
			break;
				
		case CAMERA_REQUEST_TAREA1:

			ImageView imagen_tomada_tarea1 = (ImageView) findViewById(R.id.tarea1_foto);
				
			//Para guardar la imagen
			foto_defi_tarea1 = miniatura;
				
			imagen_tomada_tarea1.setImageBitmap(foto_defi_tarea1);
		
			dialogoSiNoCrop(PIC_CROP_REQUEST_TAREA1);
			
			break;

		case CAMERA_REQUEST_TAREA2:

			ImageView imagen_tomada_tarea2 = (ImageView) findViewById(R.id.tarea2_foto);
				
			//Para guardar la imagen
			foto_defi_tarea2 = miniatura;
				
			imagen_tomada_tarea2.setImageBitmap(foto_defi_tarea2);
		
			dialogoSiNoCrop(PIC_CROP_REQUEST_TAREA2);

			break;
				
		case CAMERA_REQUEST_TAREA3:

			ImageView imagen_tomada_tarea3 = (ImageView) findViewById(R.id.tarea3_foto);
				
			//Para guardar la imagen
			foto_defi_tarea3 = miniatura;
				
			imagen_tomada_tarea3.setImageBitmap(foto_defi_tarea3);
		
			dialogoSiNoCrop(PIC_CROP_REQUEST_TAREA3);
			
			break;
				
		case CAMERA_REQUEST_TAREA4:

			ImageView imagen_tomada_tarea4 = (ImageView) findViewById(R.id.tarea4_foto);
				
			//Para guardar la imagen
			foto_defi_tarea4 = miniatura;
				
			imagen_tomada_tarea4.setImageBitmap(foto_defi_tarea4);
		
			dialogoSiNoCrop(PIC_CROP_REQUEST_TAREA4);
			
			break;
	
		}
	}
	/**==================================================
	 *==================================================
	 * [FIN] - TOMAR FOTO (CAMARA)
	 *==================================================
	 ===================================================**/
	
	/**==================================================
	 *==================================================
	 * [INICIO] - TOMAR FOTO (GALERIA)
	 *==================================================
	 ===================================================**/
	if((requestCode == GALLERY_REQUEST || requestCode == GALLERY_REQUEST_TAREA1
	|| requestCode == GALLERY_REQUEST_TAREA2 || requestCode == GALLERY_REQUEST_TAREA3
	|| requestCode == GALLERY_REQUEST_TAREA4) && resultCode == Activity.RESULT_OK && null != data){
		picUri = data.getData();
			 
		//Estas dos lineas son necesarias para obtener en un curso el path
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
			 
		// Resolves the picked content URI to a file path through the DATA column, because the
		// decoding below works on a file path.
		// A provider may give no cursor, no row or no path; the form then says so and keeps its photo.
		Cursor cursor = this.getContentResolver().query(picUri, filePathColumn, null, null,null);
		String filePath = null;
		if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0)
			filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
		if (cursor != null) cursor.close();
		if (filePath == null) {
			Toast.makeText(Registro.this, R.string.foto_no_leida, Toast.LENGTH_SHORT).show();
			return;
		}
		
		//Reescalamos el tamaño segun el peso del fichero
		File file = new File(filePath); //open file
		long length = file.length(); //get file length
		length = length/1024; //size in KB
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if(length>3500){
			opts.inSampleSize = 16;
		}else if(length>2000){
		     //Poniendo un inSampleSize de 8 se reduce el tamaño
			 opts.inSampleSize = 8;
		}else if(length>100){
			//Poniendo un inSampleSize de 4 se reduce el tamaño
			opts.inSampleSize = 4;
		}else{
			opts = null;
		}
		 
		Bitmap bMapThumb = BitmapFactory.decodeFile(filePath, opts);
		
		switch (requestCode) {
		    case GALLERY_REQUEST:
			ImageView imagen_tomada = (ImageView) findViewById(R.id.kid_foto);
				
			//Para guardar la imagen
			foto_defi = bMapThumb;
				
			imagen_tomada.setImageBitmap(foto_defi);
				
			dialogoSiNoCrop(PIC_CROP_REQUEST);
				
			break;
		    case GALLERY_REQUEST_TAREA1:

			ImageView imagen_tomada_tarea1 = (ImageView) findViewById(R.id.tarea1_foto);
				
			//Para guardar la imagen
			foto_defi_tarea1 = bMapThumb;
				
			imagen_tomada_tarea1.setImageBitmap(foto_defi_tarea1);
		
			dialogoSiNoCrop(PIC_CROP_REQUEST_TAREA1);
			
			break;
				
		    case GALLERY_REQUEST_TAREA2:

			ImageView imagen_tomada_tarea2 = (ImageView) findViewById(R.id.tarea2_foto);
				
			//Para guardar la imagen
			foto_defi_tarea2 = bMapThumb;
				
			imagen_tomada_tarea2.setImageBitmap(foto_defi_tarea2);
		
			dialogoSiNoCrop(PIC_CROP_REQUEST_TAREA2);

			break;
				
		    case GALLERY_REQUEST_TAREA3:

			ImageView imagen_tomada_tarea3 = (ImageView) findViewById(R.id.tarea3_foto);
				
			//Para guardar la imagen
			foto_defi_tarea3 = bMapThumb;
				
			imagen_tomada_tarea3.setImageBitmap(foto_defi_tarea3);
		
			dialogoSiNoCrop(PIC_CROP_REQUEST_TAREA3);
				
			break;
				
		    case GALLERY_REQUEST_TAREA4:

			ImageView imagen_tomada_tarea4 = (ImageView) findViewById(R.id.tarea4_foto);
				
			//Para guardar la imagen
			foto_defi_tarea4 = bMapThumb;
				
			imagen_tomada_tarea4.setImageBitmap(foto_defi_tarea4);
		
			dialogoSiNoCrop(PIC_CROP_REQUEST_TAREA4);
			
			break;
 
		}
	}
	/**==================================================
	 *==================================================
	 * [FIN] - TOMAR FOTO (GALERIA)
	 *==================================================
	 ===================================================**/
		
	/**==================================================
	 *==================================================
	 * [INICIO] - TOMAR FOTO (SEGUNDA PARTE CROP)
	 *==================================================
	 ===================================================**/
	if((requestCode == PIC_CROP_REQUEST || requestCode == PIC_CROP_REQUEST_TAREA1 || requestCode == PIC_CROP_REQUEST_TAREA2 || requestCode == PIC_CROP_REQUEST_TAREA3 || requestCode == PIC_CROP_REQUEST_TAREA4) && resultCode == Activity.RESULT_OK && null != data){
		//Si no ha habido problemas al recortar
		//Recuperamos el extra con los datos devueltos por la aplicacion de recorte
		

		Bitmap thePic = (Bitmap) data.getExtras().get("data");
		
		switch (requestCode) {
		    case PIC_CROP_REQUEST:
			ImageView imagen_tomada = (ImageView) findViewById(R.id.kid_foto);
				
			//Para guardar la imagen
			foto_defi = thePic;
				
			imagen_tomada.setImageBitmap(foto_defi);
				
			break;
		    case PIC_CROP_REQUEST_TAREA1:

			ImageView imagen_tomada_tarea1 = (ImageView) findViewById(R.id.tarea1_foto);
				
			//Para guardar la imagen
			foto_defi_tarea1 = thePic;
				
			imagen_tomada_tarea1.setImageBitmap(foto_defi_tarea1);
			
			break;
				
		    case PIC_CROP_REQUEST_TAREA2:

			ImageView imagen_tomada_tarea2 = (ImageView) findViewById(R.id.tarea2_foto);
				
			//Para guardar la imagen
			foto_defi_tarea2 = thePic;
				
			imagen_tomada_tarea2.setImageBitmap(foto_defi_tarea2);

			break;
				
		    case PIC_CROP_REQUEST_TAREA3:

			ImageView imagen_tomada_tarea3 = (ImageView) findViewById(R.id.tarea3_foto);
				
			//Para guardar la imagen
			foto_defi_tarea3 = thePic;
				
			imagen_tomada_tarea3.setImageBitmap(foto_defi_tarea3);
			
			break;
				
		    case PIC_CROP_REQUEST_TAREA4:

			ImageView imagen_tomada_tarea4 = (ImageView) findViewById(R.id.tarea4_foto);
				
			//Para guardar la imagen
			foto_defi_tarea4 = thePic;
				
			imagen_tomada_tarea4.setImageBitmap(foto_defi_tarea4);
			
			break;
 
		}
	}
	/**==================================================
	 *==================================================
	 * [FIN] - TOMAR FOTO (SEGUNDA PARTE CROP)
	 *==================================================
	 ===================================================**/
}

//Componente para tomar la fotografia de CAMARA o GALERIA
public void tomarFoto(final View v)
{        
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(R.string.anadirfoto_tit);
	builder.setMessage(R.string.anadirfoto_text)
		       .setCancelable(true)
		       .setPositiveButton(R.string.camara, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
			        tomarFotoCamara(v);
			        dialog.cancel();
		           }
		       })
		       .setNeutralButton(R.string.galeria, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
					tomarFotoGaleria(v);
					dialog.cancel();
			           }
			       })
		       .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
	
	// Create the alert box
	AlertDialog alertDialog = builder.create();

	// Show the alert box
	alertDialog.show();
}

//Sacar una fotografia solo con la CAMARA
public void tomarFotoCamara(View v){
    int resultado_camara=1;

    // The request code records which photo slot was tapped, so that onActivityResult updates the
    // matching ImageView and bitmap.
    switch (v.getId()) {
	case R.id.kid_foto:
		resultado_camara = CAMERA_REQUEST;
	   break;

	case R.id.tarea1_foto:
		resultado_camara = CAMERA_REQUEST_TAREA1;
	   break;

	case R.id.tarea2_foto:
		resultado_camara = CAMERA_REQUEST_TAREA2;
	   break;

	case R.id.tarea3_foto:
		resultado_camara = CAMERA_REQUEST_TAREA3;
	   break;

	case R.id.tarea4_foto:
		resultado_camara = CAMERA_REQUEST_TAREA4;
	   break;
    }

   try { 
	 Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	 startActivityForResult(cameraIntent, resultado_camara);

   }
   catch(ActivityNotFoundException anfe){
	int duration = Toast.LENGTH_SHORT;
	Toast toast = Toast.makeText(Registro.this, R.string.nohaycamara, duration);
	toast.show();
   }
}

//Buscar una fotografia en GALERIA
public void tomarFotoGaleria(View v){

	int resultado_galeria=1;

	switch (v.getId()) {
		case R.id.kid_foto:
			resultado_galeria = GALLERY_REQUEST;
		   break;

		case R.id.tarea1_foto:
			resultado_galeria = GALLERY_REQUEST_TAREA1;
		   break;

		case R.id.tarea2_foto:
			resultado_galeria = GALLERY_REQUEST_TAREA2;
		   break;

		case R.id.tarea3_foto:
			resultado_galeria = GALLERY_REQUEST_TAREA3;
		   break;

		case R.id.tarea4_foto:
			resultado_galeria = GALLERY_REQUEST_TAREA4;
		   break;
	}

	// The gallery result returns a content URI, which the gallery block of onActivityResult
	// resolves to a file path.
	Intent gallery_intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

	gallery_intent.setType("image/*");
 
	startActivityForResult(gallery_intent, resultado_galeria);
}

public void guardarFoto (String nombre_completo_foto, Bitmap foto_defi){
	
	boolean mExternalAvailable = false;
	String state = Environment.getExternalStorageState();

	// Writing requires storage mounted read-write. In any other state nothing is saved and nothing
	// is reported.
	if (Environment.MEDIA_MOUNTED.equals(state)) {
		// We can read and write the media
		mExternalAvailable = true;
	} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		// We can only read the media
	} else {
		// Something else is wrong. It may be one of many other states, 
		//but all we need to know is we can neither read nor write
	}


	if (mExternalAvailable) {
	    File photoFile = new File(nombre_completo_foto);	
	    try {
		FileOutputStream fOut = new FileOutputStream(photoFile);
			
		//Guardamos bitmap en fichero
		foto_defi.compress(Bitmap.CompressFormat.PNG, 80, fOut);
		fOut.flush();
		fOut.close();
	    }
	    catch (Exception e) {
		e.printStackTrace();
		Toast.makeText(Registro.this, R.string.foto_no_guardada, Toast.LENGTH_SHORT).show();
	    }
        }

}
	
public void cogerFotoDeSD (String nombre_completo_foto, String recurso_destino){
	File photoFile = new File(nombre_completo_foto);

	boolean mExternalAvailable = false;
	String state = Environment.getExternalStorageState();

	// Read-only storage is enough here, because this method only loads the image.
	if (Environment.MEDIA_MOUNTED.equals(state)) {
		// We can read and write the media
		mExternalAvailable = true;
	} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		// We can only read the media
		mExternalAvailable = true;
	} else {
		// Something else is wrong. It may be one of many other states, 
		//but all we need to know is we can neither read nor write
		mExternalAvailable  = false;
	}

	if (mExternalAvailable) {
	   if(photoFile.exists()){
	       Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
		
	       //El ImageView destino se busca por nombre: recurso_destino + "_foto"
	       ImageView imagen_a_recuperar = (ImageView) findViewById(getResources().getIdentifier(recurso_destino+"_foto","id", getPackageName()));
		  
	       imagen_a_recuperar.setImageBitmap(bitmap);
	    }
	}

}
	
//METODOS
	
//Datos tareas
public void gestionBBDD_GetTareas(String nombre){
	//Abrir la Base de Datos
	UsuariosSQLiteHelper usdbh = new UsuariosSQLiteHelper(this, "DBUsuarios", null,DB_VERSION);

	SQLiteDatabase db = usdbh.getReadableDatabase();
		
	if(db != null) {
		String[] campos = new String[]{"task_id","task_text"};
		// Rows come back one per task_id, in ascending order. Ids outside 1 to 4 are read but
		// leave the fields unchanged.
		Cursor c = db.query("Usuarios", campos, "name=?", new String[]{nombre},"task_id",null,"task_id");

		Integer num_tareas = 0;

		if (c.moveToFirst()) {

			//Recorremos el cursor hasta que no haya mas registros
			do {

				String tarea = c.getString(c.getColumnIndex("task_text"));

				Integer valor_tarea = c.getInt(c.getColumnIndex("task_id"));

				switch (valor_tarea) {
					case 1:
						tarea_1_texto = tarea;

						//Localizamos el EditText
						EditText tarea1 = (EditText) findViewById(R.id.tarea1_text);
						tarea1.setText(tarea_1_texto);

						break;
					case 2:
						tarea_2_texto = tarea;

						//Localizamos el EditText
						EditText tarea2 = (EditText) findViewById(R.id.tarea2_text);
						tarea2.setText(tarea_2_texto);

						break;
					case 3:
						tarea_3_texto = tarea;

						//Localizamos el EditText
						EditText tarea3 = (EditText) findViewById(R.id.tarea3_text);
						tarea3.setText(tarea_3_texto);

						break;
					case 4:
						tarea_4_texto = tarea;

						//Localizamos el EditText
						EditText tarea4 = (EditText) findViewById(R.id.tarea4_text);
						tarea4.setText(tarea_4_texto);

						break;
				}

				num_tareas++;
			} while(c.moveToNext());

		} else {
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(Registro.this, "OOPS!! No hay tareas guardadas para ese nombre", duration);
			toast.show();
		}

		c.close();
		db.close();
	}
}
	
/**
 * Saves the four task texts for nombre and closes the screen when done. If the name already has
 * rows, only the task ids already stored for it are rewritten, and only when their text differs
 * from the field. If it has no rows, all four ids 1 to 4 are inserted. The current texts must
 * already be in tarea_1_texto to tarea_4_texto, so guardarTodo reads the EditTexts before calling
 * this.
 */
public void gestionBBDD_Save(){
	//Abrir la Base de Datos
	UsuariosSQLiteHelper usdbh = new UsuariosSQLiteHelper(this, "DBUsuarios", null,DB_VERSION);

	SQLiteDatabase db = usdbh.getWritableDatabase();
		
	if(db != null) {
		
		String[] campos = new String[]{"task_text","task_id"};
		// Grouping and ordering by task_id gives one row per task id in ascending order, so each
		// case below runs at most once per id.
		Cursor c = db.query("Usuarios", campos, "name=?", new String[]{nombre},"task_id",null,"task_id");

		Integer num_tareas = 0;

		if (c.moveToFirst()) {

		    //Recorremos el cursor hasta que no haya mas registros
		    do {
		    
		    String tarea = c.getString(c.getColumnIndex("task_text"));
		    Integer valor_tarea = c.getInt(c.getColumnIndex("task_id"));
		    
		    
		     switch (valor_tarea){
			     
			     case 1:
				if(!tarea.equals(tarea_1_texto)){ //Mirar si el texto es el mismo
					
					// A changed text is saved as delete-then-insert rather than an update, so the
					// row for this name and id is replaced whole.
					db.delete("Usuarios", "name=? AND task_id=?",new String[]{nombre,tarea_1_id.toString()});

					ContentValues nuevoRegistro1 = new ContentValues();
					nuevoRegistro1.put("name", nombre);
					nuevoRegistro1.put("task_text", tarea_1_texto);
					nuevoRegistro1.put("task_id", tarea_1_id.toString());
					db.insert("Usuarios", null, nuevoRegistro1);
					num_tareas++;
				}
				
				break;
			    
			    case 2:
				if(!tarea.equals(tarea_2_texto)){ //Mirar si el texto es el mismo

					db.delete("Usuarios", "name=? AND task_id=?", new String[]{nombre,tarea_2_id.toString()});

					ContentValues nuevoRegistro2 = new ContentValues();
					nuevoRegistro2.put("name", nombre);
					nuevoRegistro2.put("task_text", tarea_2_texto);
					nuevoRegistro2.put("task_id", tarea_2_id.toString());
					db.insert("Usuarios", null, nuevoRegistro2);
					num_tareas++;
				}				
				
				break;
				
			    case 3:
				if(!tarea.equals(tarea_3_texto)){ //Mirar si el texto es el mismo

					db.delete("Usuarios", "name=? AND task_id=?", new String[]{nombre,tarea_3_id.toString()});

					ContentValues nuevoRegistro3 = new ContentValues();
					nuevoRegistro3.put("name", nombre);
					nuevoRegistro3.put("task_text", tarea_3_texto);
					nuevoRegistro3.put("task_id", tarea_3_id.toString());
					db.insert("Usuarios", null, nuevoRegistro3);
					num_tareas++;
				}				
				
				break;
				
			    case 4:
				if(!tarea.equals(tarea_4_texto)){ //Mirar si el texto es el mismo

					db.delete("Usuarios", "name=? AND task_id=?",new String[]{nombre,tarea_4_id.toString()});

					ContentValues nuevoRegistro4 = new ContentValues();
					nuevoRegistro4.put("name", nombre);
					nuevoRegistro4.put("task_text", tarea_4_texto);
					nuevoRegistro4.put("task_id", tarea_4_id.toString());
					db.insert("Usuarios", null, nuevoRegistro4);
					num_tareas++;
				}				
				
				break;
			    
			    
		     }
		    
		    
	
		    } while(c.moveToNext());
			     
		  } else{
		  //Es sin borrar 1 a 1
	
		  db.delete("Usuarios", "name=? AND task_id=?", new String[]{nombre,tarea_1_id.toString()});

		  // One ContentValues is reused for all four inserts. Each put replaces the value under
		  // the same key, so every insert carries the current task's text and id.
		  ContentValues nuevoRegistro1 = new ContentValues();
		  nuevoRegistro1.put("name", nombre);
		  nuevoRegistro1.put("task_text", tarea_1_texto);
		  // Here task_id is put as an Integer, while the changed-text branch puts it as a String.
		  nuevoRegistro1.put("task_id", tarea_1_id);
		  db.insert("Usuarios", null, nuevoRegistro1);

		  db.delete("Usuarios", "name=? AND task_id=?", new String[]{nombre,tarea_2_id.toString()});
		 
		  nuevoRegistro1.put("name", nombre);
		  nuevoRegistro1.put("task_text", tarea_2_texto);
		  nuevoRegistro1.put("task_id", tarea_2_id);
		  db.insert("Usuarios", null, nuevoRegistro1);

		  db.delete("Usuarios", "name=? AND task_id=?", new String[]{nombre,tarea_3_id.toString()});
	
		  nuevoRegistro1.put("name", nombre);
		  nuevoRegistro1.put("task_text", tarea_3_texto);
		  nuevoRegistro1.put("task_id", tarea_3_id);
		  db.insert("Usuarios", null, nuevoRegistro1);
		  
		  db.delete("Usuarios", "name=? AND task_id=?", new String[]{nombre,tarea_4_id.toString()});

		  nuevoRegistro1.put("name", nombre);
		  nuevoRegistro1.put("task_text", tarea_4_texto);
		  nuevoRegistro1.put("task_id", tarea_4_id);
		  db.insert("Usuarios", null, nuevoRegistro1);
		  
		  num_tareas = num_tareas + 4;
		  
		  
		  //Mensaje confirmacion si la matriz esta vacia
		  int duration = Toast.LENGTH_SHORT;
		  Toast toast = Toast.makeText(Registro.this, R.string.datos_guardados, duration);
		  toast.show();
		  }	
		
		//Cerramos el cursor y la base
		c.close();
		db.close();
	}
	// finish() only schedules the close. The caller, guardarTodo, still goes on to write the
	// photos and show its toast after this returns.
	finish();
}
	
//METODOS PARA EL SONIDO
/////////////////////////
@Override
protected void onPause(){
	super.onPause();
	//RAre evento. No se pierde la cabecera pero si el sonido
	intro.stop();
	intro.release();
}
	
@Override
protected void onResume(){
	super.onResume();
	//Musica en archivo raw
	intro= MediaPlayer.create(this, R.raw.barquito_4);
	intro.setLooping(true);
	
	//Playear si ON
	SharedPreferences prefs = getSharedPreferences("datos",Context.MODE_PRIVATE);
	volumen_on = prefs.getString("volumen", "on");
				
	if(volumen_on.equals("on")){
		intro.start();
	}
}
	
//Permite que la pantalla se apague
private void stopForceScreenOn() {
	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
}
	
//METODOS PARA EL MENU INFERIOR
////////////////////////////////////////////////////////
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	menu.add(0, MNU_OPC1, 0, R.string.borrar_por_nombre);
	menu.add(0, MNU_OPC2, 0, R.string.borrar_todo);
	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item){
	switch(item.getItemId()){
		case MNU_OPC1:
			//Abrir nueva actividad para seleccionar el nombre
		        pantalla_Borrar_Nombre();
			return true;
			
		case MNU_OPC2:
			
			//Preguntar si realmente desea borrar TODO de la bbdd
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tit_advertencia_2);
			// Not cancelable, so the user must pick continue or cancel, and this wipes every
			// name's tasks and photos.
			builder.setMessage(R.string.advertencia_2)
			       .setCancelable(false)
			       .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
					//BORRADOR DE TODAS LAS TAREAS
					gestionBBDD_D();
					//BORRADOR DIRECTORIO SD entero
					borrarDirectorioDeSD(dirFotosPath);
					dialog.cancel();
					
					//Mensaje identificacion
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(Registro.this, R.string.datos_borrados, duration);
					toast.show();
			           }
			       })
			       .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
				           }
				       });

			// Create the alert box
			AlertDialog alertDialog = builder.create();

			// Show the alert box
			alertDialog.show();
			
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
	}
		
}
}
