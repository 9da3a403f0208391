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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

/**
 * Shows the four tasks of the child passed in the "NOMBRE" extra, with medal and cup icons and
 * photos, all read from DBUsuarios. That name is the key for every query and photo path below.
 */
public class RewardsFinal  extends Activity{
	
	final Context context = this;
	String nombre, nombre_foto, tarea1_foto, tarea2_foto, tarea3_foto, tarea4_foto, dirFotosPath, fullPathFoto,
	fullPathFotoTarea1, fullPathFotoTarea2, fullPathFotoTarea3, fullPathFotoTarea4;
	
	private static final int MNU_OPC1 = Menu.FIRST;
	private static final int MNU_OPC2 = Menu.FIRST + 1;
	private static final int MNU_OPC3 = Menu.FIRST + 2;
	
	File dirFotos;
	
	Integer tarea_1_id = 1, tarea_2_id = 2, tarea_3_id = 3, tarea_4_id = 4; // NECESARIO USAR ESTOS TIPOS DE DATOS
	
	String tarea_1_texto, tarea_2_texto, tarea_3_texto, tarea_4_texto;
	
	String volumen_on;
	
	public MediaPlayer intro;
	
	// ACTUALIZAR CON CADA CAMBIO DE ESQUEMA DE LA BBDD!!!!!!!
	int DB_VERSION = 2;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	
		// The no-title request that follows has to stay ahead of setContentView, because Android
		// refuses window features once content is set.
		super.onCreate(savedInstanceState);
	
		// Esconde la barra de titulo.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Quita el forzado de pantalla encendida
		stopForceScreenOn();
		
		// Esto es para hacer FULL SCREEN
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
		
		// Capturo un layout
		setContentView(R.layout.rewards_final);

		// Capturo el nombre de la pantalla anterior
		nombre = getIntent().getExtras().getString("NOMBRE");
		
		// DECLARACIONES E INICIALIZACIONES
    	TextView tarea_1_texto_txt, tarea_2_texto_txt, tarea_3_texto_txt, tarea_4_texto_txt, cuadro_nombre;
    	
    	// Abrimos BBDD y cargamos las tareas almacenadas
    	gestionBBDD_R_Tareas();
        
        // Cogemos y mostramos el nombre recuperado
        cuadro_nombre = (TextView)findViewById(R.id.fondo1_nombre);
        cuadro_nombre.setText(nombre);
        
        // Cogemos y mostramos las tareas recuperadas
        tarea_1_texto_txt = (TextView)findViewById(R.id.tarea1_text);
        // A task with no row in the database leaves its text field null, so its view shows no
        // text.
        tarea_1_texto_txt.setText(tarea_1_texto);
        // Each view loads its own Animation instance from push_up_in.
        Animation anim_tarea_1 = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        tarea_1_texto_txt.setAnimation(anim_tarea_1);
        
        tarea_2_texto_txt = (TextView)findViewById(R.id.tarea2_text);
        tarea_2_texto_txt.setText(tarea_2_texto);
        Animation anim_tarea_2 = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        tarea_2_texto_txt.setAnimation(anim_tarea_2);
        
        tarea_3_texto_txt = (TextView)findViewById(R.id.tarea3_text);
        tarea_3_texto_txt.setText(tarea_3_texto);
        Animation anim_tarea_3 = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        tarea_3_texto_txt.setAnimation(anim_tarea_3);
        
        tarea_4_texto_txt = (TextView)findViewById(R.id.tarea4_text);
        tarea_4_texto_txt.setText(tarea_4_texto);
        Animation anim_tarea_4 = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        tarea_4_texto_txt.setAnimation(anim_tarea_4);
    	
