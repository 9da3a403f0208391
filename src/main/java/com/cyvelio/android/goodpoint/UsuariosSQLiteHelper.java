package com.cyvelio.android.goodpoint;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Every screen opens "DBUsuarios" at version 2. onCreate builds the full current schema directly,
 * so upgrades only matter for older files.
 */
public class UsuariosSQLiteHelper extends SQLiteOpenHelper {
    //Sentencia SQL para crear la tabla de Usuarios
	String sqlCreate = "CREATE TABLE Usuarios (name TEXT, task_text TEXT, task_id INT, year INT, week INT, cell INT, value INT, medals INT, cups INT, aux1 INT)";
	
    public UsuariosSQLiteHelper(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
        super(contexto, nombre, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	//Se ejecuta la sentencia SQL de creación de la tabla
        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
    	
    	// Upgrades fall through from the old version. A version 1 file gains medals, cups and aux1
    	// with default 0, which matches sqlCreate. Versions 2 and 3 need nothing, and any other
    	// old version throws, so the database is not opened.
    	switch (versionAnterior) {
        case 1: 
        	//MEDALLAS
			db.execSQL("ALTER TABLE Usuarios ADD COLUMN medals INT DEFAULT 0");
			db.execSQL("ALTER TABLE Usuarios ADD COLUMN cups INT DEFAULT 0");
			db.execSQL("ALTER TABLE Usuarios ADD COLUMN aux1 INT DEFAULT 0");
	        //NO hacemos «break»: queremos que se ejecute desde aquí hacia
	        //las siguientes actualizaciones antes de salir
        case 2: 
        case 3: 
	        break;
	    default:
	        throw new IllegalStateException(
	                "onUpgrade() with unknown newVersion" + versionNueva);
    	}
    	
    }

	/**
	 * Método para exportar la base de datos
	 * 
	 * @param rutaOrigen
	 *            : Ruta del archivo de la base de datos a copiar
	 * @param rutaDestino
	 *            : Ruta del archivo donde copiar la base de datos
	 * 
	 * @throws IOException
	 *             : Se produce cuando la base de datos de origen no existe o
	 *             no se puede copiar.
	 */
	public boolean exportDatabase(String rutaOrigen, String rutaDestino)
			throws IOException {
		// Cerramos la base de datos para poder movernos
		close();

		// Nueva ruta destino
		File dbDestino = new File(rutaDestino);
		
		// Base de datos de origen
		File dbOrigen = new File(rutaOrigen);
		
		// Runs after close(), so the helper holds no open connection during the copy. The
		// destination file is overwritten.
		FileInputStream fis;
		FileOutputStream fos;
				
		// Copiamos la base de datos
		fis = new FileInputStream(dbOrigen);
		
		// The source is closed again when the destination can't be opened.
		try {
			fos = new FileOutputStream(dbDestino);
		} catch (IOException e) {
			fis.close();
			throw e;
		}
		
		FileUtils.copyFile(fis, fos);
		
		return true;
	}
	
	/**
	 * Método para importar la base de datos
	 * 
	 * @param rutaOrigen
	 *            : Ruta del archivo desde donde copiaremos la base de datos
	 * @param nombreDB
	 *            : Ruta del archivo de la base de datos a sustituir
	 * @throws IOException
	 *             : Se produce si la base de datos no se puede copiar.
	 */
	public boolean importDatabase(String rutaOrigen, String nombreDB)
			throws IOException {

		// Mismos pasos que en el caso anterior pero a la inversa
		close();

		File dbOrigen = new File(rutaOrigen);
		File dbDestino = new File(nombreDB);

		//SI EL ARCHIVO DE ORIGEN EXISTE, LO COPIO SOBRE LA BASE DE DATOS ACTUAL
		if (dbOrigen.exists()) {
			
			FileInputStream fis;
			FileOutputStream fos;
					
			// Copiamos la base de datos
			fis = new FileInputStream(dbOrigen);
			
			// Overwrites the live database file. The getWritableDatabase call below reopens it and
			// upgrades the copied file if its version is older.
			fos = new FileOutputStream(dbDestino);
			
			FileUtils.copyFile(fis, fos);
					
			// Es necesario especificar cual es nuestra DB para continuar
			getWritableDatabase().close();
		}
		else
		{
			// With no source file, the current database is left unchanged but closed, and false is
			// returned.
			return false;
		}
		
		return true;
	}
	
}
