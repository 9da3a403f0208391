/*
 * Holds a name and a photo, set once by the constructor and never changed, since the class has no
 * setters.
 */
package com.cyvelio.android.goodpoint;

import android.graphics.Bitmap;

/**
 * One row of the name lists: a child's name and photo.
 */
public class Child {

	private String nombre;
	private Bitmap foto;

	public Child(String nombre, Bitmap foto) {
		this.nombre = nombre;
		this.foto = foto;
	}

	public String getNombre() {
		return nombre;
	}

	public Bitmap getFoto() {
		return foto;
	}
}