        // DETERMINAR aqui los id's DE rewards
        for (Integer contador = 1; contador <= 4 ; ++contador)
        {
        	int valor_medals = 0, valor_cups = 0;
        	
        		// Cogemos los valores OK
        		int[] rewards_array = new int[2];
        		// The counter gives "1" to "4", and gestionBBDD_R_Rewards parses only the first
        		// character of it.
        		rewards_array = gestionBBDD_R_Rewards(contador.toString());

        	
        	
               	// Tratamiento de MEDALS (como maximo 9 iconos)
        		valor_medals = rewards_array[0];
        		// At most 9 medal icons are shown: any count above 8 is shown as 9, counts from 1
        		// to 8 are shown as they are, and zero or a negative count shows none.
        		if (valor_medals > 8)
        		{
        			valor_medals = 9;
        		}
        		
               	// Tratamiento de CUPS (como maximo 3 iconos)
        		valor_cups = rewards_array[1];
        		// At most 3 cup icons are shown: any count above 2 is shown as 3.
        		if (valor_cups > 2)
        		{
        			valor_cups = 3;
        		}
                       	
    			// Icon ids are "medal_" + task + "2" + n. For task 3 with 2 medals the loop fills
    			// medal_322 and then medal_321. Every id from medal_<t>21 to medal_<t>29 must
    			// exist in rewards_final.
    			String prefijo_medalla = "medal_" + contador.toString() + "2";
    			
    		while (valor_medals > 0)
    		{
    		   		ImageView medalla = (ImageView)findViewById(getResources().getIdentifier(prefijo_medalla +
    						valor_medals, "id", getPackageName()));
    		   		medalla.setImageResource(R.drawable.medal);
    			
    		   		valor_medals--;
    		}
    		
    			// Cup ids follow the same pattern with "1". For task 2 with 3 cups the loop fills
    			// cup_213, cup_212 and cup_211.
    			String prefijo_copa = "cup_" + contador.toString() + "1";
    			
    		while (valor_cups > 0)
    		{

    		   		ImageView copa = (ImageView)findViewById(getResources().getIdentifier(prefijo_copa
    		   				+ valor_cups, "id", getPackageName()));
    		   		copa.setImageResource(R.drawable.cup);
    			
    		   		valor_cups--;
    		}
    	}
        
		// Cargamos las fotos
        String package_name = getApplicationContext().getPackageName();
		// This path must be the same as the one SelectorNombre builds, or the photos are not
		// found.
		dirFotosPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + 
                File.separator + "data" + File.separator + package_name +  File.separator + "pictures";
		
        // For a name N the files are Npic.png and N_task1pic.png to N_task4pic.png.
        nombre_foto = nombre + "pic";
        tarea1_foto = nombre + "_task1pic";
        tarea2_foto = nombre + "_task2pic";
        tarea3_foto = nombre + "_task3pic";
        tarea4_foto = nombre + "_task4pic";
		
		fullPathFoto = dirFotosPath + File.separator + nombre_foto + ".png";
		fullPathFotoTarea1 = dirFotosPath + File.separator + tarea1_foto + ".png";
		fullPathFotoTarea2 = dirFotosPath + File.separator + tarea2_foto + ".png";
		fullPathFotoTarea3 = dirFotosPath + File.separator + tarea3_foto + ".png";
		fullPathFotoTarea4 = dirFotosPath + File.separator + tarea4_foto + ".png";
		
		// The second argument is the prefix of the "<v>_foto" and "<v>_text" view ids. The prefix
		// "kid" is never collapsed when its photo is missing.
		cogerFotoDeSD(fullPathFoto,"kid");
		cogerFotoDeSD(fullPathFotoTarea1,"tarea1");
		cogerFotoDeSD(fullPathFotoTarea2,"tarea2");
		cogerFotoDeSD(fullPathFotoTarea3,"tarea3");
		cogerFotoDeSD(fullPathFotoTarea4,"tarea4");
		
        // BANNER DE ADS
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
    }

    /**
     * Opens a dialog with the full photo of the tapped view. An id that matches none of the five
     * branches leaves foto null, so the dialog shows no image.
     */
    public void popupFoto(View v){
    	
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popupfoto);
        dialog.setTitle(nombre);
        dialog.setCancelable(true);
        
        Bitmap foto = null;
        
        if (v.getId() == R.id.kid_foto)
        {
        	foto = devuelveFotoDeSD(fullPathFoto);
        	// If the file is missing or cannot be read, the grey placeholder drawable is shown
        	// instead.
        	if(foto == null)
        	{
        		foto = BitmapFactory.decodeResource(getResources(),
        			R.drawable.foto_kid_gris_2);
        	}
        }
        else if (v.getId() == R.id.tarea1_foto)
        	{
            	foto = devuelveFotoDeSD(fullPathFotoTarea1);
            	if(foto == null)
            	{
            		foto = BitmapFactory.decodeResource(getResources(),
            			R.drawable.foto_kid_gris_2);
            	}
        	}
        else if (v.getId() == R.id.tarea2_foto)
        	{
            	foto = devuelveFotoDeSD(fullPathFotoTarea2);
            	if(foto == null)
            	{
            		foto = BitmapFactory.decodeResource(getResources(),
            			R.drawable.foto_kid_gris_2);
            	}
        	}
        else if (v.getId() == R.id.tarea3_foto)
        	{
            	foto = devuelveFotoDeSD(fullPathFotoTarea3);
            	if(foto == null)
            	{
            		foto = BitmapFactory.decodeResource(getResources(),
            			R.drawable.foto_kid_gris_2);
            	}
        	}
        else if (v.getId() == R.id.tarea4_foto)
        	{
            	foto = devuelveFotoDeSD(fullPathFotoTarea4);
            	if(foto == null)
            	{
            		foto = BitmapFactory.decodeResource(getResources(),
            			R.drawable.foto_kid_gris_2);
            	}
        	}
        
        ImageView image = (ImageView) dialog.findViewById(R.id.foto_child);
        image.setImageBitmap(foto);

        // Tapping the image closes the dialog. Because it is cancelable, the back key closes it
        // too.
        image.setOnClickListener(new OnClickListener() {
             public void onClick(View v) {
                     dialog.cancel();
             }
        });
        dialog.show();

      }
	
	/*
	 * Recupera la foto almacenada en SD
	 */
	public Bitmap devuelveFotoDeSD(String fullPathFoto1) {
		// Returns null when storage is neither mounted nor mounted read-only, when the file does
		// not exist, or when decodeFile cannot decode it.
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
	 * Recupera la foto almacenada en SD para los iconos. De forma diferente al avatar normal
	 */
	public void cogerFotoDeSD(String fullPathFoto1, String v) {
	    // When the photo exists, it is put into "<v>_foto". When it does not exist, a task row
	    // drops its image and lets the text take the row. The "kid" view keeps its layout default.
	    File foto = new File(fullPathFoto1);
	    String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
	    Bitmap image = null;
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
	    	
            String ima = v +"_foto";
            int imageId = getResources().getIdentifier(ima, "id",
                            getPackageName());
            ImageView nueva = (ImageView) findViewById(imageId);
            nueva.setImageBitmap(image);
	    }
	    else
	    {
	    	if (!v.equals("kid"))
    		 {
	    		 // Ponemos una configuraci—n en la imagen que la haga de ANCHO CERO
	            String ima = v +"_foto";
	            int imageId = getResources().getIdentifier(ima, "id",
	                            getPackageName());
	             ImageView nueva = (ImageView) findViewById(imageId);
	             // Zero width and zero weight leave the image with no space in the row.
	             LinearLayout.LayoutParams initial_IV = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0F);
	             nueva.setLayoutParams(initial_IV);
	             // Ponemos una configuraci—n en el texto de la tarea que ocupe la mitad de la TABLE ROW
	             String texto = v +"_text";
	             int textoId = getResources().getIdentifier(texto, "id",
	            		 getPackageName());
	             TextView nuevo_texto = (TextView) findViewById(textoId);
	             // The text gets weight 4, and its margins are converted from dp to px. With
	             // density 2.625 the side and top margins are (int)5.25 = 5 px and the bottom
	             // margin is (int)10.5 = 10 px.
	             TableRow.LayoutParams initial_Texto = new TableRow.LayoutParams(0,LayoutParams.MATCH_PARENT,4F);
	             int margen_lateral = (int) (2 * context.getResources().getDisplayMetrics().density);
	             int margen_superior_inferior = (int) (4 * context.getResources().getDisplayMetrics().density);
	             initial_Texto.setMargins(margen_lateral,margen_lateral,0,margen_superior_inferior);
	             nuevo_texto.setLayoutParams(initial_Texto);
    		 }
	    }
		
		return;
		
	}
	
    
	/**
	 * Returns {medals, cups} for this name and task, using only rows with a null year. If several
	 * rows match, the last row read wins. If none match, it shows a toast and returns {0, 0}.
	 */
	public int[] gestionBBDD_R_Rewards(String task_id) {
		
    	Integer task_id1;
    	int[] array_rew = new int[2];
    	// Only the first character is parsed, so "12" reads as task 1. An empty string or a
    	// non-digit throws an exception.
    	task_id1 = Integer.parseInt(task_id.substring(0, 1));
		
    	// Keep DB_VERSION equal in every activity that opens DBUsuarios. By default, opening with
    	// a lower version than the stored one fails.
    	UsuariosSQLiteHelper usdbh =
    	        new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);

    	SQLiteDatabase db = usdbh.getReadableDatabase();

    	// Buscar un registro que contenga un nombre determinado (que será el que ha sido seleccionado)
    	Cursor c = db.rawQuery(" SELECT medals,cups FROM Usuarios WHERE name = ? AND task_id = ? AND year is null",
    		new String[] {nombre,task_id1.toString()});

    	if (c.moveToFirst()){
    	        //Recorremos el cursor hasta que no haya más registros
    	        do {

    	        	 array_rew[0]=c.getInt(c.getColumnIndex("medals"));
    	        	 array_rew[1]=c.getInt(c.getColumnIndex("cups"));
    	        	
    	        } while(c.moveToNext());

    	}
    	else
    	{
    		Toast.makeText(this, "OOPS!! WHAT HAPPENED??", Toast.LENGTH_SHORT).show();
    		array_rew[0]=0; array_rew[1]=0;
    	}
    	c.close();
    	db.close();

    	return array_rew;
    }
	
	/*
	 * Cogemos la tareas de BBDD almacenadas para su representaci—n $OK, luego habr’a que autenticar si es el mismo niÒo seleccionado
	 * en el otro menu.
	 * Vemos m‡s adelante si operativa cambiar cuando haya menœ niÒos --> en ese caso no hace falta coger todo pero casi (cupss/medals y fotos)
	 */
	public void gestionBBDD_R_Tareas() {
		
		Integer numero_reg = 0;
		
    	UsuariosSQLiteHelper usdbh =
    	        new UsuariosSQLiteHelper(this, "DBUsuarios", null, DB_VERSION);

    	SQLiteDatabase db = usdbh.getReadableDatabase();

    	String[] campos_tabla = new String[] {"task_text","task_id"}; // Los campos que me interesan de la tabla

    	// Grouping by task_id gives one row per task, in task order. Unlike the rewards query
    	// there is no year filter, so text from any row in a task's group can be returned.
    	Cursor c = db.query("Usuarios", campos_tabla, 
    				"name" + "=?", new String[] {nombre}, 
    				"task_id", null, "task_id"); 
    		    								    	
    	if (c.moveToFirst()){
            //Recorremos el cursor hasta que no haya más registros
            do {
            	
            	String TaskTexto = c.getString(c.getColumnIndex("task_text"));
            	Integer Task_id = c.getInt(c.getColumnIndex("task_id"));
            	
            	// Task ids outside 1 to 4 are ignored.
            	switch (Task_id)
            	{
            	case 1:
            		tarea_1_texto = TaskTexto;
            		break;
            	case 2:
            		tarea_2_texto = TaskTexto;
            		break;
            	case 3:
            		tarea_3_texto = TaskTexto;
            		break;
            	case 4:
            		tarea_4_texto = TaskTexto;
            		break;
        		default:
            		break;
            	}
            	// Incremento el contador
            	numero_reg = numero_reg + 1;
            	
            } while(c.moveToNext());

	} else
	{
		// With no rows, all four task texts stay null.
		Toast.makeText(this, "NO PUEDE SERRRRRRRR", Toast.LENGTH_SHORT).show();
	}
		c.close();
		db.close();
		
	}
    
	/**
	 * Leaving the screen stops and releases the music and also closes the activity. The player
	 * must be stopped before it is released.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		intro.stop();
		intro.release();
		finish(); // ACABAR ACTIVITY ACTUAL
	}

	@Override
	protected void onResume(){
		super.onResume();
		// A new player is created on every resume, because onPause released the previous one.
		intro = MediaPlayer.create(RewardsFinal.this, R.raw.barquito_4);
		intro.setLooping(true);
	    SharedPreferences prefs1 = getSharedPreferences("datos",Context.MODE_PRIVATE);
	    // The music plays only when the "volumen" preference is "on", which is the default if it
	    // is missing. The player is created either way, so onPause can always stop it.
	    volumen_on = prefs1.getString("volumen", "on");
	    if (volumen_on.equals("on"))
	    {
	    	intro.start();
	    }
	}
	
	/**
	 * Clears FLAG_KEEP_SCREEN_ON on this window, so the screen can turn off normally.
	 */
	private void stopForceScreenOn() {
	    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
